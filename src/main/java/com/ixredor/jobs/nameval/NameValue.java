package com.ixredor.jobs.nameval;

/**
 * A single symbol and its value, as held in a NameValueList, which can be scraped from a template or
 * applied to a template to create a document or string.
 * 
 * @see com.ixredor.jobs.format.FormatPart
 * @see com.ixredor.jobs.format.FormatTemplate
 * 
 */
public final class NameValue
{
    /**
     * Both fields are set once in the constructor and no setter exists, so an entry does not
     * change after it is added to a NameValueList.
     */
    private String name;
    private String value;

    // -----------------------------------------------------------------------------------------------------------------

    public NameValue(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return the name
     */
    public final String getName()
    {
        return this.name;
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * @return the value
     */
    public final String getValue()
    {
        return this.value;
    }

}
