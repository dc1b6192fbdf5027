package com.ixredor.common.models.plugins;

import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelInstantiationException;
import com.ixredor.common.models.ModelNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The plug-ins that models are looked up in, by name, in the order given.
 */
public class ModelPluginEnvironment
{
	private static final Logger log = LoggerFactory.getLogger( ModelPluginEnvironment.class );

	private List<ModelPlugin> plugins;

	public ModelPluginEnvironment( ModelPlugin... plugins )
	{
		this.plugins = Arrays.asList( plugins );
	}

	/**
	 * @return the plug-ins of this environment, in search order
	 */
	public List<ModelPlugin> getPlugins()
	{
		return plugins;
	}

	/**
	 * Creates the model of the given name: the given plug-in is searched first, then the plug-ins of
	 * this environment in order. The model is built with its no-argument constructor and knows its
	 * plug-in. A plug-in that cannot be read is logged and passed over.
	 * 
	 * @param modelName the model's name, the simple name of its class in any case
	 * @param first the plug-in to search first, or null
	 * @param backgroundRun whether the model runs in the background
	 * @param dynamicCompilation whether the model may be compiled at run time; models are found compiled
	 * @return the new model
	 * @throws ModelNotFoundException if no plug-in holds a model of that name
	 * @throws ModelInstantiationException if the model class cannot be instantiated
	 */
	public Model instantiateModel( String modelName, ModelPlugin first, boolean backgroundRun, boolean dynamicCompilation )
		throws ModelNotFoundException, ModelInstantiationException
	{
		List<ModelPlugin> searched = new ArrayList<ModelPlugin>();
		if( first != null )
		{
			searched.add( first );
		}
		searched.addAll( plugins );

		for( ModelPlugin plugin : searched )
		{
			Class<? extends Model> type;
			try
			{
				type = plugin.findModelClass( modelName );
			}
			catch( ModelPluginsException e )
			{
				log.warn( "Skipping a model plugin that cannot be read.", e );
				continue;
			}
			if( type != null )
			{
				Model model;
				try
				{
					model = type.getDeclaredConstructor().newInstance();
				}
				catch( ReflectiveOperationException | LinkageError e )
				{
					throw new ModelInstantiationException( "Problem instantiating model: " + type.getName(), e );
				}
				model.setPlugin( plugin );
				return model;
			}
		}
		throw new ModelNotFoundException( modelName, "Model not found: " + modelName );
	}
}
