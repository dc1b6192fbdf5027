package com.ixredor.common.solr.command.optimize.downstate;

/**
 * An exception encountered while checking server states for down notifications.
 *
 */
public final class StateNotifierException extends Exception {

	/**
	 * Creates a <code>StateNotifierException</code>.
	 */
	public StateNotifierException() {
		super();
	}

	/**
	 * Creates a <code>StateNotifierException</code>.
	 * @param message The exception message.
	 * @param cause The underlying cause of the exception.
	 * @param enableSuppression A boolean to enable or disable suppression of 
	 * this exception.
	 * @param writableStackTrace A boolean to indicate whether or not the stack 
	 * trace should be writable.
	 */
	private StateNotifierException(String message, Throwable cause,
			boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	/**
	 * Creates a <code>StateNotifierException</code>.
	 * @param message The exception message.
	 * @param cause The underlying cause of the exception.
	 */
	public StateNotifierException(String message, Throwable cause) {
		// checkServerStates uses this constructor to wrap any failure from its second pass. The
		// class extends Exception, not CommandException.
		super(message, cause);
	}

	/**
	 * Creates a <code>StateNotifierException</code>.
	 * @param message The exception message.
	 */
	private StateNotifierException(String message) {
		super(message);
	}

	/**
	 * Creates a <code>StateNotifierException</code>.
	 * @param cause The underlying cause of the exception.
	 */
	private StateNotifierException(Throwable cause) {
		super(cause);
	}
}
