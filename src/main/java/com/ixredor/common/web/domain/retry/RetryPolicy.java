package com.ixredor.common.web.domain.retry;

/**
 * Specify the number of retries and how long to wait before retrying again.
 * <p>
 * Any class intending to set a retry count and retry delay uses {@link RetryPolicy}
 * rather than a series of <code>int</code> fields.
 * </p>
 */
public final class RetryPolicy {
    /**
     * The number of retries to attempt before giving up.
     */
    private int retries;

    /**
     * The number of milliseconds to wait before another retry.
     */
    private long delayMillis;

    /**
     * Initialize with required fields.
     */
    public RetryPolicy(final int retries, final long delayMillis) {
        super();
        this.retries=retries;
        this.delayMillis=delayMillis;
    }

    /**
     * Initialize with no retries and no delay; the argument is not used.
     */
    private RetryPolicy(final long delayMillis) {
        this(0,0L);
    }

    /**
     * Initialize with defaults for required fields (no retries, no delay).
     */
    public RetryPolicy() {
        this(0L);
    }

    /**
     * Return <code>true</code> if the number of retries is not
     * <code>0</code>.
     * 
     * @return <code>true</code> if some retries are desired, otherwise
     *         <code>false</code>
     */
    private boolean hasRetries() {
        return retries != 0;
    }

    /**
     * Return a the number of retries to attempt.
     * 
     * @return a the number of retries to attempt
     */
    public int getRetries() {
        return retries;
    }

    /**
     * Set the number of retries to attempt.
     * 
     * @param retries
     *            the number of retries to attempt
     */
    private void setRetries(final int retries) {
        this.retries=retries;
    }

    /**
     * Return <code>true</code> if the delay is not <em>0</em>
     * milliseconds.
     * 
     * @return <code>true</code> if the delay is not <em>0</em>
     *         milliseconds, otherwise <code>false</code>
     */
    private boolean hasDelay() {
        return delayMillis != 0L;
    }

    /**
     * Return the number of milliseconds to wait before attempting
     * another retry
     * 
     * @return the number of milliseconds to wait before attempting
     *         another retry
     */
    public long getDelay() {
        return delayMillis;
    }

    /**
     * Set the number of milliseconds to wait before attempting
     * another retry
     * 
     * @param delayMillis
     *            the number of milliseconds to wait before attempting
     *            another retry
     */
    private void setDelay(final long delayMillis) {
        this.delayMillis=delayMillis;
    }

    /**
     * Returns <code>true</code> if the field values are the same; otherwise
     * returns <code>false</code>.
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RetryPolicy)) {
            return false;
        }
        RetryPolicy that=(RetryPolicy) obj;
        return this.delayMillis == that.delayMillis
            && this.retries == that.retries;
    }

    /**
     * Returns a hash code consistent with {@link #equals(Object)}.
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return 31 * retries + (int) (delayMillis ^ (delayMillis >>> 32));
    }
}
