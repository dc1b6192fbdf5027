package com.ixredor.common.fileutils;

/**
 * Thrown by the FileUtilities class and its helpers.
 */
public final class FileUtilitiesException extends Exception
{
	/**
	 * Default constructor with no arguments.
	 */
	public FileUtilitiesException()
	{}
	
	/**
	 * Constructor for a given message.
	 * @param msg The message describing the problem.
	 */
	public FileUtilitiesException(String msg)
	{
		// Checked exception; the @SneakyThrows methods throw it without declaring it.
		super(msg);
	}
	
	/**
	 * Constructor for an error caught from another exception.
	 * @param e The error caught from another exception.
	 */
	@SuppressWarnings("unused")
	private FileUtilitiesException(Throwable e)
	{
		// With only a cause, the message becomes the cause's toString.
		super(e);
	}

	/**
	 * Constructor for an error caught from another exception.
	 * @param msg The message describing the problem.
	 * @param e The error caught from another exception.
	 */
	public FileUtilitiesException(String msg, Throwable e)
	{
		super(msg, e);
	}
}
