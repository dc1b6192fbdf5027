/*
 * Base for jobs that fetch a single URL with HtmlUnit and hand the resulting page to a subclass's
 * processPage. processFiles builds the URL from the job source and parameters. It then configures
 * a WebClient (certificate handling, site credentials, proxy), fetches through PageFetchTask under
 * the job's retry policy and calls processPage. In every case it closes the client's windows and
 * broadcasts DONE. ProcessingExceptions become JobExceptions. The helper methods map URLs and
 * files to paths under the intermediate and output directories and read a filename from
 * Content-Disposition.
 */
package com.ixredor.http.job;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.DefaultCredentialsProvider;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.ProxyConfig;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.WebClientOptions;
import com.gargoylesoftware.htmlunit.WebResponse;
import com.gargoylesoftware.htmlunit.util.NameValuePair;
import com.ixredor.common.index.BuilderException;
import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.fileutils.FileUtilitiesException;
import com.ixredor.jobs.JobException;
import com.ixredor.jobs.Setting;
import com.ixredor.jobs.format.FormatException;
import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.FileProcessor;
import com.ixredor.ingest.ProcessingException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HttpJob extends FileProcessor {
	
	private static final Logger logger = LoggerFactory.getLogger(HttpJob.class);

	@Override
	@SneakyThrows
	public final boolean processFiles() {
		URL url = null;
		WebClient client = null;
		boolean processed = false;
		try {
			try {
				logger.info("Starting job.");
				try {
					url = new URL(job.getSource().getValue(job.getParameters()));
				} catch (FormatException formatException) {
					// The error reports the source text rather than the formatted value, since
					// formatting is what failed.
					throw new ProcessingException(String.format("Poorly formed URL: %s", job.getSource().getText()), formatException);
				} catch (MalformedURLException mue) {
					throw new ProcessingException(mue);
				}
				logger.info("Initializing web client.");
				client = new WebClient(BrowserVersion.INTERNET_EXPLORER_11);
				logger.info("Web client initialized.");
				// load config
				if (job.getSource().isEnabled()) {
					final WebClientOptions options = client.getOptions();
					// An enabled source makes HtmlUnit accept server certificates it cannot
					// verify.
					options.setUseInsecureSSL(true);
				}
				if (job.hasUsername()) {
					logger.info("Initializing user authentication.");
					final DefaultCredentialsProvider credentialsProvider = (DefaultCredentialsProvider) client.getCredentialsProvider();
					// Credentials are scoped to the URL's host and port. getPort is -1 when the
					// URL has no explicit port.
					credentialsProvider.addCredentials(job.getUsername(), job.getPassword(), url.getHost(), url.getPort(), null);
					logger.info("User authentication initialized.");
				}
				if (job.getProxy() != null) {
					logger.info("Configuring proxy.");
					final Setting proxy = job.getProxy();
					// The proxy host comes from the setting's name and its port from its index.
					final ProxyConfig proxyConfig = new ProxyConfig(proxy.getName(), proxy.getIndex());
					client.getOptions().setProxyConfig(proxyConfig);
					// Prefix is username
					// Suffix is password
					if (proxy.hasPrefix()) {
						final DefaultCredentialsProvider credentialsProvider = (DefaultCredentialsProvider) client.getCredentialsProvider();
						credentialsProvider.addCredentials(proxy.getPrefix(), proxy.getSuffix(), proxy.getName(), proxy.getIndex(), null);
					}
					logger.info("Proxy configured.");
				}
				final Page page;
				logger.info(String.format("Getting page at: %s", url));
				// execute runs the fetch under the job's retry policy. A null result is turned
				// into a ProcessingException below.
				page = (Page) new PageFetchTask(client, url, job.getRetryPolicy()).execute().getResult();
				if (page != null) {
					logger.info("Processing returned page.");
					processed = processPage(page, url);
					logger.info("Job complete.");
				} else {
					throw new ProcessingException(String.format("Page could not be fetched: %s", url));
				}
			} catch (ProcessingException pe) {
				throw new JobException("Problem running HTTP job.", pe);
			}
		} finally {
			if (client != null) {
				// client is still null when building the URL failed.
				client.closeAllWindows();
			}
			try {
				broadcast(ExportEvent.DONE, null);
			} catch (BuilderException builderException) {
				logger.error("Problem notifying listeners of completion.", builderException);
			}
		}
		return processed;
	}
	
	
	abstract protected boolean processPage(final Page page, final URL requestUrl) throws ProcessingException;
	
	
	@Override
	public StreamHandler saveProcessedFiles() {
		return null;
	}
	

	/**
	 * Writes text to a new file under the intermediate directory, named from the URL. It refuses
	 * to overwrite an existing file and creates missing parent directories. Every file error
	 * surfaces as a ProcessingException.
	 */
	protected final File writeRawFile(final String content, final URL url, final String suffix) throws ProcessingException {
		if (!job.hasIntermediate()) {
			throw new ProcessingException("Expected <intermediate/> in job definition to specify raw data location.");
		}
		final File file = rawFileFor(url, suffix);
		try {
			if (file.exists()) {
				throw new FileUtilitiesException(String.format("File exists and cannot be overwritten: %s", file.getAbsolutePath()));
			}
			final File parentDir = file.getParentFile();
			if (!parentDir.exists() && !parentDir.mkdirs()) {
				throw new FileUtilitiesException(String.format("Problem creating directories: %s", parentDir.getAbsolutePath()));
			}
			// The writer is closed in finally. A failed close is swallowed, so content that was
			// written still yields the file.
			FileWriter writer = null;
			try {
				writer = new FileWriter(file);
				writer.write(content);
			} catch (IOException ioException) {
				throw new FileUtilitiesException(String.format("Proble writing file: %s", file.getAbsolutePath()), ioException);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException closeException) {
						// failure to close is ignored
					}
				}
			}
			return file;
		} catch (FileUtilitiesException fileException) {
			throw new ProcessingException("Problem writing file.", fileException);
		}
	}
	
	
	private File rawFileFor(final URL url, final String suffix) throws ProcessingException {
		if (!job.hasIntermediate()) {
			throw new ProcessingException("Expected <intermediate/> in job definition to specify raw data location.");
		}
		return namedFileIn(new File(job.getIntermediate()), url, suffix);
	}
	
	
	protected final File outputFileFor(final File file, final String suffix) throws ProcessingException {
		if (!job.hasListener()) {
			throw new ProcessingException("Expected <output/> in job definition to specify output data location.");
		}
		final File outputDir = new File(getOutputPath());
		
		// strip extension because we are using a new one
		final String extension = FileUtilities.getExtension(file.getName());
		// The old extension is replaced by the suffix. For "report.pdf" with suffix ".xml", the
		// pattern "\.pdf$" yields "report.xml".
		final String expectedFilename = file.getName().replaceAll(new StringBuilder("\\.").append(extension).append("$").toString(), suffix);

		return new File(outputDir, expectedFilename);
	}
	
	
	private static File namedFileIn(final File dir, final URL url, final String suffix) {
		final File file, namedFile;
		// The name is the URL path plus "?" plus the query, passed through sanitizeFileName. With no
		// query, getQuery is null and the text ends in "?null". The suffix is then appended to the
		// resulting name.
		file = new File(dir, FileUtilities.sanitizeFileName(new StringBuilder(url.getPath()).append("?").append(url.getQuery()).toString())).toPath().normalize().toFile();
		// The suffix is appended to the last path element only after normalization, so it stays on
		// the file name itself.
		namedFile = new File(file.getParentFile(), (new StringBuilder(file.getName()).append(suffix).toString()));
		return namedFile;
	}
	

	protected static String getFilenameFromHeaders(final Page page) {
		String fileNameFromHeader = null;
		// The whole header value must match: the value attachment;filename="data.csv" yields
		// data.csv, while a space after the semicolon or an unquoted name gives no match. Matching
		// ignores case, and the first matching header wins.
		final Pattern attachmentPattern = Pattern.compile("(?i)attachment;filename=\"([^\"]+)\"");
		final WebResponse resp = page.getWebResponse();
		if (resp != null) {
			final List<NameValuePair> respHeaders = resp.getResponseHeaders();
			for (final NameValuePair nvp : respHeaders) {
				if (nvp.getName().equalsIgnoreCase("content-disposition")) {
					final Matcher matcher = attachmentPattern.matcher(nvp.getValue());
					if (matcher.matches()) {
						fileNameFromHeader = matcher.group(1);
						break;
					}
				}
			}
		}
		return fileNameFromHeader;
	}

}
