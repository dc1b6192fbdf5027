/*
 * Checked exception for export failures, created either empty or around a cause.
 */
package com.ixredor.common.export;

/**
 * Exception for exporting.
 */
public final class ExportException extends Exception {
	public ExportException() {
	}
	
    private ExportException(String msg) {
    	super(msg);
    }

	public ExportException(Throwable cause) {
		super(cause);
	}
}
