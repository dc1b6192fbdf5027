package com.ixredor.propertystore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Properties;

import com.ixredor.common.config.ConfigException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Properties kept as one file per subclass-chosen name inside the jobcontrol-state directory.
 */
public abstract class PropertiesFile extends Properties
{
	private static final Logger	LOG				= LoggerFactory.getLogger(PropertiesFile.class);

	/**
	 * Determines whether or not the property file exists.
	 * 
	 * @return <code>true</code> if the property file exists.
	 */
	public final boolean fileExists()
	{
		File file = new File(buildPath());

		return file.exists();
	}

	/**
	 * Loads the properties from a file.
	 */
	public final void loadFromFile()
	{
		// Any failure, including a missing file, is rethrown as is without being declared, so
		// callers can check fileExists first.
		try(InputStream is = new FileInputStream(new File(buildPath())))
		{
			load(is);
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Stores the properties to a file.
	 */
	public final void saveToFile()
	{
		try
		{
			File f = new File(buildPath());
			// Parent directories are created on demand before the file is written.
			if(!f.getParentFile().exists())
			{
				f.getParentFile().mkdirs();
			}
			try(FileOutputStream fos = new FileOutputStream(f))
			{
				// The header comment is empty, but Properties.store still writes its timestamp line.
				store(fos, "");
			}
		}
		catch(Throwable t)
		{
			throw rethrow(t);
		}
	}

	/**
	 * Gets a property as an integer.
	 * 
	 * This method is no-fail in that it will return Integer.MAX_VALUE
	 * if the property does not exists <b>or</b> if the property cannot
	 * be converted into an integer.
	 * 
	 * @param name The name of the property.
	 * @return The property or Integer.MAX_VALUE.
	 */
	public final int getIntProperty(String name)
	{
		int value;
		try
		{
			// A stored "2147483647" cannot be told apart from a missing or unparsable value.
			String t = getProperty(name).toString();
			value = Integer.parseInt(t);
		}
		catch(Exception e)
		{
			// Bad value, incorrect type, missing, etc...
			value = Integer.MAX_VALUE;
		}

		return value;
	}

	/**
	 * Gets the property file name.
	 * 
	 * @return The filename.
	 */
	protected abstract String getFileName();

	private String buildPath()
	{
		// No separator is added here because getBaseDirectory already ends with File.separator.
		return getBaseDirectory() + getFileName();
	}

	private static String getBaseDirectory()
	{
		String final_path = null;

		try
		{
			StringBuilder path = new StringBuilder();
			path.append(JobControlState.getInstance().getDir().getAbsolutePath());
			path.append(File.separator);

			final_path = path.toString();
		}
		catch(ConfigException e)
		{
			LOG.error("Problem getting file path.", e);
			throw rethrow(e);
		}

		return final_path;
	}

	// Rethrows any throwable without having to declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original throwable propagates unchanged; the return
		// type only lets callers write "throw rethrow(t)".
		throw (T) thrown;
	}
}
