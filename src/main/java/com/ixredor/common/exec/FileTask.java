package com.ixredor.common.exec;

import com.ixredor.common.maintenance.MaintenanceException;
import com.ixredor.common.maintenance.ScheduledMaintenanceMarker;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a Solr instance's control script, {@code <solr home>/bin/<script base>}, with the
 * arguments of the subclass, through {@link CommandRunner} in the Solr home directory.
 * <p>
 * For a virtual instance the subclass also sets or clears the scheduled-maintenance marker file,
 * so the server-down monitor stays quiet while the instance is stopped on purpose.
 */
public abstract class FileTask {
	private static final Logger LOG = LoggerFactory.getLogger(FileTask.class);

	/** Script base name used when none is given. */
	public static final String DEFAULT_SCRIPT_BASE = "solr";

	/** What to do with the maintenance marker file. */
	public enum FileAction { TOUCH, DELETE }

	/** Whether the Solr instance is virtual (its stops are announced by the marker file). */
	protected final boolean virtual;
	/** Whether the marker file already existed before the last TOUCH. */
	protected boolean virtualPre = false;

	private final String scriptBase;
	private final File solrHome;
	private final boolean convertScript;
	private final long timeoutMillis;
	private FileAction lastAction = null;

	/**
	 * @param scriptBase    base-name of start/stop script name
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert the script to Unix line ends before it runs
	 * @param timeoutMillis customizable timeout (in milliseconds)
	 */
	protected FileTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript, long timeoutMillis) {
		this.scriptBase = scriptBase;
		this.virtual = virtual;
		this.solrHome = solrHome;
		this.convertScript = convertScript;
		this.timeoutMillis = timeoutMillis;
	}

	/**
	 * Without a timeout.
	 */
	protected FileTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript) {
		this(scriptBase, virtual, solrHome, convertScript, ExecuteWatchdog.INFINITE_TIMEOUT);
	}

	/**
	 * With the default script base and without a timeout.
	 */
	protected FileTask(boolean virtual, File solrHome, boolean convertScript) {
		this(DEFAULT_SCRIPT_BASE, virtual, solrHome, convertScript);
	}

	/**
	 * Runs the script with the arguments of {@link #getCommand()}; a failure to start it, a
	 * non-zero exit or a timeout throws.
	 * @throws CommandException if the script fails
	 */
	public void execute() throws CommandException {
		File script = new File(new File(solrHome, "bin"), scriptBase);
		try {
			if (convertScript) {
				String text = FileUtils.readFileToString(script, StandardCharsets.UTF_8);
				FileUtils.writeStringToFile(script, text.replace("\r\n", "\n"), StandardCharsets.UTF_8);
				script.setExecutable(true);
			}
			CommandLine commandLine = new CommandLine(script);
			commandLine.addArguments(getCommand());
			new CommandRunner(commandLine, solrHome, timeoutMillis).run();
		} catch (Exception e) {
			if (e instanceof CommandException) {
				throw (CommandException) e;
			}
			throw new CommandException("Problem running script: " + script, e);
		}
	}

	/**
	 * TOUCH creates the marker file (noting in virtualPre whether it was there already); DELETE
	 * removes it.
	 * @throws CommandException if the marker file cannot be changed
	 */
	protected final void applyFileAction(FileAction action) throws CommandException {
		try {
			ScheduledMaintenanceMarker marker = ScheduledMaintenanceMarker.getInstance();
			if (action == FileAction.TOUCH) {
				virtualPre = marker.getFile().exists();
				marker.ensureExists();
			} else {
				marker.deleteFile();
			}
		} catch (MaintenanceException e) {
			throw new CommandException("Problem applying " + action + " to the maintenance marker.", e);
		}
		lastAction = action;
	}

	/**
	 * Checks that the marker file is as the last action left it.
	 * @throws CommandException if it is not
	 */
	protected final void finishFileAction() throws CommandException {
		try {
			File marker = ScheduledMaintenanceMarker.getInstance().getFile();
			if (lastAction != null && marker.exists() != (lastAction == FileAction.TOUCH)) {
				throw new CommandException("Maintenance marker " + marker + " did not keep the " + lastAction + ".", null);
			}
			LOG.info("Maintenance marker " + lastAction + " done: " + marker);
		} catch (MaintenanceException e) {
			throw new CommandException("Problem checking the maintenance marker.", e);
		}
	}

	/**
	 * Return the command arguments.
	 * @return the command arguments
	 */
	protected abstract String[] getCommand();
}
