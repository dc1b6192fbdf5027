/*
 * Implements StreamHandler by ignoring the stream, directory and job, and always returning zero.
 */
package com.ixredor.export;

import com.ixredor.jobs.JobRunner;

import java.io.File;
import java.io.InputStream;

public final class NullStreamHandler implements StreamHandler {

	@Override
	public final int process(String path, InputStream data, File tempdir,
			JobRunner job, int i) {

		return 0;
	}

}
