package com.ixredor.common.exec;

import java.io.File;

/**
 * Call to stop task.
 */
public final class StopTask extends FileTask {
	/**
	 * Constructor.
	 * @param scriptBase    base-name of start/stop script
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 * @param timeoutMillis customizable timeout (in milliseconds)
	 */
	public StopTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript, long timeoutMillis) {
		super(scriptBase, virtual, solrHome, convertScript, timeoutMillis);
	}

	/**
	 * Constructor.
	 * @param scriptBase    base-name of start/stop script
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 */
	public StopTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript) {
		super(scriptBase, virtual, solrHome, convertScript);
	}
	
	/**
	 * Constructor.
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 */
	public StopTask(boolean virtual, File solrHome, boolean convertScript) { 
		super(virtual, solrHome, convertScript);
	}

	/**
	 * Execute task.
	 * @throws CommandException if stop fails
	 */
	@Override
	public final void execute() throws CommandException {
		// check for virtual
		if (this.virtual) {
			// For virtual instances the file is touched and the action finished before the stop
			// command runs.
			this.applyFileAction(FileTask.FileAction.TOUCH);
			this.finishFileAction();
		}
			
		// super
		try { super.execute(); } catch (CommandException ex) {
			// cleanup upon failure, if necessary
			if (this.virtual && (!this.virtualPre)) 
				this.applyFileAction(FileTask.FileAction.DELETE);
			// The original exception is rethrown after the cleanup above. That cleanup deletes the
			// touched file only when virtualPre is false.
			throw ex;
		}
	}
			
	/**
	 * Return the command arguments.
	 * @return the command arguments
	 */
	@Override
	protected final String[] getCommand() { return new String[] {"stop"}; }
}
