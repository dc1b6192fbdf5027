/*
 * Checked exception carrying an optional message and cause; the cause-only constructor is private,
 * so outside code always supplies a message.
 */
package com.ixredor.jobs;

public final class JobException extends Exception {
    public JobException() {
    }

    public JobException(final String message) {
        super(message);
    }
    
    private JobException(final Throwable thr) {
        super(thr);
    }

    public JobException(final String message, final Throwable thr) {
        super(message, thr);
    }
}
