package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

/**
 * An element of the report template which is to be replaced by a value stored in a name-value pair. e.g. the template
 * "1. &#123;logfile&#125;" would become, for example, "1. Prices-20120107.txt". In this example, the
 * getKey() method would return "logfile" and the value provided when the template is rendered would be
 * "Prices-20120107.txt".
 * 
 */
public final class LookupPart extends FormatPart
{
    /**
     * The name looked up in the NameValueList. findValue matches it ignoring case, while equals()
     * compares it case-sensitively.
     */
    private String key;

    // -----------------------------------------------------------------------------------------------------------------

    public LookupPart(String key, int inputPosition)
    {
        super(inputPosition);
        this.key = key;
    }

    // -----------------------------------------------------------------------------------------------------------------

    private String getKey()
    {
        return this.key;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final String render(NameValueList variables)
    {
        // Stays null when no list is given or the key is absent. FormatTemplate.render then
        // inserts nothing for this part.
        String result = null;

        if (variables != null)
            result = variables.findValue(this.key);

        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final boolean equals(Object obj)
    {
        // Two parts are equal only when both the key and the position match.
        if (!(obj instanceof LookupPart))
            return false;

        final LookupPart other = (LookupPart) obj;

        if (!this.key.equals(other.key))
            return false;

        return super.equals(obj);
    }

}
