/*
 * Runs one external command line through Apache Commons Exec in a given working directory, with a
 * watchdog that kills it once the timeout passes, and sends its standard output and error to two
 * loggers at INFO and ERROR level. Any failure from the executor is wrapped in CommandException,
 * which @SneakyThrows lets escape run() without a throws clause.
 */
package com.ixredor.common.exec;

import com.ixredor.common.logging.LogOutputStream;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.commons.exec.CommandLine;
import org.apache.commons.exec.DefaultExecutor;
import org.apache.commons.exec.ExecuteWatchdog;
import org.apache.commons.exec.Executor;
import org.apache.commons.exec.PumpStreamHandler;
import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommandRunner {
    private static final Logger LOG = LoggerFactory.getLogger(CommandRunner.class);

    private CommandLine commandLine;
    private File workingDirectory;
    private long timeoutMillis;
    
    public CommandRunner(CommandLine commandLine, File workingDirectory, long timeoutMillis) {
    	this.commandLine = commandLine;
    	this.workingDirectory = workingDirectory;
    	this.timeoutMillis = timeoutMillis;
    }
    
    public CommandRunner(CommandLine commandLine, File workingDirectory) {
    	// INFINITE_TIMEOUT makes the watchdog never kill the process, so this form waits as long
    	// as the command runs.
    	this(commandLine, workingDirectory, ExecuteWatchdog.INFINITE_TIMEOUT);
    }
    
    @SneakyThrows
    public final void run() {
	    LogOutputStream stdOutStream =
	        new LogOutputStream(LoggerFactory.getLogger("ExecShell"), Level.INFO);
	    LogOutputStream stdErrStream =
	        new LogOutputStream(LoggerFactory.getLogger("ExecShellError"), Level.ERROR);
	
	    LOG.info("Running command: " + this.commandLine);
	
	    Executor executor = new DefaultExecutor();
	    executor.setWorkingDirectory(this.workingDirectory);
	    executor.setStreamHandler(new PumpStreamHandler(stdOutStream,
	                                                    stdErrStream));
	    executor.setWatchdog(new ExecuteWatchdog(this.timeoutMillis));
	    try {
	        // DefaultExecutor treats a nonzero exit value as failure, so a command killed on
	        // timeout also ends up in the catch below.
	        executor.execute(this.commandLine);
	    } catch (Exception e) {
	        throw new CommandException("Problem running shell command.", e);
	    } finally {
	        // Both streams are closed on success and on failure; a failing close is ignored so it
	        // cannot replace the CommandException being thrown.
	        try { stdOutStream.close(); } catch (IOException e) { /* ignore */ }
	        try { stdErrStream.close(); } catch (IOException e) { /* ignore */ }
	    }
	
    }
}
