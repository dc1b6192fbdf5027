/*
 * Downloads the body of a fetched HTTP response into the job's output directory and then passes
 * the saved file to convert. HttpJob.processFiles calls processPage, which calls saveDownload.
 * saveDownload logs the response headers at debug level and streams the body into writeStream.
 * writeStream names the file from the Content-Disposition header and decides whether to write it
 * and whether conversion is still needed, returning null to skip. A JobException from convert is
 * rethrown as a ProcessingException that names the file's path.
 */
package com.ixredor.http.job;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.util.NameValuePair;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.jobs.JobException;
import com.ixredor.jobs.OutputLocation;
import com.ixredor.ingest.ProcessingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DownloadJob extends HttpJob {
	
	private static final Logger logger = LoggerFactory.getLogger(DownloadJob.class);
	
	
	@Override
	protected final boolean processPage(final Page page, final URL requestUrl) throws ProcessingException {
		// Stays false when saveDownload returns null, meaning there is nothing to convert.
		boolean sw = false;
		final File downloadedFile = saveDownload(page);
		if (downloadedFile != null) {
			try {
				sw = convert(downloadedFile);
			} catch (JobException jobException) {
				final String message = String.format("Problem processing downloaded file: %s", downloadedFile.getAbsolutePath());
				throw new ProcessingException(message, jobException);
			}
		}
		return sw;
	}

	
	/**
	 * Lets the checked ProcessingException escape without a throws clause.
	 */
	@SneakyThrows
	protected File saveDownload(final Page page) {
		if (logger.isDebugEnabled()) {
			logger.debug("Headers from download page:");
			final List<NameValuePair> respHeaders = page.getWebResponse().getResponseHeaders();
			for (final NameValuePair nvp : respHeaders) {
				logger.debug(String.format("%s: %s", nvp.getName(), nvp.getValue()));
			}
		}
		final File result;
		try {
			final WebResponse resp = page.getWebResponse();
			if (resp != null) {
				// try-with-resources closes the content stream even if writeStream throws.
				try (final InputStream is = resp.getContentAsStream()) {
					result = writeStream(page, is);
				}
			} else {
				throw new ProcessingException("Expected web response but got none.");
			}
		} catch (IOException ioException) {
			throw new ProcessingException("Problem writing file.", ioException);
		}
		return result;
	}
	
	
	// Returns null when the file should not be processed further.
	private File writeStream(final Page page, final InputStream in) throws ProcessingException, IOException {
		boolean writeFile = true;
		boolean performConversion = true;
		// An output location is mandatory; without one the method throws rather than returning
		// null.
		if (job.hasListener()) {
			final OutputLocation outputLocation = job.getListener();
			final File outDir = new File(outputLocation.getPath());
			if (!outDir.exists()) {
				outDir.mkdirs();
			}
			// figure out file name:
			final String fileName = getFilenameFromHeaders(page);
			if (fileName != null) {
				// Both paths are normalized before comparing. With base /out, a header name
				// "../x.pdf" resolves to /x.pdf and fails startsWith. A name "." resolves to /out
				// itself and is caught by equals.
				final Path basePath = Paths.get(outDir.getAbsolutePath()).normalize();
				final Path filePath = basePath.resolve(fileName).normalize();
				if (!filePath.startsWith(basePath) || filePath.equals(basePath)) {
					throw new ProcessingException(String.format("Filename from response http headers is outside the output path: %s", fileName));
				}
				final File file = filePath.toFile();
				if (file.exists() || FileUtilities.existsInAnyFormat(file)) {
					if (job.isOverwrite()) {
						// The file is deleted first because Files.copy without options fails when
						// the target already exists.
						file.delete();
					} else {
						writeFile = false;
						final String errorMessage = String.format("Skipping %s, file exists and overwrite is set to false.", file.getAbsolutePath());
						if (job.isVerboseLogging()) {
							logger.info(errorMessage);
						} else {
							logger.debug(errorMessage);
						}
						// Skipping the write does not skip conversion: the existing download is
						// still returned unless its XML output is already present.
						final File xmlFile = getXmlOutputFileInSameDir(file);
						if (xmlFile.exists() || FileUtilities.existsInAnyFormat(xmlFile)) {
							performConversion = false;
						}
					}
				}

				if (writeFile) {
					logger.debug(String.format("Writing to: %s", filePath.toString()));
					// When writeFile is false the stream is left unread and closed by the caller.
					Files.copy(in, filePath);
				}

				if (!performConversion) {
					logger.debug(String.format("Not processing: %s", filePath.toString()));
					return null;
				}
				return file;
			} else if (job.getSource().isRequired()) {
				throw new ProcessingException("Could not parse filename from response http headers.");
			}
		} else {
			throw new ProcessingException("Job is missing output path.");
		}
		return null;
	}
	
	
}
