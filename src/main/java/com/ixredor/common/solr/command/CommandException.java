package com.ixredor.common.solr.command;

/**
 * An exception encountered while executing a server command.
 *
 */
public class CommandException extends Exception {

	/**
	 * Creates a <code>CommandException</code>.
	 */
	public CommandException() {
		super();
	}

	/**
	 * Creates a <code>CommandException</code>.
	 * @param message The exception message.
	 */
	public CommandException(String message) {
		super(message);
	}

	/**
	 * Creates a <code>CommandException</code>.
	 * @param cause The underlying cause of the exception.
	 */
	private CommandException(Throwable cause) {
		super(cause);
	}

	/**
	 * Creates a <code>CommandException</code>.
	 * @param message The exception message.
	 * @param cause The underlying cause of the exception.
	 */
	public CommandException(String message, Throwable cause) {
		super(message, cause);
	}

}
