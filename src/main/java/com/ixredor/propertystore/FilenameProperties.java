package com.ixredor.propertystore;

public final class FilenameProperties extends PropertiesFile
{
	/**
	 * Creates a new instance.
	 * 
	 * @param filename The filename to which these properties apply.
	 */
	public FilenameProperties(String filename)
	{
		setProperty("filename", filename);
	}

	@Override
	protected final String getFileName()
	{
		// The stored filename is used as is, with no extension added.
		return getProperty("filename");
	}
}
