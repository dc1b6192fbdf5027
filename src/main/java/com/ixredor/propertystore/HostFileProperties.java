package com.ixredor.propertystore;

public final class HostFileProperties extends PropertiesFile
{
	/**
	 * Creates a new instance.
	 * 
	 * @param host The host from which this file originated from.
	 * @param filename The filename to which these properties apply.
	 */
	public HostFileProperties(String host, String filename)
	{
		setProperty("host", host);
		setProperty("filename", filename);
	}

	@Override
	protected final String getFileName()
	{
		// Example: host "alpha" and filename "trades.csv" give "alpha.trades.csv.properties"
		// inside the jobcontrol-state directory.
		StringBuilder name = new StringBuilder();
		name.append(getProperty("host"));
		name.append(".");
		name.append(getProperty("filename"));
		name.append(".");
		name.append("properties");

		return name.toString();
	}
}
