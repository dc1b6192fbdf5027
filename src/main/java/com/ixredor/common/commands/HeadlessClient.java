package com.ixredor.common.commands;

import com.ixredor.common.BaseApplication;
import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.config.MetricsDir;
import com.ixredor.common.config.PluginsDir;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.models.Model;
import com.ixredor.common.models.ModelCallerSearchAdapter;
import com.ixredor.common.models.Result;
import com.ixredor.common.models.plugins.ModelPlugin;
import com.ixredor.common.models.plugins.ModelPluginCoreModels;
import com.ixredor.common.models.plugins.ModelPluginEnvironment;
import com.ixredor.common.models.plugins.ModelPluginsInDir;
import com.ixredor.common.proxy.ProxyManager;
import com.ixredor.common.sets.export.MetricsSetCsvExporter;
import com.ixredor.common.sets.export.MetricsSetXmlExporter;
import com.ixredor.common.solr.ServerLister;
import com.ixredor.common.solr.ServerRegistry;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.eclipse.equinox.app.IApplicationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The headless client: an Equinox application that runs a model command or a search without any
 * workbench, and writes the result to a file.
 * <p>
 * {@code (-model "<name> <args>" | -search <terms> [-max N]) [-outputfile F]}. It reads servers.xml and
 * proxy-server.xml from the metrics folder (~/.metrics) and the models of the plug-ins folder, runs
 * the model with a caller that opens no dialog, and writes the result set to the output file (XML for
 * a file ending in .xml, CSV otherwise) or, for a textual result, its text. It returns EXIT_OK, or 1
 * when the run fails.
 * </p>
 */
public class HeadlessClient extends BaseApplication
{
	private static final Logger log = LoggerFactory.getLogger( HeadlessClient.class );

	/** The exit code of a failed run. */
	public static final Integer EXIT_FAILED = Integer.valueOf( 1 );

	/**
	 * A caller that opens no dialog: it records the first exception broadcast to it.
	 */
	private static final class Caller extends ModelCallerSearchAdapter
	{
		private Throwable exception;
		private final ArrayList<String> history = new ArrayList<String>();

		@Override
		public void broadcast( AlertType alertType, Object data )
		{
			if( alertType == AlertType.EXCEPTION && exception == null && data instanceof Throwable )
			{
				exception = (Throwable) data;
			}
		}

		@Override
		public void broadcast( AlertType alertType, Object data, boolean blocking )
		{
			broadcast( alertType, data );
		}

		@Override
		public ArrayList<String> getCommandHistory()
		{
			return history;
		}

		@Override
		public ServerLister getEditableServerProvider()
		{
			return new ServerLister();
		}

		@Override
		public void addCommandToHistory( String command )
		{
			history.add( command );
		}

		@Override
		public AuthEntry getCredsProvider()
		{
			return null;
		}
	}

	@Override
	public Object start( IApplicationContext context )
	{
		return run( (String[]) context.getArguments().get( IApplicationContext.APPLICATION_ARGS ) );
	}

	@Override
	public void stop()
	{
		// a run ends by itself
	}

	/**
	 * Runs the client with its command-line arguments.
	 * 
	 * @return EXIT_OK, or EXIT_FAILED when the arguments are wrong or the run fails
	 */
	public Integer run( String[] args )
	{
		String model = null;
		String search = null;
		String max = "-1";
		String output = null;
		for( int i = 0; i + 1 < args.length; i++ )
		{
			if( args[ i ].equals( "-model" ) )
			{
				model = args[ ++i ];
			}
			else if( args[ i ].equals( "-search" ) )
			{
				search = args[ ++i ];
			}
			else if( args[ i ].equals( "-max" ) )
			{
				max = args[ ++i ];
			}
			else if( args[ i ].equals( "-outputfile" ) )
			{
				output = args[ ++i ];
			}
		}
		if( model == null && search == null )
		{
			log.error( "Usage: (-model \"<name> <args>\" | -search <terms> [-max N]) [-outputfile F]" );
			return EXIT_FAILED;
		}

		try
		{
			// the search runs as ModelSearchTask runs it, without asking
			String command = model != null ? model
				: "search -terms \"" + StringEscapeUtils.escapeJava( search ) + "\" -maxitems " + Long.parseLong( max );
			Result result = runCommand( command );
			if( output != null )
			{
				write( result, new File( output ) );
			}
			return EXIT_OK;
		}
		catch( Throwable e )
		{
			log.error( "The headless client failed.", e );
			return EXIT_FAILED;
		}
	}

	/**
	 * Sets up the metrics folder, the servers and the proxy, then runs the model command.
	 */
	private Result runCommand( String command ) throws Throwable
	{
		File metricsDir = MetricsDir.getInstance().getDir();
		File servers = new File( metricsDir, "servers.xml" );
		if( servers.exists() )
		{
			ServerRegistry.getInstance().loadConfigFile( servers );
		}
		File proxy = new File( metricsDir, "proxy-server.xml" );
		if( proxy.exists() )
		{
			ProxyManager.getInstance().loadConfig( proxy );
		}

		List<ModelPlugin> plugins = new ArrayList<ModelPlugin>();
		plugins.add( new ModelPluginCoreModels( getClass().getClassLoader() ) );
		plugins.addAll( new ModelPluginsInDir( PluginsDir.getInstance().getDir(), true ).getPlugins() );
		ModelCommandParser parser = new ModelCommandParser( new ModelPluginEnvironment( plugins.toArray( new ModelPlugin[ plugins.size() ] ) ) );
		parser.parseCommand( command, false );

		Model model = parser.getModel();
		Caller caller = new Caller();
		model.setNotation( command );
		model.run( caller, caller.getCredsProvider(), caller.getEditableServerProvider(), null, parser.getArgs() );
		model.finish();
		if( caller.exception != null )
		{
			throw caller.exception;
		}
		return model.getResult();
	}

	/**
	 * Writes the result set (XML or CSV by the file's extension), or the result's text.
	 */
	private static void write( Result result, File file ) throws Exception
	{
		if( result.getSet() == null )
		{
			Files.writeString( file.toPath(), result.getDisplayText() == null ? "" : result.getDisplayText(), StandardCharsets.UTF_8 );
		}
		else if( file.getName().toLowerCase().endsWith( ".xml" ) )
		{
			try( Writer writer = new FileWriter( file, StandardCharsets.UTF_8 ) )
			{
				new MetricsSetXmlExporter( result.getSet(), writer ).export();
			}
		}
		else
		{
			new MetricsSetCsvExporter( result.getSet(), file ).export();
		}
	}
}
