package com.ixredor.common.models.plugins;

/**
 * Thrown when model plug-ins cannot be found or read.
 */
public class ModelPluginsException extends Exception
{
	public ModelPluginsException( String message )
	{
		super( message );
	}

	public ModelPluginsException( String message, Throwable cause )
	{
		super( message, cause );
	}
}
