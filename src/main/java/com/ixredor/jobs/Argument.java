package com.ixredor.jobs;

import com.ixredor.jobs.nameval.NameValueList;
import com.ixredor.jobs.format.FormatPart;
import com.ixredor.jobs.format.FormatException;
import com.ixredor.jobs.format.SimpleFormatTemplate;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Encapsulates information for each argument for a job.
 *
 */
public class Argument {

    private static final Logger LOG =
        LoggerFactory.getLogger(Argument.class);

    private String                 name       = null;
    private SimpleFormatTemplate expression = null;

    Argument(final String name) {
        super();
        this.name = name;
    }

    /**
     * Get the name of the argument.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Set the name of the argument.
     */
    private void setName(final String name) {
        this.name = name;
    }

    /**
     * Return the value or expression to be evaluated for this
     * argument.
     */
    public final String getValue(final NameValueList parameterValues)
        throws ValueException
    {
        // Stays null when no expression has been created, so an argument without one has a null
        // value.
        String result = null;

        try
        {
            if (this.expression != null) {
                result = this.expression.render(parameterValues);
            }
        }
        catch (FormatException e)
        {
            // Carries the template text in the message so the log shows which expression failed to
            // render, with the FormatException kept as the cause.
            throw new ValueException("Problem with value: "
                                     + this.expression.getText(), e);
        }

        return result;
    }

    /**
     * Composes the code parts that make up the expression for
     * this argument.
     */
    void createExpression(final String text,
                                  final ArrayList<FormatPart> parts)
    {
        this.expression = new SimpleFormatTemplate(text, parts);
    }

    /**
     * Get the name as a command line flag.
     */
    public final String getFlag() {
        // Name "in" gives "-in", the same form that buildArgs adds before each value.
        return "-" + this.name;
    }

    /**
     * Gets the non-empty value of this argument.
     * @param parameterValues - Current parameter values.
     * @return The value of the argument or null if the result is an
     * empty string.
     */
    public final String getNonEmptyValue(final NameValueList parameterValues)
        throws ValueException
    {
        String value = this.getValue(parameterValues);

        // Turns an empty result into null so callers can test for a value with a single null
        // check.
        if (value != null && value.length() == 0) {
            value = null;
        }

        return value;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(final Object o) {
        try {
            if (!(o instanceof Argument)) {
                return false;
            }
            final Argument arg = (Argument) o;
            // Compares values rendered with no parameter values. equals cannot throw a checked
            // exception, so a render failure is logged and the arguments count as unequal.
            return
                (
                 (this.name.equals(arg.name))
                 &&
                 (Objects.equals(this.getValue(null), arg.getValue(null)))
                );
        } catch (ValueException e) {
            LOG.error("Problem getting param values.", e);
            return false;
        }
    }
}
