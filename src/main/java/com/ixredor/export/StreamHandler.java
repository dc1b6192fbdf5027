package com.ixredor.export;

import com.ixredor.jobs.JobRunner;

import java.io.File;
import java.io.InputStream;

/*
 * Handles input streams of data for a job.
 */
public interface StreamHandler {

	/**
	 * Takes an input stream and processes it for a job.
	 * 
	 * @param report
	 *            A name for the data coming from this stream.
	 * @param data
	 *            Data stream to process.
	 * @param tempdir
	 * 			  Temporary directory that the handler can use to write files.
	 * @param job
	 *            A job to build items for.
	 * @param itemcount
	 *            Number of items in the job so far.
	 */
	public int process(String report, InputStream data, File tempdir,
			JobRunner job, int itemcount);

}
