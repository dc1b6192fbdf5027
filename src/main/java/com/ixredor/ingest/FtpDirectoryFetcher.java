package com.ixredor.ingest;

import com.ixredor.common.fileutils.FileUtilities;
import com.ixredor.common.ftp.FtpException;
import com.ixredor.common.ftp.FtpSession;
import com.ixredor.jobs.OutputLocation;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Superclass to act as a template/traversal for fetching files from an FTP
 * directory without parsing.
 */
public abstract class FtpDirectoryFetcher extends FileProcessor {
	/** The log. */
	private static final Logger log = LoggerFactory.getLogger(FtpDirectoryFetcher.class);

	/** The ftp client. */
	protected FtpSession ftpClient;

	/** The path stack. */
	private ArrayList<String> pathStack;

	/** The retrieved files. */
	ArrayList<File> retrievedFiles;

	/**
	 * Changes to the job's working directory if one is set, then enumerates
	 * the remote directory and collects the files to process.
	 */
	protected final void clearProcessedFiles() throws ProcessingException, IOException {
		// Holds the remote subdirectory names descended into, reset on each run.
		pathStack = new ArrayList<String>();
		if (job.hasQueue()) {
			String cwd = job.getQueue();
			log.debug("Changing working directory: " + cwd);
			try {
				ftpClient.changeDirectory(cwd, job.getRetryPolicy());
			} catch (FtpException e) {
				throw new ProcessingException("Problem changing directories.", e);
			}
		}
		log.debug("Retrieving file list.");
		retrievedFiles = new ArrayList<File>();
		try {
			// A null path lists the current remote directory.
			collectFiles(ftpClient.listFiles(null, job.getRetryPolicy()));
		} catch (FtpException e) {
			throw new ProcessingException("Problem retrieving file set.", e);
		}
	}

	/**
	 * Whether a remote name denotes exactly one local path component.
	 */
	private static boolean isSingleName(String name) {
		// Rejects null, empty, "." and "..", and any name with a separator. For example, "a/b" has
		// getName() "b", so it fails the check.
		return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
				&& name.equals(new File(name).getName());
	}

	/**
	 * Iterate the response set, and accept those that should be downloaded.
	 * 
	 * @param inFiles
	 *            Response set from a listFiles call.
	 */
	private void collectFiles(FTPFile[] inFiles) throws ProcessingException {
		for (FTPFile file : inFiles) {
			String inFileName = file.getName();
			// Recurses only into directories whose name has no leading dot and is a single name.
			if (job.isRecursive() && file.isDirectory() && !file.getName().startsWith(".")
					&& isSingleName(file.getName())) {
				try {
					ftpClient.changeDirectory(file.getName(), job.getRetryPolicy());
					pathStack.add(file.getName());
					collectFiles(ftpClient.listFiles(null, job.getRetryPolicy()));
					// Returning to the parent lets the next sibling name resolve in the same
					// directory. On an FtpException the method throws instead, so the pop below is
					// not reached.
					ftpClient.changeToParentDirectory(job.getRetryPolicy());
				} catch (FtpException e) {
					throw new ProcessingException("Problem retrieving files.", e);
				}
				pathStack.remove(pathStack.size() - 1);
			} else {
				if (fileMatchesJobCriteria(inFileName)) {
					try {
						log.debug("Inbound FTP: retrieving {}.", inFileName);
						StringBuilder outPath = new StringBuilder();
						outPath.append(getOutputPath());
						// HIERARCHICAL mirrors the remote subdirectories locally. Otherwise all
						// files land in one directory, and equal names from different
						// subdirectories map to one local file.
						if (this.job.getListener() != null
								&& this.job.getListener().getLayout() == OutputLocation.Layout.HIERARCHICAL) {
							for (String path : pathStack) {
								outPath.append(File.separator);
								outPath.append(path);
							}
						}
						File localPath = new File(outPath.toString());
						localPath.mkdirs();
						File outFile = new File(localPath, inFileName);
						// The file must resolve directly inside localPath, so names such as "../x"
						// are skipped.
						if (!isSingleName(inFileName)
								|| !localPath.getCanonicalFile().equals(outFile.getCanonicalFile().getParentFile())) {
							log.warn("Skipping {}, name does not resolve inside {}.", inFileName,
									localPath.getAbsolutePath());
							continue;
						}
						boolean pullFile = true;
						if (outFile.exists() || FileUtilities.existsInAnyFormat(outFile)) {
							if (!job.isOverwrite()) {
								pullFile = false;
							} else if (job.getTimestampRule().isEnabled()
									&& file.getTimestamp().getTimeInMillis() <= outFile.lastModified()) {
								pullFile = false;
							}
						}
						boolean retrieved = false;
						if (!pullFile) {
							String errorInfo = "Skipping " + outFile.getAbsolutePath()
									+ ", file exists and overwrite is set to false.";
							if (job.isVerboseLogging()) {
								log.info(errorInfo);
							} else {
								log.debug(errorInfo);
							}
						} else {
							retrieved = ftpClient.retrieve(inFileName, outFile, job.getRetryPolicy(), true);
							if (!retrieved) {
								throw new FtpException("File retrieval was unsuccessful: " + inFileName);
							} else {
								log.info("Retrieved {}.", inFileName);
							}
							retrieved = true;
							Calendar rmTimestamp = file.getTimestamp();
							log.debug("FTP File timestamp: " + new SimpleDateFormat().format(rmTimestamp.getTime()));
							// Setting the local modification time to the remote timestamp makes
							// the timestamp rule compare remote against remote on the next run.
							outFile.setLastModified(rmTimestamp.getTimeInMillis());
						}
						// queue the file if it was just retrieved or has no XML output yet
                        //***COMMENT: one pass per "file" from the ftp, we check here whether
                        //***COMMENT: this is already processed as .xml
						File xmlOutputFile = this.getXmlOutputFileInSameDir(outFile);
						// An earlier download with no XML in any format is queued again, so files
						// whose conversion did not finish are retried.
						if (retrieved || (!xmlOutputFile.exists() && !FileUtilities.existsInAnyFormat(xmlOutputFile))) {
							retrievedFiles.add(outFile);
						}
					} catch (Exception e) {
						// A failure on one file, including an unsuccessful retrieval, is logged
						// and the loop moves on to the next file.
						log.error("Error while parsing file.", e);
					}
				}
			}
		}
	}
}
