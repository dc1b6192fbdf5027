package com.ixredor.jobs;

/**
 * Contains the information for a setting.
 *
 */
public final class Setting {

    private String name   = null;
    private int    index  = 0;
    private String prefix = null;
    private String suffix = null;

    private Setting(final String name, final int index) {
        this(name, index, null, null);
    }

    /**
     * A setting with a name, an index, and an optional prefix and suffix.
     */
    Setting(final String name, final int index,
                    final String prefix, final String suffix)
    {
        this.name   = name;
        this.index  = index;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /**
     * Get the name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Sets the name of the setting.
     */
    private void setName(final String name) {
        this.name = name;
    }

    /**
     * Get the index of the setting.
     */
    public final int getIndex() {
        return this.index;
    }

    /**
     * Set the index of the setting.
     */
    private void setIndex(final int index) {
        this.index = index;
    }

    /**
     * Checks to see if the prefix is set for this setting.
     */
    public final boolean hasPrefix() {
        // An empty prefix counts as none, though getPrefix may still return "".
        boolean result = false;

        if ((this.prefix != null)
            &&
            (this.prefix.length() > 0))
        {
            result = true;
        }

        return result;
    }

    /**
     * Get the prefix.
     */
    public final String getPrefix() {
        return this.prefix;
    }

    /**
     * Sets the prefix for this setting.
     */
    private void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    /**
     * Checks to see if the suffix is set for this setting.
     */
    private boolean hasSuffix() {
        // An empty suffix counts as none, as with the prefix.
        boolean result = false;

        if ((this.suffix != null)
            &&
            (this.suffix.length() > 0))
        {
            result = true;
        }

        return result;
    }

    /**
     * Get the suffix.
     */
    public final String getSuffix() {
        return this.suffix;
    }

    /**
     * Sets the suffix for this setting.
     */
    private void setSuffix(final String suffix) {
        this.suffix = suffix;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof Setting)) {
            return false;
        }
        final Setting s = (Setting) o;

        // Name is compared first, then index, then prefix and suffix. Each later step runs only
        // while the result is still true.
        boolean result =
            this.name.equals(s.name);

        if (result) {
            result =
                (this.index == s.index);
        }

        // Two null prefixes match, and null against a set prefix does not. "" and null are unequal
        // here, although hasPrefix treats both as absent.
        if (result) {
            boolean thisEmpty = false;
            boolean thatEmpty = false;

            thisEmpty = this.prefix == null;
            thatEmpty = s.prefix == null;

            if (     (thisEmpty  &&  thatEmpty))  {
                result = true;
            } else if (thisEmpty != thatEmpty) {
                result = false;
            }

            // Reached only when both prefixes are set, so the comparison is plain String.equals.
            if ((result)
                &&
                (this.prefix != null)
                &&
                (s.prefix    != null))
            {
                result =
                    this.prefix.equals(s.prefix);
            }
        }

        // Suffixes follow the same rules as prefixes: both null match, and one null does not.
        if (result) {
            boolean thisEmpty = false;
            boolean thatEmpty = false;

            thisEmpty = this.suffix == null;
            thatEmpty = s.suffix == null;

            if (     (thisEmpty  &&  thatEmpty))  {
                result = true;
            } else if (thisEmpty != thatEmpty) {
                result = false;
            }

            if ((result)
                &&
                (this.suffix != null)
                &&
                (s.suffix    != null))
            {
                result =
                    this.suffix.equals(s.suffix);
            }
        }

        return result;
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        int result = (this.name == null) ? 0 : this.name.hashCode();
        result = 31 * result + this.index;
        result = 31 * result + ((this.prefix == null) ? 0 : this.prefix.hashCode());
        result = 31 * result + ((this.suffix == null) ? 0 : this.suffix.hashCode());
        return result;
    }
}
