/*
 * Checked exception thrown by the MetricsSet exporters; each constructor passes its message and
 * cause straight to Exception.
 */
package com.ixredor.common.sets.export;

/**
 * Thrown when exporting a MetricsSet fails.
 */
public class MetricsSetExporterException extends Exception {
	
	public MetricsSetExporterException() {
		super();
	}

	public MetricsSetExporterException(String message) {
		super(message);
	}

	public MetricsSetExporterException(Throwable cause) {
		super(cause);
	}

	public MetricsSetExporterException(String message, Throwable cause) {
		super(message, cause);
	}

}
