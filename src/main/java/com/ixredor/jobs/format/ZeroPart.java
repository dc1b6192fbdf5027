package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

/**
 * An element of the report template which is always replaced by "0", whatever name-value pairs are supplied.
 * 
 */
public final class ZeroPart extends FormatPart
{

    // -----------------------------------------------------------------------------------------------------------------

    public ZeroPart(int inputPosition)
    {
        super(inputPosition);
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String render(NameValueList variables)
    {
        // Ignores the variables and always yields the single character "0", even when the list
        // passed in is null.
        return Long.toString(0L);
    }
}
