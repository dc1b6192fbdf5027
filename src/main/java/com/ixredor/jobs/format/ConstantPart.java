package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

/**
 * An element of the report template which is always replaced by the constant value "500", whatever name-value pairs
 * are supplied.
 * 
 */
public final class ConstantPart extends FormatPart
{

    // -----------------------------------------------------------------------------------------------------------------

    public ConstantPart(int inputPosition)
    {
        super(inputPosition);
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String render(NameValueList variables)
    {
        // Ignores the variables, so "500" is inserted at this part's position every time, even
        // when the list passed in is null.
        return Integer.toString(500);
    }

}
