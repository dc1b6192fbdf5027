package com.ixredor.common.models.plugins;

import com.ixredor.common.models.Model;

import java.util.ArrayList;
import java.util.ServiceLoader;

/**
 * The models that come with the application: the Model subclasses named in the resource
 * META-INF/services/com.ixredor.common.models.Model of the given class loader.
 */
public class ModelPluginCoreModels extends ModelPlugin
{
	private ClassLoader loader;

	public ModelPluginCoreModels( ClassLoader loader )
	{
		this.loader = loader;
	}

	@Override
	protected Iterable<String> getClassNames() throws ModelPluginsException
	{
		ArrayList<String> names = new ArrayList<String>();
		try
		{
			// The providers' classes are only named here, not created.
			ServiceLoader.load( Model.class, loader ).stream().forEach( p -> names.add( p.type().getName() ) );
		}
		catch( Error e )
		{
			throw new ModelPluginsException( "Problem listing the core models.", e );
		}
		return names;
	}

	@Override
	protected ClassLoader getClassLoader()
	{
		return loader;
	}
}
