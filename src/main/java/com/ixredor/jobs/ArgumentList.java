/*
 * Builds a command-line token array by emitting each argument's "-name" flag followed by its
 * rendered value, in list order.
 */
package com.ixredor.jobs;

import com.ixredor.jobs.nameval.NameValueList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of arguments.
 */
public final class ArgumentList extends ArrayList<Argument>
{
    /**
     * Builds the list of arguments as name-value pairs
     * that would get passed to the command.
     */
    public final String[] buildArgs(final NameValueList parameterValues,
                                    final boolean quoteValues)
        throws ValueException
    {
        final List<String> list = new ArrayList<String>();

        for (final Argument argument : this) {
            list.add(argument.getFlag());

            String value = argument.getValue(parameterValues);
            if (value.length() == 0) {
                // An empty rendered value is treated as absent, so only the flag is emitted; for
                // argument "v" rendering "" the result is just "-v".
                value = null;
            }

            if (value != null) {
                if (quoteValues) {
                    // With quoting on, value x after flag "-v" becomes the token "x" wrapped in
                    // double quotes.
                    value = "\"" + value + "\"";
                }
                list.add(value);
            }
        }

        // The array is sized to the list, so toArray fills and returns this same array.
        final String[] args = new String[list.size()];
        return list.toArray(args);
    }
}
