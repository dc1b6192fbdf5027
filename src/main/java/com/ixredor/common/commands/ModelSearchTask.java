/*
 * Runs one user query either as a model command or as a search, and reports progress and output to
 * the caller through broadcast alerts. execute picks the route: queries that Model.isSolrQuery
 * accepts go straight to search, while others are first parsed as a model command and fall back to
 * a confirmed search when no such model exists. runCommand parses the text with
 * ModelCommandParser, runs the model into the shared Result, then broadcasts display settings,
 * description, history and the result in a fixed order.
 */
package com.ixredor.common.commands;

import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.models.IModelCaller;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelNotFoundException;
import com.ixredor.common.models.ModelRunCanceledException;
import com.ixredor.common.models.Result;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.solr.ServerLister;

import lombok.SneakyThrows;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelSearchTask
{
	private static final Logger log = LoggerFactory.getLogger( ModelSearchTask.class );

	/**
	 * Model name that runSearch places at the head of every generated search command.
	 */
	private static String searchKeyword = "search";

	private String query;
	private long maxItems;
	private Result result;
	private IModelCaller caller;
	private ModelPluginEnvironment environment;
	private boolean interactive;

	public ModelSearchTask( String query, long maxItems, Result result, IModelCaller caller, ModelPluginEnvironment environment, boolean interactive )
	{
		this.query = query;
		this.maxItems = maxItems;
		this.result = result;
		this.caller = caller;
		this.environment = environment;
		this.interactive = interactive;
	}

	public ModelSearchTask( String query, long maxItems, Result result, IModelCaller caller, ModelPluginEnvironment environment )
	{
		this( query, maxItems, result, caller, environment, true );
	}

	/**
	 * maxItems defaults to -1 and interactive to true; maxItems is copied unchanged into the
	 * -maxitems option of any generated search.
	 */
	public ModelSearchTask( String query, Result result, IModelCaller caller, ModelPluginEnvironment environment )
	{
		this( query, -1, result, caller, environment );
	}

	public void execute()
	{
		// Sent before any routing, so the caller sees the operation start even when it ends in an
		// exception.
		caller.broadcast( AlertType.OPERATION_INITIATED, caller.getCommandHistory() );

		if( Model.isSolrQuery( query ) )
		{
			try
			{
				runSearch( false );
				return;
			}
			catch( ModelNotFoundException e )
			{
				caller.broadcast( AlertType.EXCEPTION, e );
				return;
			}
		}

		try
		{
			runCommand( this.query, this.result, this.interactive );
			return;
		}
		catch( ModelNotFoundException e )
		{
			try
			{
				// Only a missing model triggers this fallback, because other parse or run failures
				// are broadcast inside runCommand and never reach here. The fallback search
				// carries -confirm, unlike a direct search query.
				runSearch( true );
				return;
			}
			catch( ModelNotFoundException ex )
			{
				caller.broadcast( AlertType.EXCEPTION, ex );
				return;
			}
		}
	}

	/**
	 * Builds and runs a search model command, always non-interactive. Example: query foo "bar"
	 * with maxItems 50 becomes search -terms "foo \"bar\"" -maxitems 50, since escapeJava escapes
	 * the inner quotes and keeps the query one quoted value.
	 */
	private void runSearch( boolean confirm ) throws ModelNotFoundException
	{
		StringBuilder cmd;
		( cmd = new StringBuilder() ).append( searchKeyword ).append( " -terms \"" ).append( StringEscapeUtils.escapeJava( this.query ) ).append( "\" -maxitems " ).append( this.maxItems );
		if( confirm )
		{
			cmd.append( " -confirm" );
		}
		runCommand( cmd.toString(), this.result, false );
	}

	@SneakyThrows
	private void runCommand( String command, Result result, boolean interactive ) throws ModelNotFoundException
	{
		// parse command and instantiate model
		log.debug( "Parsing model command and instantiating model: {}", command );

		ModelCommandParser parser = new ModelCommandParser( environment );
		try
		{
			parser.parseCommand( command, null, interactive );
		}
		catch( ModelNotFoundException e )
		{
			// Rethrown so execute can fall back to a search; every other failure ends the
			// operation here with an EXCEPTION alert.
			throw e;
		}
		catch( Throwable e )
		{
			caller.broadcast( AlertType.EXCEPTION, e );
			return;
		}

		// No model found but no errors were encountered either.
		if( parser.getModel() == null )
		{
			return;
		}

		Model model = parser.getModel();
		String[] args = parser.getArgs();

		log.debug( "Executing model: {}", command );

		final AuthEntry credsProvider = this.caller.getCredsProvider();
		final ServerLister editableServerProvider = this.caller.getEditableServerProvider();

		try
		{
			// From here on, any failure, including a ModelNotFoundException raised by the run
			// itself, becomes an alert instead of propagating, so execute's search fallback covers
			// only failures at parse time.
			model.setNotation( command );
			model.run( this.caller, credsProvider, editableServerProvider, result, args );
			model.finish();

			// load the model output into the display
			final Result modelResult = model.getResult();
			this.caller.broadcast( AlertType.SET_DISPLAY_TYPE, modelResult.getDisplayType() );
			this.caller.broadcast( AlertType.SET_DISPLAY_EDITABLE_STATE, modelResult.isDisplayEditable() );
			this.caller.broadcast( AlertType.SET_MARKUP_STYLE, modelResult.getMarkupStyle() );
			// RESET_DISPLAY is sent after the display type, editable state and markup style, and
			// before the new result.
			this.caller.broadcast( AlertType.RESET_DISPLAY, null );

			final String annotatedTitle = model.getAnnotatedTitle();
			if( null != annotatedTitle )
			{
				// The annotated title overwrites the result description before NEW_RESULT is sent,
				// so listeners get the result with the title already set.
				model.getResult().setDescription( annotatedTitle );
				this.caller.broadcast( AlertType.NEW_DESCRIPTION, annotatedTitle );
			}

			// add the model command to the history, and refresh the command history
			this.caller.addCommandToHistory( model.getCommand() );
			// History is updated first so this broadcast carries a list that includes the command
			// just run.
			this.caller.broadcast( AlertType.OPERATION_SUCCESSFUL, this.caller.getCommandHistory() );
			this.caller.broadcast( AlertType.NEW_RESULT, modelResult );

			// if necessary, activate automatic refresh, and enable the action
			this.caller.broadcast( AlertType.SET_AUTOMATIC_REFRESH, modelResult.hasAutomaticRefresh() );
			if( modelResult.hasAction() )
			{
				this.caller.broadcast( AlertType.ENABLE_ACTION, modelResult.getActionCommand() );
			}
			else
			{
				this.caller.broadcast( AlertType.DISABLE_ACTION, null );
			}
		}
		catch( ModelRunCanceledException e )
		{
			this.caller.broadcast( AlertType.OPERATION_CANCELED, null );
		}
		catch( Throwable e )
		{
			this.caller.broadcast( AlertType.EXCEPTION, e );
		}
	}

	/**
	 * Same run-and-broadcast sequence as the second half of runCommand, for a model the caller has
	 * already instantiated; the alert order here should match runCommand's.
	 */
	private void runModel( String command, Model model, String[] args, Result result )
	{
		log.debug( "Executing model: {}", command );

		final AuthEntry credsProvider = this.caller.getCredsProvider();
		final ServerLister editableServerProvider = this.caller.getEditableServerProvider();

		try
		{
			model.setNotation( command );
			model.run( this.caller, credsProvider, editableServerProvider, result, args );
			model.finish();

			// load the model output into the display
			final Result modelResult = model.getResult();
			this.caller.broadcast( AlertType.SET_DISPLAY_TYPE, modelResult.getDisplayType() );
			this.caller.broadcast( AlertType.SET_DISPLAY_EDITABLE_STATE, modelResult.isDisplayEditable() );
			this.caller.broadcast( AlertType.SET_MARKUP_STYLE, modelResult.getMarkupStyle() );
			this.caller.broadcast( AlertType.RESET_DISPLAY, null );

			final String annotatedTitle = model.getAnnotatedTitle();
			if( null != annotatedTitle )
			{
				model.getResult().setDescription( annotatedTitle );
				this.caller.broadcast( AlertType.NEW_DESCRIPTION, annotatedTitle );
			}

			// add the model command to the history, and refresh the command history
			this.caller.addCommandToHistory( model.getCommand() );
			this.caller.broadcast( AlertType.OPERATION_SUCCESSFUL, this.caller.getCommandHistory() );
			this.caller.broadcast( AlertType.NEW_RESULT, modelResult );

			// if necessary, activate automatic refresh, and enable the action
			this.caller.broadcast( AlertType.SET_AUTOMATIC_REFRESH, modelResult.hasAutomaticRefresh() );
			if( modelResult.hasAction() )
			{
				this.caller.broadcast( AlertType.ENABLE_ACTION, modelResult.getActionCommand() );
			}
			else
			{
				this.caller.broadcast( AlertType.DISABLE_ACTION, null );
			}
		}
		catch( ModelRunCanceledException e )
		{
			this.caller.broadcast( AlertType.OPERATION_CANCELED, null );
		}
		catch( Throwable e )
		{
			this.caller.broadcast( AlertType.EXCEPTION, e );
		}
	}

}
