/*
 * Checked exception for index building. Only the no-argument constructor is public, so outside
 * code cannot attach a message or a cause.
 */
package com.ixredor.common.index;

public final class BuilderException extends Exception {

	public BuilderException() {
	}

	@SuppressWarnings("unused")
	private BuilderException(String message) {
        super(message);
    }

	@SuppressWarnings("unused")
	private BuilderException(Throwable cause) {
        super(cause);
    }

	@SuppressWarnings("unused")
	private BuilderException(String message, Throwable cause) {
        super(message, cause);
    }

}
