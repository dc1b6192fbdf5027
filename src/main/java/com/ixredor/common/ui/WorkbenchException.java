/*
 * Checked exception for workbench failures such as opening a file; its message-only and
 * message-and-cause constructors are public.
 */
package com.ixredor.common.ui;

public final class WorkbenchException extends Exception {

    public WorkbenchException() {
	super();
    }

    public WorkbenchException(String message) {
	super(message);
    }

    private WorkbenchException(Throwable cause) {
	super(cause);
    }

    public WorkbenchException(String message, Throwable cause) {
	super(message, cause);
    }
}
