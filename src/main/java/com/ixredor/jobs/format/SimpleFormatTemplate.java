package com.ixredor.jobs.format;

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
 * @see com.ixredor.jobs.nameval.NameValue
 * @see FormatPart
 *
 * 
 */
public final class SimpleFormatTemplate extends FormatTemplate
{

    /**
     * Adds no behaviour of its own. It lets the abstract FormatTemplate be instantiated with
     * template text and a list of parts, and that list is copied.
     */
    public SimpleFormatTemplate(String templateText, ArrayList<FormatPart> parts)
    {
        super(templateText, parts);
    }
}
