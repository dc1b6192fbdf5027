package com.ixredor.jobs;

/**
 * Contains the key, timeout and processed values
 * of the settings.
 *
 */
public final class Settings {
    // Attributes
    private String key     = null;
    /**
     * 0 means no timeout. hasTimeout treats any other value, including a negative one, as a
     * timeout.
     */
    private long   timeout = 0;

    /** The processed values for the settings. */
    private String[]        values      = null;

    public Settings() {
        this(0);
    }

    Settings(final long timeout) {
        super();
        this.timeout = timeout;
    }

    /**
     * Checks whether there is a timeout.
     */
    public final boolean hasTimeout() {
        boolean result = false;

        if (this.timeout != 0) {
            result = true;
        }

        return result;
    }

    /**
     * Gets the timeout. If it is not 0 there's a
     * timeout value to use.
     */
    public final long getTimeout() {
        return this.timeout;
    }

    /**
     * Set the timeout.
     */
    private void setTimeout(final long timeout) {
        this.timeout = timeout;
    }

    /**
     * Checks to see if there are any values set for
     * the settings.
     */
    private boolean hasValues() {
        boolean result = false;

        if ((this.values != null)
            &&
            (this.values.length > 0)) {
            result = true;
        }

        return result;
    }

    /**
     * Return the processed values.
     */
    public final String[] getValues() {
        // Null when no values were set or the values given were empty.
        return this.values;
    }

    /**
     * Sets the processed parameter values; an empty
     * array is stored as null.
     */
    void setValues(final String[] values) {
        // values must not be null. An empty array is stored as null, so hasValues and getValues
        // report nothing.
        if (values.length > 0) {
            this.values = values;
        } else {
            this.values = null;
        }
    }

    /**
     * Gets the ID for these settings.
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * Sets the ID for these settings.
     */
    void setKey(final String id) {
        this.key = id;
    }

    /**
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object o) {
        // Only the key and timeout are compared. Settings with different processed values can
        // still be equal.
        if (!(o instanceof Settings)) {
            return false;
        }
        final Settings that = (Settings) o;
        return     ((this.key == null ? that.key == null : this.key.equals(that.key))
                    &&
                    (this.timeout == that.timeout));
    }

    /**
     * @see Object#hashCode()
     */
    @Override
    public final int hashCode() {
        final int result = (this.key == null) ? 0 : this.key.hashCode();
        return 31 * result + (int) (this.timeout ^ (this.timeout >>> 32));
    }
}
