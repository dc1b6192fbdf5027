package com.ixredor.jobs;

import com.ixredor.jobs.nameval.NameValueList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains the information for a command to run.
 *
 */
public final class Command {

    private String   name      = null;
    private String   value     = null;
    private File     file      = null;
    private ArgumentList arguments = null;

    public Command(final String name) { this(name, null, null); }
    public Command()                  { this(null, null, null); }

    Command(final String name, final String value) {
        this(name, value, null);
    }

    /**
     * Every public constructor ends here, so arguments is always a fresh list, never null, and a
     * new Command starts with no arguments.
     */
    private Command(final String name,
                    final String value,
                    final ArgumentList args)
    {
        this.name = name;
        this.value = value;
        this.arguments = new ArgumentList();
    }

    /**
     * Get the name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Set the name.
     */
    private void setName(final String name) {
        this.name = name;
    }

    /**
     * Get the value.
     */
    public final String getValue() {
        return this.value;
    }

    /**
     * Set the value.
     */
    private void setValue(final String value) {
        this.value = value;
    }

    /**
     * Get the file that is mapped to this command.
     */
    public final File getFile() {
        return this.file;
    }

    /**
     * Set the file that is mapped to this command.
     */
    public final void setFile(final File file) {
        this.file = file;
    }

    /**
     * Add an argument to this command.
     */
    void addArgument(final Argument argument) {
        this.arguments.add(argument);
    }

    /**
     * Checks to see if there are any arguments defined.
     */
    public final boolean hasArguments() {
        boolean result = false;

        if ((this.arguments != null)
            &&
            (this.arguments.size() > 0))
        {
            result = true;
        }

        return result;
    }

    /**
     * Get the list of arguments.
     */
    private ArgumentList getArguments() {
        return this.arguments;
    }

    /**
     * Builds the list of arguments as name-value pairs that
     * would get passed to the command.
     */
    public final String[] buildArgs(final NameValueList parameterValues,
                                    final boolean quoteValues)
        throws ValueException
    {
        final List<String> list = new ArrayList<String>();

        // Each argument adds its flag, then its value only when the rendered value is non-empty.
        // Arguments a="x" and b="" give ["-a", "\"x\"", "-b"] when quoted.
        for (final Argument argument : this.arguments) {
            list.add("-" + argument.getName());

            String value = argument.getValue(parameterValues);
            // An empty rendered value is treated like a missing one: the flag stays as a bare
            // switch and no value follows it.
            if (value.length() == 0)
            {
                value = null;
            }

            if (value != null)
            {
                // toCommandLine passes true here, so its output shows every value inside double
                // quotes.
                if (quoteValues) {
                    value = "\"" + value + "\"";
                }
                list.add(value);
            }
        }

        // toArray fills this exactly sized array and returns it.
        final String[] args = new String[list.size()];
        return list.toArray(args);
    }

    /**
     * Builds a representation of the command line that would
     * get executed.
     * @param parameterValues - The current parameter values.
     */
    public final String toCommandLine(final NameValueList parameterValues)
        throws ValueException
    {
        // The name must be set, since the StringBuilder(String) constructor throws
        // NullPointerException on null. Name "run" with argument in="a.txt" gives: run -in
        // "a.txt".
        final StringBuilder result = new StringBuilder(this.name);

        boolean hasArgs = false;

        if ((this.arguments != null)
            &&
            (this.arguments.size() > 0))
        {
            hasArgs = true;
        }

        // With no arguments the result is just the name, with no trailing space.
        if (hasArgs)
        {
            final String[] args =
                this.buildArgs(parameterValues, true);

            for (String value : args)
            {
                result.append(" ");
                result.append(value);
            }
        }

        return result.toString();
    }

    /**
     * Returns whether both the name and the value are set.
     */
    private boolean isValid() {
        // An empty name or value counts as unset, the same as null.
        boolean result = false;

        if ((this.name != null)
            &&
            (this.name.length() > 0)
            &&
            (this.value != null)
            &&
            (this.value.length() > 0))
        {
            result = true;
        }

        return result;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Command)) {
            return false;
        }
        final Command c = (Command) o;

        boolean result =
            (this.name == null) ? (c.name == null) : this.name.equals(c.name);

        // Two null values are equal, null against a set value is unequal, and two set values
        // compare by String.equals. The mapped file is not part of equality.
        if (result) {
            boolean thisEmpty =
                this.value == null;

            boolean thatEmpty =
                c.value == null;

            result =
                (thisEmpty && thatEmpty)
                ||
                (!thisEmpty
                 &&
                 !thatEmpty
                 &&
                 this.value.equals(c.value));
        }

        if (result) {
            result = this.arguments.equals(c.arguments);
        }

        return result;
    }
}
