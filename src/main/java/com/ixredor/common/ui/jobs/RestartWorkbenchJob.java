/*
 * Restarts the workbench from the UI thread, optionally asking the Eclipse launcher to relaunch
 * with -clean. Without clean it just calls the workbench restart. With clean it marks the shared
 * BaseApplication for relaunch and builds a launcher command from the eclipse.vm, eclipse.vmargs
 * and eclipse.commands system properties. It stores that command and the relaunch exit code in
 * eclipse.exitdata and eclipse.exitcode before restarting. If eclipse.vm is unset, it drops the
 * relaunch flag and does a plain restart.
 */
package com.ixredor.common.ui.jobs;

import com.ixredor.common.BaseApplication;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RestartWorkbenchJob extends UIJob
{

	private static final Logger logger = LoggerFactory.getLogger( RestartWorkbenchJob.class );
	
	private static final String VM_PROPERTY = "eclipse.vm";
	private static final String VMARGS_PROPERTY = "eclipse.vmargs";
	private static final String COMMANDS_PROPERTY = "eclipse.commands";
	private static final String EXITCODE_PROPERTY = "eclipse.exitcode";
	private static final String EXITDATA_PROPERTY = "eclipse.exitdata";
	private static final String CLEAN_FLAG = "-clean";
	private static final String VMARGS_FLAG = "-vmargs";
	
	private static final String NEWLINE = "\n";
	
	private boolean clean = false;
	/**
	 * Receives the relaunch flag; the clean path dereferences it, so it must be set whenever clean
	 * is true.
	 */
	private BaseApplication restartState = null;
	
	public RestartWorkbenchJob ( String name, boolean clean, BaseApplication restartState )
	{
		super ( name );		
		this.clean = clean;
		this.restartState = restartState;
	}
	
	public RestartWorkbenchJob ( String name )
	{
		this( name, false, null );
	}
	
	public IStatus runInUIThread( IProgressMonitor monitor )
	{
		logger.info( "Restarting workbench" + ( clean ? " with clean." : "." ) );
		
		if ( clean )
		{
			restartState.relaunch = true;
			String restartLine = buildRestartCommand();
			// A null command means eclipse.vm was unset, so no relaunch line can be built and the
			// flag is reset before a plain restart.
			if ( restartLine == null )
			{
				restartState.relaunch = false;
				restartWorkbench();
			}
			else
			{
				logger.debug( "cmd line to restart with: " + restartLine );
				
				System.setProperty( RestartWorkbenchJob.EXITCODE_PROPERTY, Integer.toString( IApplication.EXIT_RELAUNCH ) );
				System.setProperty( RestartWorkbenchJob.EXITDATA_PROPERTY, restartLine );
				
				restartWorkbench(); 
			}
		}
		else 
		{
			restartWorkbench();
		}
		
		return Status.OK_STATUS;
	}
	
	private static String buildRestartCommand()
	{
		String vm = System.getProperty( VM_PROPERTY );
		if ( vm == null ) return null;
		
		String vmargs = System.getProperty( VMARGS_PROPERTY ); // may be null
		String commands = System.getProperty( COMMANDS_PROPERTY ); // may be null

		StringBuilder restartLine = new StringBuilder();
		restartLine.append( vm );
		restartLine.append( NEWLINE );
		if ( vmargs != null )
			restartLine.append( vmargs );
		if ( commands != null )
			restartLine.append( commands );
		// add '-clean' to clean caches.
		if ( commands == null || ( commands != null && !commands.contains( CLEAN_FLAG ) ) )
		{
			restartLine.append( CLEAN_FLAG );
			restartLine.append( NEWLINE );
		}
		// vm args
		if ( vmargs != null )
		{
			restartLine.append( VMARGS_FLAG );
			restartLine.append( NEWLINE );
			restartLine.append( vmargs );
		}
		
		return restartLine.toString();
	}
	
	private void prepareRestart()
	{
		restartState.relaunch = true;
		String restartLine = buildRestartCommand();
		if ( restartLine == null )
		{
			restartState.relaunch = false;
			restartWorkbench();
		}
		else
		{
			logger.debug( "cmd line to restart with: " + restartLine );
			
			System.setProperty( RestartWorkbenchJob.EXITCODE_PROPERTY, Integer.toString( IApplication.EXIT_RELAUNCH ) );
			System.setProperty( RestartWorkbenchJob.EXITDATA_PROPERTY, restartLine );
			restartWorkbench(); 
		}
	}
	
	private static void restartWorkbench()
	{
		PlatformUI.getWorkbench().restart();
	}
}
