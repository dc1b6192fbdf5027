/*
 * Gives out one shared instance that holds the jobcontrol-state directory under the metrics
 * directory. The directory is created when the instance is first built.
 */
package com.ixredor.propertystore;

import com.ixredor.common.config.ConfigException;
import com.ixredor.common.config.MetricsDir;

import java.io.File;

public final class JobControlState
{
	private static final String DIR_NAME = "jobcontrol-state";
	private static JobControlState instance = null;
	private File					dir;

	private JobControlState() throws ConfigException
	{
		File baseDir = MetricsDir.getInstance().getDir();
		dir = new File(baseDir, DIR_NAME);
		// An existing directory is reused. A missing one is created along with any missing
		// parents, and ConfigException is thrown if that fails.
		if(!dir.exists())
		{
			if(!dir.mkdirs())
			{
				throw new ConfigException("Unable to create jobcontrol-state dir: " + dir.getAbsolutePath());
			}
		}
	}

	public static JobControlState getInstance() throws ConfigException
	{
		if(instance == null)
		{
			instance = new JobControlState();
		}

		return instance;
	}

	public final File getDir()
	{
		return dir;
	}
}
