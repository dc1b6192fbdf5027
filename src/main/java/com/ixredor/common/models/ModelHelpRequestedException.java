package com.ixredor.common.models;

import com.ixredor.common.args.ArgumentException;

/**
 * Thrown while parsing model arguments to indicate that the user requested help
 */
public class ModelHelpRequestedException extends ArgumentException
{
	/**
	 * Carries no message. ModelArgs.parse throws it when the first argument asks for help.
	 */
	public ModelHelpRequestedException()
	{
		super();
	}
}
