package com.ixredor.jobs;

/**
 * Contains a key and a value.
 *
 */
public final class Pair {
    private String key   = null;
    private String value = null;

    Pair(final String key,
                 final String value)
    {
        this.key   = key;
        this.value = value;
    }

    /**
     * Get the key.
     */
    public final String getKey() {
        return this.key;
    }

    /**
     * Set the key.
     */
    private void setKey(final String name) {
        this.key = name;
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
     * @see Object#equals(Object)
     */
    @Override
    public final boolean equals(final Object obj) {
        if (!(obj instanceof Pair)) {
            return false;
        }
        final Pair that = (Pair) obj;
        // Equal only when both key and value match, case-sensitively. The key and value on this
        // side must be non-null.
        return ((this.key.equals(that.key))
                &&
                (this.value.equals(that.value)));
    }
}
