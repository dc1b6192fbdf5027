/*
 * Checked exception for PDF generation failures; outside code can build it only empty or with a
 * message and cause.
 */
package com.ixredor.common.report;

public final class PdfException extends Exception {

    public PdfException(String message, Throwable cause) {
	super(message, cause);
    }

    private PdfException(Throwable cause) {
	super(cause);
    }

    private PdfException(String message) {
	super(message);
    }

    public PdfException() {
	super();
    }
}
