package com.ixredor.common.models.plugins;

import com.ixredor.common.models.Model;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Models in a jar file, or in a folder of compiled classes, at a location on disk. Its classes are loaded
 * with the application's models as parent, so they can extend {@link Model}.
 */
public class ModelPluginByLocation extends ModelPlugin
{
	private static final String CLASS_SUFFIX = ".class";

	private File location;
	private URLClassLoader loader;

	public ModelPluginByLocation( String location )
	{
		this.location = new File( location );
	}

	@Override
	protected Iterable<String> getClassNames() throws ModelPluginsException
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			if( location.isDirectory() )
			{
				Path root = location.toPath();
				try( Stream<Path> files = Files.walk( root ) )
				{
					files.forEach( f -> addClassName( names, root.relativize( f ).toString().replace( File.separatorChar, '/' ) ) );
				}
			}
			else
			{
				try( JarFile jar = new JarFile( location ) )
				{
					for( Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); )
					{
						addClassName( names, entries.nextElement().getName() );
					}
				}
			}
		}
		catch( IOException e )
		{
			throw new ModelPluginsException( "Problem reading model plugin: " + location, e );
		}
		return names;
	}

	/**
	 * Adds the class name of a path such as a/b/C.class; inner classes and other files are skipped.
	 */
	private static void addClassName( ArrayList<String> names, String path )
	{
		if( path.endsWith( CLASS_SUFFIX ) && path.indexOf( '$' ) < 0 )
		{
			names.add( path.substring( 0, path.length() - CLASS_SUFFIX.length() ).replace( '/', '.' ) );
		}
	}

	@Override
	protected synchronized ClassLoader getClassLoader() throws ModelPluginsException
	{
		if( loader == null )
		{
			try
			{
				loader = new URLClassLoader( new URL[] { location.toURI().toURL() }, Model.class.getClassLoader() );
			}
			catch( IOException e )
			{
				throw new ModelPluginsException( "Bad model plugin location: " + location, e );
			}
		}
		return loader;
	}

	/**
	 * @return the jar or folder this plug-in reads
	 */
	public File getLocation()
	{
		return location;
	}

	@Override
	public boolean equals( Object other )
	{
		return other instanceof ModelPluginByLocation
			&& ( (ModelPluginByLocation) other ).location.getAbsoluteFile().equals( location.getAbsoluteFile() );
	}

	@Override
	public int hashCode()
	{
		return location.getAbsoluteFile().hashCode();
	}
}
