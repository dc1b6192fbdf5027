package com.ixredor.jobs;

import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.FormatTemplate;

import java.util.ArrayList;

/**
 * A list of code parts that make up an expression.
 *
 */
public final class SimpleExpression
    extends FormatTemplate
{
    /**
     * Adds no behaviour of its own; the text and parts go to FormatTemplate unchanged.
     */
    SimpleExpression(final String text,
                             final ArrayList<FormatPart> parts)
    {
        super(text, parts);
    }
}
