package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

/**
 * The basic parts which make up report names. A given template (e.g. Prices-&#123;yyyymmdd&#125;.txt) will
 * consist of (usually) multiple DatePart and LookupPart instances. Each item will be inserted into the final report name
 * at a specific position. For example, in the above report name, the DatePart would have a position of 7 indicating
 * that is has to be inserted into the string at position 7 (i.e. after the hyphen but before the decimal point).
 * 
 * @see FormatTemplate
 * @see com.ixredor.jobs.nameval.NameValue
 * 
 * 
 */
public abstract class FormatPart
{
    /**
     * Offset into the template text as it stands before any part has been inserted.
     * FormatTemplate.render adds the combined length of earlier fillers itself. Example: in the
     * stored text "Prices-.txt", a part at 7 goes between the hyphen and the dot.
     */
    private int position;

    // -----------------------------------------------------------------------------------------------------------------

    public FormatPart(int position)
    {
        this.position = 0;
        this.position = position;
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * The position in the string at which this part is to be inserted. e.g. If the template is
     * "Prices-&#123;yyyymmdd&#125;.txt" then the DatePart representing "&#123;yyyymmdd&#125;" would have a
     * position of 7.
     * 
     * @return int
     */
    public final int getPosition()
    {
        return this.position;
    }

    // -----------------------------------------------------------------------------------------------------------------

    public abstract String render(NameValueList variables);

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object o)
    {
        // Compares position only. LookupPart and DatePart check their own field first and then
        // call this.
        if (!(o instanceof FormatPart))
        {
            return false;
        }
        final FormatPart other = (FormatPart) o;
        return (this.position == other.position);
    }

}
