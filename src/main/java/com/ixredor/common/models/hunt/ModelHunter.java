package com.ixredor.common.models.hunt;

import com.ixredor.common.config.PluginsDir;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.models.plugins.ModelPluginsInDir;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hunts a model that its environment does not hold through the other plug-ins on this machine: those in
 * the user's plug-ins folder that the environment does not already search.
 */
public class ModelHunter
{
	private static final Logger log = LoggerFactory.getLogger( ModelHunter.class );

	private String modelName;
	private ModelPluginEnvironment environment;

	public ModelHunter( String modelName, ModelPluginEnvironment environment )
	{
		this.modelName = modelName;
		this.environment = environment;
	}

	/**
	 * @return the model found, or null
	 */
	public Model hunt()
	{
		try
		{
			ArrayList<ModelPlugin> others = new ArrayList<ModelPlugin>();
			for( ModelPlugin plugin : new ModelPluginsInDir( PluginsDir.getInstance().getDir(), true ).getPlugins() )
			{
				if( !environment.getPlugins().contains( plugin ) )
				{
					others.add( plugin );
				}
			}
			return new ModelPluginEnvironment( others.toArray( new ModelPlugin[ others.size() ] ) )
				.instantiateModel( modelName, null, true, false );
		}
		catch( Exception e )
		{
			log.debug( "Hunt for model {} failed.", modelName, e );
			return null;
		}
	}
}
