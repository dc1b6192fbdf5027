package com.ixredor.common.fileutils;

import java.io.File;
import java.util.ArrayList;

/**
 * A list of processed files. Contains functionality both for adding files and for converting
 * to/from a serialized representation.
 */
public final class ProcessedFileList
{
	/** The list of entries currently in the list. */
	private ArrayList<ProcessedFile> entries;
	
	/**
	 * Constructs the list from its serialized form.
	 * @param serializedProcessedFiles The serialized list; may be null for an empty list.
	 */
	private ProcessedFileList(String serializedProcessedFiles)
    throws FileUtilitiesException
    {
        // Entries must exist before parsing adds to them.
        reset();
		
		if (serializedProcessedFiles != null) {
		
	        // The pipe is escaped because split takes a regular expression; empty pieces are
	        // skipped, so "a:1||b:2|" yields two entries.
	        String[] files = serializedProcessedFiles.split("\\|");
			for (String fileString : files) {
	        	if (fileString.length() > 0) {
	        		// One malformed entry aborts the whole construction with no partial list.
	        		ProcessedFile file = new ProcessedFile(fileString);
	        		this.entries.add(file);
	        	}
	        }
	    }
    }

	/**
     * Default constructor, takes no fields.
     */
    public ProcessedFileList()
    {
    	reset();
    }
    
    /**
     * Internal method for clearing out the entries list.
     */
    private void reset()
    {
    	this.entries = new ArrayList<ProcessedFile>();
    }

    /**
     * Adds a new entry to the list.
     * @param newEntry The entry added.
     * @return The added entry.
     */
    private ProcessedFile addEntry(ProcessedFile newEntry)
    {
    	entries.add(newEntry);
    	return newEntry;
    }

    /**
     * Adds a file to the already processed list.
     * @param f The file that was already processed.
     * @param processedLines The # of lines considered to be processed already.
     * @return The newly added processed file.
     */
    public final  ProcessedFile addFile(File f, long processedLines)
    {
    	ProcessedFile newEntry = new ProcessedFile(f, processedLines);
    	// Duplicates are allowed; the same file may appear more than once.
    	entries.add(newEntry);
    	return newEntry;
    }
    
    /**
     * @return The # of entries in the list.
     */
    public final  int size()
    {
    	return entries.size();
    }
    
    /**
     * @param index The index of the file to return in the list.
     * @return The entry at the specified index.
     */
    @SuppressWarnings("unused")
	private ProcessedFile getEntry(int index)
    {
    	return entries.get(index);
    }

    /**
     * @return The serialized ProcessedFileList.
     */
    public final  String toString()
    {
		// This is the serialized form: entries joined by "|", for example "p1:3|p2:0"; an empty
		// list gives "".
		StringBuilder sb = new StringBuilder();
		boolean first = true;

		for (ProcessedFile entry : entries) {
			if (first) {
				first = false;
			}
			else {
				sb.append("|");
			}
			
			sb.append(entry.toString());
		}
		
		return sb.toString();
    }

    /**
     * Constructs a new ProcessedFileList based on a serialized list.
     * @param serializedList The serialized list of processed files.
     * @return The deserialized list of processed files.
     */
    private static ProcessedFileList parse(String serializedList)
    throws FileUtilitiesException
    {
		ProcessedFileList result = new ProcessedFileList();
		
		// Same splitting and skipping of empty pieces as the string constructor.
		String[] files = serializedList.split("\\|");
		for (String fileString : files) {
        	if (fileString.length() > 0) {
        		ProcessedFile file = ProcessedFile.parse(fileString);
        		result.entries.add(file);
        	}
        }

        return result;
    }
}
