package com.ixredor.common.exec;

import java.io.File;

/**
 * Call to start task.
 */
public final class StartTask extends FileTask {
	/**
	 * Constructor.
	 * @param scriptBase    base-name of start/stop script name
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 * @param timeoutMillis customizable timeout (in milliseconds)
	 */
	public StartTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript, long timeoutMillis) {
		super(scriptBase, virtual, solrHome, convertScript, timeoutMillis);
	}
	
	/**
	 * Constructor.
	 * @param scriptBase    base-name of start/stop script name
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 */
	public StartTask(String scriptBase, boolean virtual, File solrHome, boolean convertScript) {
		super(scriptBase, virtual, solrHome, convertScript);
	}

	/**
	 * Constructor.
	 * @param virtual       is the solr instance virtual?
	 * @param solrHome      solr home directory
	 * @param convertScript convert-script flag
	 */
	public StartTask(boolean virtual, File solrHome, boolean convertScript) { 
		super(virtual, solrHome, convertScript);
	}

	/**
	 * Execute task.
	 * @throws CommandException if the task fails
	 */
	@Override
	public final void execute() throws CommandException {
		// super
		super.execute(); 
		
		// delete the file for virtual instances
		if (this.virtual) {
			// The delete runs only after the start command has succeeded. A failed start throws
			// before this point and leaves the file in place for virtual instances.
			this.applyFileAction(FileTask.FileAction.DELETE);
			super.finishFileAction();
		}
	}
	
	/**
	 * Return the command arguments.
	 * @return the command arguments
	 */
	@Override
	protected final String[] getCommand() { return new String[] {"start"}; }

}
