package com.ixredor.jobs;

/**
 * Contains the enabled and required flags.
 */
public final class Flags {

    private boolean enabled  = false;
    private boolean required = false;

    /**
     * A Flags built from the enabled flag alone is not required.
     */
    private Flags(final boolean enabled) {
        this(enabled, false);
    }

    Flags(final boolean enabled, final boolean required) {
        super();
        this.enabled = enabled;
        this.required = required;
    }

    /**
     * Gets whether the enabled flag is true or false.
     */
    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Sets whether the enabled flag is true or false.
     */
    private void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Gets whether the required flag is true or false.
     */
    public final boolean isRequired() {
        return this.required;
    }

    /**
     * Sets whether the required flag is true or false.
     */
    private void setRequired(final boolean required) {
        this.required = required;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        // Equal only when both enabled and required match, so there are just four distinct states.
        if (!(o instanceof Flags)) {
            return false;
        }
        final Flags that = (Flags) o;
        return     ((this.enabled  == that.enabled)
                    &&
                    (this.required == that.required));
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        return (this.enabled ? 2 : 0) + (this.required ? 1 : 0);
    }
}
