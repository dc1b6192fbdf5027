/*
 * Checked exception with no state of its own; each constructor passes its message, cause or both
 * straight to Exception.
 */
package com.ixredor.common.models;

public class ModelInstantiationException extends Exception
{
	public ModelInstantiationException()
	{
		super();
	}

	public ModelInstantiationException(String message)
	{
		super(message);
	}

	public ModelInstantiationException(Throwable cause)
	{
		super(cause);
	}

	public ModelInstantiationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
