/*
 * Checked exception that ResponseFields throws on an unexpected response entry type; its four
 * constructors pass their arguments straight to Exception.
 */
package com.ixredor.tr.elektron;

@SuppressWarnings("serial")
public class ResponseMsgException extends Exception
{
	public ResponseMsgException()
	{
	}

	public ResponseMsgException(String message)
	{
		super(message);
	}

	public ResponseMsgException(Throwable cause)
	{
		super(cause);
	}

	public ResponseMsgException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
