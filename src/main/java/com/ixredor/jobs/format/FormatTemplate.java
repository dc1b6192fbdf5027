package com.ixredor.jobs.format;

import com.ixredor.jobs.nameval.NameValueList;

import java.util.ArrayList;

/**
 * A simple template from which records can be derived. The template contains constant blocks of text
 * (almost) literally as-is and variable portions which are to be replaced with actual values at the time a record is to
 * be rendered. These variable portions are defined in the class FormatPart.
 * 
 * This class only provides a simple mechanism for replacing "tokens" with values.  
 * 
 * e.g. the template:
 * 
 * 1. This is a &#123;token1&#125;
 * 2. This is another &#123;token2&#125;
 * 
 * would be rendered something like:
 * 
 * 1. This is a value for token 1
 * 2. This is another value for token 2
 * 
 * 
 * @see com.ixredor.jobs.nameval.NameValue
 * @see FormatPart
 * 
 */

public abstract class FormatTemplate
{

    /**
     * Template text into which the parts are inserted at their positions.
     */
    private String text;
    private ArrayList<FormatPart> parts;

    // -----------------------------------------------------------------------------------------------------------------

    public FormatTemplate(String templateText, ArrayList<FormatPart> substitutions)
    {
        this.text = templateText;
        // Copies the list, so later changes to the caller's list do not alter this template.
        this.parts = new ArrayList<FormatPart>(substitutions);
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final String getText()
    {
        return this.text;
    }

    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Substitute all the report name parts with a list of name and value pairs.
     */
    public final String render(NameValueList nls) throws FormatException
    {
        // Works on a copy, so the stored text is unchanged and render can be called repeatedly.
        final StringBuilder rs = new StringBuilder(this.text);

        // Parts must be in ascending position order. Each insertion shifts everything after it,
        // and insertionOffset corrects only the positions of later parts. Example: text "ab", with
        // "XY" at 1 and "Z" at 2. The first insertion gives "aXYb" and an offset of 2, so "Z" goes
        // in at 4, giving "aXYbZ".
        int insertionOffset = 0;
        for (final FormatPart rnp : this.parts)
        {
            final String filler = rnp.render(nls);

            // A part that renders null is skipped and adds nothing to the offset, so the
            // surrounding text closes up.
            if(filler != null)
            {
                rs.insert(rnp.getPosition() + insertionOffset, filler);
                insertionOffset += filler.length();
            }
        }

        return rs.toString();
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public boolean equals(Object obj)
    {
        // Text and parts are compared in list order, so the same parts listed in a different order
        // are not equal.
        if (obj == null)
            return false;

        final FormatTemplate other = (FormatTemplate) obj;

        if (!this.text.equals(other.text))
            return false;

        if (this.parts.size() != other.parts.size())
            return false;

        for (int i = 0; i < this.parts.size(); i++)
            if (!this.parts.get(i).equals(other.parts.get(i)))
                return false;

        return true;
    }

}
