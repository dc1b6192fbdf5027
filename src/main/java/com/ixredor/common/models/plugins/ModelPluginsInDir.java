package com.ixredor.common.models.plugins;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * The model plug-ins in a folder: the folder itself as a root of compiled classes, and each jar in it.
 */
public class ModelPluginsInDir
{
	private static final String JAR_SUFFIX = ".jar";

	private File dir;
	private boolean includeSubdirs;

	/**
	 * @param dir the plug-ins folder
	 * @param includeSubdirs true to take the jars in its sub-folders as well
	 */
	public ModelPluginsInDir( File dir, boolean includeSubdirs )
	{
		this.dir = dir;
		this.includeSubdirs = includeSubdirs;
	}

	/**
	 * @return the folder's plug-ins, the folder first
	 * @throws ModelPluginsException if the folder does not exist
	 */
	public Collection<ModelPlugin> getPlugins() throws ModelPluginsException
	{
		if( dir == null || !dir.isDirectory() )
		{
			throw new ModelPluginsException( "Not a plugins directory: " + dir );
		}
		ArrayList<ModelPlugin> plugins = new ArrayList<ModelPlugin>();
		plugins.add( new ModelPluginByLocation( dir.getPath() ) );
		addJars( dir, plugins );
		return plugins;
	}

	private void addJars( File folder, ArrayList<ModelPlugin> plugins )
	{
		File[] files = folder.listFiles();
		if( files == null )
		{
			return;
		}
		for( File file : files )
		{
			if( file.isFile() && file.getName().toLowerCase().endsWith( JAR_SUFFIX ) )
			{
				plugins.add( new ModelPluginByLocation( file.getPath() ) );
			}
			else if( file.isDirectory() && includeSubdirs )
			{
				addJars( file, plugins );
			}
		}
	}
}
