package com.ixredor.common.args;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * Simple argument parser class. Parses command line arguments where name/value pairs are separated by spaces and a dash
 * precedes the name of each key.
 *
 * <p>To get the values, call the various get() methods.</p>
 */
public class ArgumentParser {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    /**
     * Optional value prefix.
     */
    public static final String OPTIONAL_VALUE_PREFIX = "v__";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    // ------------------------------------------------------------------------------------------------
    // Instance data
    protected LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Parse.
     *
     * @param   minNumArgs The minimum number of args that must be supplied.
     */
    public ArgumentParser parse(String[] args, int minNumArgs) throws ArgumentException {
        // Holds the flag still waiting for its value; null means the next token must be a flag.
        String key = null;
        for (String arg : args) {
            if (arg.startsWith("-")) {
                // A flag followed directly by another flag is stored with a null value, e.g. "-v
                // -h x" gives v=null, h=x.
                if (key != null) {
                    values.put(key, null);
                }

                // Names are lowercased, and a bare "-" becomes the empty key. Any token starting
                // with a dash is a flag, so "-5" is read as a key, not a value.
                key = (arg.length() > 1) ? arg.substring(1).toLowerCase() : "";
            } else {
                String value = arg;
                if (key != null) {
                    this.values.put(key, value);
                    key = null;
                } else {
                    // A value with no pending flag is rejected, e.g. a leading value or the second
                    // value in "-h a b".
                    throw new ArgumentException("Unexpectedly found a value (" + value +
                        ") with no corresponding key.");
                }
            }
        }

        // A trailing flag with no value is kept with a null value.
        if (key != null) {
            this.values.put(key, null);
        }

        // Counts distinct keys, so a repeated flag counts once. The map is never cleared, so
        // repeated parse() calls accumulate.
        if (this.values.size() < minNumArgs) {
            throw new ArgumentException("Not enough arguments provided.");
        }

        return this;
    }

    public ArgumentParser parse(String[] args) throws ArgumentException{
        return this.parse(args, 0);
    }

    /**
     * Gets the argument's value.
     *
     * @param   k         The key/argument flag name.
     * @param   required  If this is true, an exception is thrown when the arg is not provided.
     * @param   dfltVal   The value to use if the arg is not required, and not specified in the arg list.
     *
     * @return  This may return a null value if the argument flag is not specified or if the arg is specified without a
     *          value, ie: "-myflag".
     *
     * @throws  MissingArgumentException  Thrown if the arg is required, and is not provided in the list of args.
     */
    public String get(String k, boolean required, String dfltVal) throws MissingArgumentException {
        // Lowercased to match parse(). Keys added through put() are stored as given and are found
        // only if already lower case.
        String val = this.values.get(k.toLowerCase());

        // Null covers both an absent flag and a flag given with no value.
        if (val == null) {
            if (required) {
                throw new MissingArgumentException(k);
            }

            val = dfltVal;
        } else if (val.startsWith(OPTIONAL_VALUE_PREFIX)) {
            // Strips the prefix, e.g. "v__-5" becomes "-5".
            val = val.substring(OPTIONAL_VALUE_PREFIX.length(), val.length());
        }

        return val;
    }

    /**
     * Gets the argument value with a null default.
     *
     * @param   k         Key
     * @param   required  Required
     *
     * @return  The get value.
     */
    public String get(String k, boolean required) throws MissingArgumentException {
        return this.get(k, required, null);
    }

    /**
     * Gets the argument value parsed as an integer.
     *
     * @return  The get integer.
     */
    public Integer getInt(String k, boolean required) throws ArgumentException {
        // Stays null when the flag is absent or valueless and not required.
        Integer i = null;

        String val = this.get(k, required);
        if (val != null) {
            try {
                i = Integer.parseInt(val);
            } catch (NumberFormatException e) {
                throw new ArgumentException("Cannot parse text into an integer: " + val, e);
            }
        }

        return i;
    }

    /**
     * Gets the double.
     *
     * @param   k         Key
     * @param   required  Required.
     *
     * @return  Double value.
     */
    public Double getDouble(String k, boolean required) throws ArgumentException {
        Double d = null;

        String val = this.get(k, required);
        if (val != null) {
            try {
                d = Double.parseDouble(val);
            } catch (NumberFormatException e) {
                throw new ArgumentException("Cannot parse text into a double: " + val, e);
            }
        }

        return d;
    }

    /**
     * Checks if the string can be parsed.
     *
     * @param   k Key
     *
     * @return  Boolean.
     */
    public boolean hasDouble(String k) {
        try {
            // True only when the flag has a value that parses; a valueless flag counts as missing.
            this.getDouble(k, true);

            return true;
        } catch (ArgumentException e) {
            return false;
        }
    }

    /**
     * Checks if can be parsed to an integer.
     *
     * @return  Boolean.
     */
    public boolean hasInt(String k) {
        try {
            this.getInt(k, true);

            return true;
        } catch (ArgumentException e) {
            return false;
        }
    }

    /**
     * Checks if can be parsed to a Boolean.
     *
     * @return  Boolean.
     */
    public boolean hasBoolean(String k) {
        try {
            // Boolean.parseBoolean never throws, so only a missing flag gives false.
            // A bare "-flag" counts as present, as getBoolean() returns true for it.
            this.getBoolean(k, true, true);

            return true;
        } catch (MissingArgumentException e) {
            return false;
        }
    }

    /**
     * Check if the string exists.
     *
     * @return  Boolean.
     */
    public boolean hasString(String k) {
        // Lowercased to match parse(), and is true for a valueless flag.
        return this.values.containsKey(k.toLowerCase());
    }

    /**
     * This is a special method in that the boolean ("true" or "false"), may simply be present in the arg list, and
     * nothing is required to be provided as a value.
     *
     * @return  The get boolean.
     */
    public boolean getBoolean(String k, boolean required, boolean dfltVal) throws MissingArgumentException {
        Boolean v = dfltVal;
        String val = this.get(k, false);
        // A flag present with no value means true; otherwise the default applies.
        if (val == null) {
            if (this.values.containsKey(k.toLowerCase())) {
                v = true;
            } else if (required) {
                throw new MissingArgumentException(k);
            }
        } else {
            // Any text other than "true", in any case, yields false.
            v = Boolean.parseBoolean(val);
        }

        return v;
    }

    /**
     * Splits a string of args on whitespace into an array of tokens. Spaces inside double-quoted values are kept, and
     * a quote preceded by a backslash is taken as a literal quote.
     *
     * @param   argStr  A string of arguments, ie: "-h host -d 5". The string may contain spaces in quoted values.
     *
     * @return  The tokenize argstr.
     */
    public static String[] tokenizeArgStr(String argStr) {

        StringBuilder fixedStr = new StringBuilder();
        // Only ever 0 or 1. Each unescaped quote toggles it to track whether the scan is inside
        // quotes.
        int numQuotes = 0;
        for (int ix = 0; ix < argStr.length(); ix++) {
            char c = argStr.charAt(ix);
            if (c == '"') {
                // Whenever a quote is found, check to see if there is a preceding backslash. If so, the
                // quote should be counted as a literal.
                if ((ix > 0) && (argStr.charAt(ix - 1) == '\\')) {
                    // The backslash was already appended as an ordinary character, so the token
                    // keeps it, e.g. a\"b stays a\"b.
                    fixedStr.append(c);
                } else {
                    // Unescaped quotes are dropped from the output.
                    numQuotes++;
                    boolean insideQuote = (numQuotes % 2) != 0;
                    numQuotes = (insideQuote) ? 1 : 0;
                }
            } else if ((c == ' ') && (numQuotes > 0)) {
                // Only spaces are protected; tabs inside quotes still split. The placeholder
                // survives the split below and is turned back into a space.
                fixedStr.append("[:quotedSpace:]");
            } else {
                fixedStr.append(c);
            }
        }

        // Example: -t "a b" -d 5 gives [-t, a b, -d, 5]. Leading whitespace yields an empty first
        // token.
        String[] tokens = fixedStr.toString().split("\\s+");
        String[] retVal = new String[tokens.length];
        for (int ix = 0; ix < tokens.length; ix++) {
            retVal[ix] = tokens[ix].replaceAll(Pattern.quote("[:quotedSpace:]"), " ");
        }

        return retVal;
    }

    @Override public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String key : this.values.keySet()) {
            // Valueless flags print as "null".
            sb.append("-" + key).append(" ").append(values.get(key)).append(" ");
        }

        return sb.toString().trim();
    }

    /**
     * Puts in a key value pair.
     *
     * @param  k  Key.
     * @param  v  Value.
     */
    public void put(String k, String v) {
        this.values.put(k, v);
    }
}
