/*
 * Splits a command line into a leading model name and the remaining argument tokens, then asks
 * Model.newInstance for that model in the given plugin environment. parseCommand must run before
 * getModel, hasArgs or getArgs, because it is the only place model and args are set, and each call
 * overwrites both.
 */
package com.ixredor.common.commands;

import com.ixredor.common.args.ArgumentParser;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelInstantiationException;
import com.ixredor.common.models.ModelNotFoundException;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;

import java.util.regex.PatternSyntaxException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelCommandParser
{
	private static final Logger log = LoggerFactory.getLogger( ModelCommandParser.class );

	private ModelPluginEnvironment environment;
	private Model model;
	private String[] args;

	public ModelCommandParser( ModelPluginEnvironment environment )
	{
		this.environment = environment;
	}

	public final void parseCommand( String command, boolean interactive ) throws ModelNotFoundException, ModelInstantiationException
	{
		parseCommand( command, null, interactive );
	}

	@SneakyThrows
	public final void parseCommand( String command, ModelPlugin plugin, boolean interactive )
		throws ModelNotFoundException, ModelInstantiationException
	{
		// Example: "ls -a foo" splits into ls, -a and foo, so the model name is ls and the text
		// "-a foo" is what gets tokenized into args below.
		String[] tokens = command.split( "\\s+" );
		String modelName = tokens[ 0 ];
		if( tokens.length > 1 )
		{
			try
			{
				// the model name is used as a regex to strip it from the command
				args = ArgumentParser.tokenizeArgStr( command.replaceFirst( modelName + "\\s*", "" ) );
			}
			catch( PatternSyntaxException e )
			{
				// A name that is not a valid regex, such as one with an unbalanced bracket, is
				// reported as an unknown model so callers handle it like any other missing model.
				throw new ModelNotFoundException( modelName, "Invalid model name: " + modelName );
			}
		}
		else
		{
			args = new String[ 0 ];
		}

		log.debug( "Getting an instance of the model: {}", modelName );
		model = Model.newInstance( environment, modelName, plugin, interactive, false );
	}

	public final Model getModel()
	{
		return model;
	}

	public final boolean hasArgs()
	{
		if( args.length > 0 )
		{
			return true;
		}
		return false;
	}

	public final String[] getArgs()
	{
		return args;
	}
}
