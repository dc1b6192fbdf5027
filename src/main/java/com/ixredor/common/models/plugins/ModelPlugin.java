package com.ixredor.common.models.plugins;

import com.ixredor.common.models.Model;

import java.lang.reflect.Modifier;

/**
 * A source of models. A model is found by its name, the simple name of its class, in any case.
 */
public abstract class ModelPlugin
{
	/**
	 * Lists the names (binary class names) of the classes this plug-in holds.
	 * 
	 * @throws ModelPluginsException if the plug-in cannot be read
	 */
	protected abstract Iterable<String> getClassNames() throws ModelPluginsException;

	/**
	 * @return the class loader that loads this plug-in's classes
	 */
	protected abstract ClassLoader getClassLoader() throws ModelPluginsException;

	/**
	 * Finds the model class named by the given model name: a concrete subclass of {@link Model} whose
	 * simple name equals the name, ignoring case.
	 * 
	 * @param modelName the model name
	 * @return the model class, or null when this plug-in holds none of that name
	 * @throws ModelPluginsException if the plug-in cannot be read or the class cannot be loaded
	 */
	public Class<? extends Model> findModelClass( String modelName ) throws ModelPluginsException
	{
		for( String className : getClassNames() )
		{
			String simpleName = className.substring( className.lastIndexOf( '.' ) + 1 );
			if( simpleName.equalsIgnoreCase( modelName ) )
			{
				Class<?> type;
				try
				{
					type = Class.forName( className, false, getClassLoader() );
				}
				catch( ClassNotFoundException | LinkageError e )
				{
					throw new ModelPluginsException( "Problem loading class: " + className, e );
				}
				if( Model.class.isAssignableFrom( type ) && !Modifier.isAbstract( type.getModifiers() ) )
				{
					return type.asSubclass( Model.class );
				}
			}
		}
		return null;
	}
}
