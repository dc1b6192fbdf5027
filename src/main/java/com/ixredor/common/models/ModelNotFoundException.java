/*
 * Checked exception that keeps the input string it was built with, alongside either a message or a
 * wrapped exception.
 */
package com.ixredor.common.models;

/**
 * Thrown when a requested model cannot be found
 */
public class ModelNotFoundException extends Exception
{
	/**
	 * Set only by the constructors, so it is null only when a caller passes null input.
	 */
	private String modelName = null;
	
	public ModelNotFoundException(String input, String message)
	{
		super(message);
		this.modelName = input;
	}
	
	public ModelNotFoundException(String input, Exception exception)
	{
		super(exception);
		this.modelName = input;
	}

	public String getModelName()
	{
		return this.modelName;
	}
}
