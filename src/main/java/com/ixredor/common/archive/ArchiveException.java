/*
 * Checked exception that the archive code throws when a destination check, compression or
 * extraction fails, optionally carrying the underlying cause.
 */
package com.ixredor.common.archive;

public final class ArchiveException extends Exception {

	public ArchiveException() {
		super();
	}

	public ArchiveException(final String msg) {
		super(msg);
	}

	private ArchiveException(final Throwable cause) {
		super(cause);
	}

	public ArchiveException(final String msg, final Throwable cause) {
		super(msg, cause);
	}
}
