/*
 * Checked exception for the export converters, with constructors for each combination of message
 * and cause.
 */
package com.ixredor.export;

public final class ConverterException extends Exception {

    public ConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ConverterException(String message) {
        super(message);
    }

    public ConverterException(Throwable cause) {
        super(cause);
    }

    public ConverterException() {
        super();
    }
}
