package com.ixredor.common.fileutils;

import java.io.File;

/**
 * A file and a line count that represents how many lines in the file to consider
 * to already be processed.
 */
public final class ProcessedFile
{
	/** The file considered processed. */
	private File file;
	
	/** The # of lines considered processed. */
	private long lines;
	
	/**
	 * Constructs the processed file record from its serialized form.
	 * @param file The serialized record, in the form path:lines.
	 */
	public ProcessedFile(String file)
	throws FileUtilitiesException
	{
		// The last colon splits, so paths containing colons work: "C:/data/x.log:12" gives path
		// "C:/data/x.log" and 12 lines.
		int lastColon = file.lastIndexOf(':');
		// Rejects a colon at the start, meaning an empty path, or at the end, meaning an empty
		// count.
		if (lastColon <= 0 || lastColon >= (file.length() - 1)) {
			throw new FileUtilitiesException("Unable to parse processed file string: " + file);
		}
		
		String filePath = file.substring(0, lastColon);
		File f = new File(filePath);
		
		String processedLinesString = file.substring(lastColon + 1);
		Long processedLines = null;
		try {
			// Counts must fit a long and may be negative, matching what toString writes.
			processedLines = Long.parseLong(processedLinesString);
		}
		catch (NumberFormatException ex) {
			throw new FileUtilitiesException("Unable to parse # of processed lines from string: " + file);
		}
		
		this.file  = f;
		this.lines = processedLines;
	}

	/**
	 * Constructs a new ProcessedFile with the given file and number of lines.
	 * @param file The processed file.
	 * @param lines The number of lines in the file to consider processed.
	 */
	public ProcessedFile(File file, long lines)
	{
		this.file = file;
		this.lines = lines;
	}
	
	/**
	 * @return The processed file.
	 */
	@SuppressWarnings("unused")
	private File getFile()
	{
		return file;
	}
	
	/**
	 * @return The file name.
	 */
	private String getFileName()
	{
		return this.file.getName();
	}
	
	/**
	 * @return The number of lines in the file to consider processed.
	 */
	@SuppressWarnings("unused")
	private long getLines()
	{
		return this.lines;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Same path:lines form the string constructor and parse read.
		return file.getAbsolutePath() + ":" + lines;
	}
	
	public static ProcessedFile parse(String fileString)
	throws FileUtilitiesException
	{
		// Same parsing rules as the string constructor.
		int lastColon = fileString.lastIndexOf(':');
		if (lastColon <= 0 || lastColon >= (fileString.length() - 1)) {
			throw new FileUtilitiesException("Unable to parse processed file string: " + fileString);
		}
		
		String filePath = fileString.substring(0, lastColon);
		File f = new File(filePath);
		
		String processedLinesString = fileString.substring(lastColon + 1);
		Long processedLines = null;
		try {
			processedLines = Long.parseLong(processedLinesString);
		}
		catch (NumberFormatException ex) {
			throw new FileUtilitiesException("Unable to parse # of processed lines from string: " + fileString);
		}
		
		return new ProcessedFile(f, processedLines.longValue());
	}
}
