package com.ixredor.common.fileutils;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerState;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.add.AddTaskBase;
import com.ixredor.common.solr.command.add.AlwaysContinuePolicy;
import com.ixredor.common.solr.command.optimize.downstate.ServerStateEvent;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.archive.OutputFormat;
import com.ixredor.common.multiwrite.MultiServerWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.LineIterator;

/**
 * A collection of static utility methods used when working with files.
 */
public class FileUtilities
{
    /** Default timestamp pattern used when generating timestamped files. */
    private static String timestampPattern = "yyyyMMddHHmmss";
	
	/**
	 * Copies the given resource to a local temp file and returns that file.
	 * @param classLoader The class loader to use when getting the resource.
	 * @param resource The name of the resource.
	 * @return The temp file holding the resource's contents. Null if the resource didn't exist.
	 * @throws FileUtilitiesException Problem copying the file.
	 */
	public static File copyResourceToTempFile(ClassLoader classLoader, String resource)
	throws FileUtilitiesException
	{
		File result = null;
		
		// Checking first means a missing resource returns null without leaving a temp file behind.
		if (classLoader.getResource(resource) != null) {
			
			try {
				// The temp file is not marked for deletion on exit; the caller owns it.
				result = File.createTempFile("mw-fileutils", ".tmp");
			}
			catch (IOException ex) {
				throw new FileUtilitiesException("Problem creating tmp file.", ex);
			}
			
			           // copyStreamToFile replaces existing files, which is what lets it overwrite
			           // the empty file createTempFile just made.
			           InputStream is = classLoader.getResourceAsStream(resource);
			           try {
			               copyStreamToFile(result, is, true);
			           }
			           finally {
			               try {
			                   is.close();
			               }
			               catch (IOException ex) {
			                   // Ignore failures while closing.
			               }
			           }
	    }
		
		return result;
	}

    /**
     * Removes the extension from the given file path and returns the result.
     * @param filePath The path to the file.
     * @return The filename without an extension, if it has one. Null if the file has no extension.
     */
    public static String stripExtension(String filePath)
    {
        String result = null;

        // Only the last dot counts: "a.tar.gz" gives "a.tar", ".bashrc" gives "", and a name with
        // no dot gives null rather than the input.
        int pos = filePath.lastIndexOf('.');
        if (pos > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\'))) {
            result = filePath.substring(0, pos);
        }

        return result;
    }
	
	/**
	 * Gets the file name without the extension.
	 * @param f The file.
	 * @return The file name without the extension.
	 */
	private static String baseNameOf(File f)
	{
		return FileUtilities.stripExtension(f.getName());
	}

    /**
     * Parses out the file's extension and returns it.
     * @param filePath The path to the file.
     * @return The file's extension, null if none exists.
     */
    public static String getExtension(String filePath)
    {
        String result = null;
        
        int pos = filePath.lastIndexOf('.');
        // A trailing dot yields null: "file." has no extension, while "a.tar.gz" gives "gz".
        if (pos > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')) && pos < (filePath.length() - 1)) {
            result = filePath.substring(pos + 1);
        }

        return result;
    }

    /**
     * Gets the extension on the given file.
     * @param f The file.
     * @return The file's extension. Returns null if the file has no extension.
     */
    public static String getFileExtension(File f)
    {
        return FileUtilities.getExtension(f.getName());
    }

    /**
     * Gets just the file name portion from a given absolute path.
     * @param path The path being split.
     * @return For the path C:/mwprocess/input/file.txt this returns "file.txt".
     */
    private static String getFileName(String path)
    {
        File f = new File(path);
        return f.getName();
    }

    /**
     * Returns an array of file objects for the files in the given directory sorted by modified date, oldest first.
     * @param dir The directory.
     * @return An array of file objects for the files in the given directory sorted by modified date, oldest first.
     */
    public static File[] listFilesByModified(File dir)
    {
        // listFiles returns null when dir is not a readable directory, so callers must pass an
        // existing directory.
        File[] files = dir.listFiles();

        Arrays.sort(files, new Comparator() {

            private int compareByModified(File o1, File o2)
            {
                // Long.compareTo avoids overflow from subtracting timestamps; Arrays.sort on
                // objects is stable, so equal times keep listing order.
                return Long.valueOf(o1.lastModified()).compareTo(o2.lastModified());
            }

            @Override
            public int compare(Object first, Object second)
            {
                return compareByModified((File)first, (File)second);
            }
            
        });

        return files;
    }
    
	/**
	 * Walks a given directory tree and removes every sub-directory that is empty. Optionally, the given
	 * directory itself is removed too if it is empty. Non-empty directories will always stay.
	 * @param dir The directory.
	 * @param removeEmptyDirectories Whether or not to remove the given directory if it is empty.
	 * @param ignoreHidden If true, only non-hidden files are counted towards whether or not a directory is empty.
     * @throws FileUtilitiesException Problem cleaning the directory.
	 */
	@SneakyThrows
	public static void cleanDirectoryTree(File dir, boolean removeEmptyDirectories, boolean ignoreHidden)
	{
		// First, clean all sub-directories. A directory that can't be listed is left as it is.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File f : children) {
			
			// Children are cleaned first so a directory whose only contents are empty
			// sub-directories is itself empty by the time it is tested; sub-directories are always
			// removed when empty, whatever the caller's flag.
			if (f.isDirectory()) {
				cleanDirectoryTree(f, true, ignoreHidden);
			}
		}
		
		// Then remove this directory if requested and it is empty.
		if (removeEmptyDirectories) {
			// Keeps the directory when any child counts as visible.
			if (!allChildrenHidden(dir, ignoreHidden)) {
				return;
			}
			
			try {
			    // Deletion is recursive, so hidden files that were ignored in the emptiness test
			    // are deleted along with the directory.
			    FileUtils.deleteDirectory(dir);
			}
			catch (IOException ex) {
			    throw new FileUtilitiesException("Problem deleting directory: " + dir.getAbsolutePath(), ex);
			}
		}
	}
	
	/**
	 * Removes the empty sub-directories of the given directory, keeping the directory itself.
	 * Hidden files are always ignored when deciding whether a directory is empty.
	 * @param dir The directory.
     * @param ignoreHidden Unused.
	 * @throws FileUtilitiesException Problem cleaning the directory.
	 */
	public static void cleanDirectory(File dir, boolean ignoreHidden)
	{
		// False keeps the given directory itself; hidden files are always ignored regardless of
		// the argument.
		cleanDirectoryTree(dir, false, true);
	}
	
	/**
	 * Used by cleanDirectoryTree in determining whether or not a directory can be seen as empty.
	 * @param dir A directory in which to search.
	 * @param ignoreHidden If true, hidden sub-items don't count against the directory being empty.
	 * @return True if the given directory is empty (or all files are just hidden files.)
	 * @throws FileUtilitiesException The given file is not a directory.
	 */
	private static boolean allChildrenHidden(File dir, boolean ignoreHidden)
	throws FileUtilitiesException
	{
		boolean result = true;
		// Checked first because listFiles returns null for a non-directory.
		if (!dir.isDirectory()) {
			throw new FileUtilitiesException("Expected directory: " + dir.getAbsolutePath());
		}

		for (File f : dir.listFiles()) {
			// With ignoreHidden false every child counts; with true only non-hidden ones do.
			if (!f.isHidden() || !ignoreHidden) {
				result = false;
				break;
			}
		}

		return result;
	}

    /**
     * Removes all blank lines in the given file and trims the remaining ones.
     * @param f The file to clean.
     */
    @SneakyThrows
    public static void removeBlankLines(File f)
    {
        if (!f.exists()) {
            return;
        }

        File fTmp = null;
        BufferedReader input = null;
        BufferedWriter output = null;

        try {
            String line;

            // Generate temp file name.
            fTmp = File.createTempFile(f.getName(), "tmp");
            // Only matters if the method fails before the move; after a successful move nothing is
            // left at the temp path.
            fTmp.deleteOnExit();

            // Write temp file a la the input file, ignoring blank lines.
            boolean firstLine = true;
            input = new BufferedReader(new FileReader(f));
            output = new BufferedWriter(new FileWriter(fTmp));
            while ((line = input.readLine()) != null) {
                // Trimming comes before the length test, so whitespace-only lines count as blank
                // and are dropped too.
                line = line.trim();
                if (line.length() > 0) {
                    // A separator goes before every kept line except the first, so the output has
                    // no trailing line break, and newLine writes the platform separator whatever
                    // the input used.
                    if (firstLine) {
                        firstLine = false;
                    } else {
                        output.newLine();
                    }
                    output.write(line);
                }
            }
        } catch (IOException e) {
            throw new FileUtilitiesException("Problem removing blank lines from file." + " Couldn't write tmp file.", e);
        } finally {
            try {
                if (output != null) {
                    // Flushed and closed before the delete and move below, so the file put in
                    // place holds all the written lines.
                    output.flush();
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                // Ignore failures while closing.
            }
        }

        // Delete the old file.
        if (!f.delete()) {
            throw new FileUtilitiesException("Problem removing blank lines from file." + " Couldn't delete: " + f.getAbsolutePath());
        }

        // Rename temp file back to same old file name.
        try {
            FileUtils.moveFile(fTmp, f);
        } catch (IOException ex) {
            throw new FileUtilitiesException("Problem moving temp file into place at: " + f.getAbsolutePath(), ex);
        }
    }

    /**
      * Replaces in the given file occurrences of a given regular expression with a given replacement string.
      * Returns a temp file whose caller is responsible for moving the file into place if they so wish.
      * @param f The file to read from.
      * @param stringToReplace The regular expression to look for in the given input file f.
      * @param stringToReplaceWith The string with which the matches of stringToReplace should be replaced.
      * @param ignoreCase Unused.
      * @return The new temp file with the string replacements made. Null if the input file doesn't exist.
      * @throws FileUtilitiesException Problem replacing occurrences.
      */
     public static File replaceInFile(File f, String stringToReplace,
             String stringToReplaceWith, boolean ignoreCase)
         throws FileUtilitiesException
     {
         // A missing input yields null rather than an exception.
         if (!f.exists()) {
             return null;
         }
         
         File fTmp = null;
         BufferedReader input = null;
         BufferedWriter output = null;

         try {
             String line;
             // Generate temp file name.
             fTmp = File.createTempFile(f.getName(), "tmp");
             // The returned file is removed at JVM exit unless the caller moves it elsewhere
             // first.
             fTmp.deleteOnExit();

             // Write temp file with replacements.
             boolean firstLinePending = true;
             input = new BufferedReader(new FileReader(f));
             output = new BufferedWriter(new FileWriter(fTmp));
             while ((line = input.readLine()) != null) {
                 // As in removeBlankLines, lines are rejoined with the platform separator and no
                 // trailing one.
                 if (firstLinePending) {
                     firstLinePending = false;
                 }
                 else {
                     output.newLine();
                 }
                 // replaceAll treats stringToReplace as a regular expression and the replacement
                 // as allowing $n group references and backslash escapes; matching is per line, so
                 // a pattern cannot span lines.
                 line = line.replaceAll(stringToReplace, stringToReplaceWith);
                 output.write(line);
             }
         }
         catch (IOException ex) {
             throw new FileUtilitiesException("Problem replacing string in file." + " Couldn't write tmp file.", ex);
         }
         finally {
             try {
                 if (output != null) {
                     output.flush();
                     output.close();
                 }
                 if (input != null) {
                     input.close();
                 }
             }
             catch (IOException ex) {
                 // Ignore failures while closing.
             }
         }
         
         // Then return the output file.
         return fTmp;
     }
	
	/**
	 * Gets the next unused file with a timestamp appended to the end of the file name, using the standard
	 * pattern of YYYYMMDDHHMMSS.
	 * @param f The file to which a timestamp will be appended.
	 * @return The newly generated timestamped file.
	 */
	public static File nextTimestampedFile(File f)
	{
		File result = null;
		String timestamp = "";
		
		// Timestamps have one-second resolution, so if the name for this second exists the loop
		// spins until the clock ticks; "log.txt" becomes "log.txt.yyyyMMddHHmmss".
		while (result == null) {
		    // Get the next available timestamp.
			timestamp = currentTimestamp();
			result = new File(f.getParentFile(), f.getName() + "." + timestamp);
			if (result.exists()) {
				result = null;
			}
		}
		
		return result;
	}
	
	/**
	 * @return The current timestamp in a standard format.
	 */
	private static String currentTimestamp()
	{
		// A new formatter per call because SimpleDateFormat is not thread-safe; it uses the
		// default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(timestampPattern);
		return sdf.format(new Date());
	}
	
	/**
	  * Takes a given file name and sanitizes the name for use in an actual on-disk file or directory.
	  * This entails replacing certain characters with underscores as well as replacing an end dot (.)
	  * of the file name with an underscore.
	  * @param filePath The preferred file name to sanitize.
	  * @return The given file name sanitized for on-disk file or directory use.
	  */
	public static String sanitizeFileName(String filePath)
	{
		// Each listed character becomes '_' one for one, so the length never changes.
		char[] drop = new char[] { '<', '>', ':', '"', '/', '\\', '|', '?', '*', '&', '=' };
		
		String result = filePath;
		
		for (char c : drop) {
			result = result.replace(c, '_');
		}
		
		// Replace any end dot. (.)
		if (result.endsWith(".")) {
			// Only one trailing dot is replaced: "name." gives "name_", "." gives "_", and "a.."
			// gives "a._".
			result = ((result.length() > 1) ? result.substring(0, result.length() - 1) : "") + '_';
		}

		return result;
	}
	
	/**
	 * Writes a string to a new file.
	 * @param f The file to write to.
	 * @param contents The contents of the file.
     * @param append Unused; an existing file is never overwritten.
	 * @throws FileUtilitiesException The file exists, or problem writing file.
	 */
	public static void writeFile(File f, String contents, boolean append)
	throws FileUtilitiesException
	{
		// An existing file is always refused; the append flag plays no part.
		if (f.exists()) {
		    throw new FileUtilitiesException("File exists and cannot be overwritten: " + f.getAbsolutePath());
		}

		File dir = f.getParentFile();
		if (dir != null && !dir.exists()) {
			if (!dir.mkdirs()) {
				throw new FileUtilitiesException("Problem creating directories: " + dir.getAbsolutePath());
			}
		}
		
		FileWriter out = null;
		
		try {
			// FileWriter uses the platform default charset.
			out = new FileWriter(f);
			out.write(contents);
		}
		catch (IOException ex) {
			throw new FileUtilitiesException("Proble writing file: " + f.getAbsolutePath(), ex);
		}
		finally {
			if (out != null) {
				try {
					out.close();
				}
				catch (IOException ex) { /* Do nothing, because we can't anyway at this point. */ }
			}
		}
	}

    /**
     * Saves the given input stream to the given file, replacing any existing file. The stream is not closed.
     * @param f The file being written to.
     * @param is The stream being written from into the file.
     * @param append Unused.
     * @throws FileUtilitiesException If there is a problem writing the file.
     */
	private static void copyStreamToFile(File f, InputStream is, boolean append)
	throws FileUtilitiesException
	{
	    try {
			// REPLACE_EXISTING is needed because callers pass files that already exist; without it
			// Files.copy throws.
			Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		catch (IOException e) {
			throw new FileUtilitiesException("Problem writing stream to file: " + f.getAbsolutePath());
		}
	}

    /**
     * Gets the string contents of the given file.
     * @param f The file with the contents to return.
     * @return The string contents of the given file.
     */
    @SneakyThrows
    private static String readFileToString(File f)
    {
        StringBuilder result = new StringBuilder();
        LineIterator iter = null;

        try {
            // A null encoding means the platform default; every line, including the last, gets the
            // system line separator appended.
            iter = FileUtils.lineIterator(f, null);
            while (iter.hasNext()) {
                result.append(iter.nextLine() + System.getProperty("line.separator"));
            }
        }
        catch (IOException ex) {
            throw new FileUtilitiesException("Problem reading file.", ex);
        }
        finally {
            // closeQuietly accepts null, covering the case where lineIterator itself threw.
            LineIterator.closeQuietly(iter);
        }

        return result.toString();
    }

	/**
	 * Concatenates files into a single given file.
	 * @param files The files to concatenate.
	 * @param appendTo The file into which the concatenation of all the files will be written.
	 * @param overwrite Set to true to overwrite any existing file. If false and the file exists, then an error is thrown.
     * @throws FileUtilitiesException Problem combining files.
	 */
	private static void concatenateFiles(File[] files, File appendTo, boolean overwrite)
	throws FileUtilitiesException
	{
	    // An existing destination is either refused or deleted first, so the output never keeps
	    // old bytes past the new end.
	    if (appendTo.exists()) {
	        if (!overwrite) {
	            throw new FileUtilitiesException("Destination file already exists: " + appendTo.getAbsolutePath());
	        }
	        
	        if (!appendTo.delete()) {
	            throw new FileUtilitiesException("Problem deleting existing destination file: " + appendTo.getAbsolutePath());
	        }
	    }
	    else if (appendTo.getParentFile() != null && !appendTo.getParentFile().exists()) {
	        if (!appendTo.getParentFile().mkdirs()) {
	            throw new FileUtilitiesException ("Problem creating parent directory for destination file: " + appendTo.getAbsolutePath());
	        }
	    }
	    
	    FileOutputStream destination = null;
        try {
        	destination = new FileOutputStream(appendTo);
            FileChannel destinationChannel = destination.getChannel();
            
            long position = 0;

            for (File sourceFile : files) {
            	
            	FileInputStream source = null;
                try {
                    try {
                    	source = new FileInputStream(sourceFile);
                    	FileChannel sourceChannel = source.getChannel();
                        // The explicit position places each source right after the previous one;
                        // sources of 10 and 5 bytes land at offsets 0 and 10, 15 bytes in total.
                        destinationChannel.transferFrom(sourceChannel, position, sourceChannel.size());
                        
                        position += sourceChannel.size();
                    }
                    catch (Exception ex) {
                        throw new FileUtilitiesException("Problem appending file contents.",ex);
                    }
                }
                finally {
                    if (source != null) {
                    	try {
	                    	source.close();
                    	}
                    	catch (IOException ex) {
                    		// Can't do anything here, since we can't fix whatever problem might be causing this.
                    	}
                    }
                }
            }
        }
        catch (Exception ex) {
            throw new FileUtilitiesException("Problem concatenating files.", ex);
        }
        finally {
        	if (destination != null) {
            	try {
            		// Closing the stream also closes its channel.
            		destination.close();
            	}
            	catch (IOException ex) {
            		// Can't do anything here, since we can't fix whatever problem might be causing this.
            	}
        	}
        }
	}

    /**
     * Creates a temporary directory, rather than file the way Java's createTempFile does.
     * @param prefix The prefix of the name of the directory.
     * @param suffix The suffix of the name of the directory.
     * @return The newly created directory.
     * @throws FileUtilitiesException Problem creating the directory.
     */
    public static File createTempDirectory(String prefix, String suffix)
    throws FileUtilitiesException
    {
        File directory = null;
        File tmpFile = null;

        try {
            // First, get an unused filename from the OS.
            tmpFile = File.createTempFile(prefix, suffix);

            // Next, build a directory with the same path as the temp file.
            directory = new File(tmpFile.getParentFile(), tmpFile.getName());
            // Get rid of the temp file so the directory can take its place.
            if (!tmpFile.delete()) {
                throw new FileUtilitiesException("Problem deleting temp file while creating temp directory.");
            }
            if (!directory.mkdir()) {
                throw new FileUtilitiesException("Problem creating temp directory: " + directory.getAbsolutePath());
            }
            // File deletion on exit only succeeds for an empty directory, so anything left inside
            // keeps it on disk.
            directory.deleteOnExit();
        }
        catch (IOException e) {
            throw new FileUtilitiesException("Problem creating temp file while creating temp directory.");
        }

        return directory;
    }
    /**
     * Checks whether the given file exists with the extension of any output format appended.
     * @param f The file without a format extension.
     * @return True if a file exists for at least one output format.
     */
    public static boolean existsInAnyFormat(File f) {
    	boolean result = false;
    	for (OutputFormat format: OutputFormat.values()){
    		// The extension is the enum constant's name in lower case, appended to the absolute
    		// path; a constant XYZ tests "<path>.xyz".
    		File fileToTest = new File(f.getAbsolutePath()+"."+format.name().toLowerCase());
    		if (fileToTest.exists()) {
    			result = true;
    			break;
    		}
    	}
    	return result;
    }
    /**
     * Counts the lines in the given file.
     * @param f The file in which to count the lines.
     * @param lineFilter Ignored
     * @return The number of lines in the given file.
     * @throws FileUtilitiesException Problem reading the file.
     */
    @SneakyThrows
    private static long countLinesIn(File f, String lineFilter)
    {
        LineIterator iter = null;
        long result = 0;
        
        try {
            // A final line without a terminator still counts; an empty file gives 0.
            iter = FileUtils.lineIterator(f, null);
            while (iter.hasNext()) {
                ++result;
                iter.nextLine();
            }
        }
        catch (IOException ex) {
            throw new FileUtilitiesException("Problem getting line count.", ex);
        }
        finally {
            LineIterator.closeQuietly(iter);
        }
        
        return result;
    }

    /**
     * Counts lines in the given file.
     * @param f The file in which to count the lines.
     * @return The number of lines in the given file.
     * @throws FileUtilitiesException Problem counting lines in the given file.
     */
    private static long countLines(File f)
    {
        return countLinesIn(f, null);
    }

    /**
     * Counts the lines of the given file that contain the given string and returns the total.
     * @param f The file in which to count.
     * @param str The string of which to count occurrences.
     * @param ignoreCase Whether or not to ignore case when looking for occurrences of the given text.
     * @return The number of lines in the given file that contain the given string.
     * @throws FileUtilitiesException Problem counting occurrences of string.
     */
    private static long countOccurrences(File f, String str, boolean ignoreCase)
    throws FileUtilitiesException
    {
        long result = 0;
        
        BufferedReader input = null;
        try {
            input = new BufferedReader(new FileReader(f));
            String line;
            // Lowercased once outside the loop; a line counts once however many matches it holds,
            // so "aa aa" searched for "aa" adds 1.
            String lowerStr = str.toLowerCase();
            
            while ((line = input.readLine()) != null) {
                // Count the current line if it contains the subject string.
                if ((ignoreCase && line.toLowerCase().contains(lowerStr)) ||
                    (!ignoreCase && line.contains(str))) {
                    ++result;
                }
            }
        }
        catch (IOException ex) {
            throw new FileUtilitiesException("Problem counting string occurrences.", ex);
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException ex) {
                    // Ignore failures while closing.
                }
            }
        }
        
        return result;
    }
	    
    
    public ArrayList<ManagedSolrServer> items;
    
    public FileUtilities() {}
    
    public FileUtilities(ArrayList<ManagedSolrServer> items){
    	this.items = items;
    }
    public void reportFailure(ManagedSolrServer source, ServerState request, Exception e) throws CommandException {
    	MetricsSet ms = createFailureMetrics(source, request, e);
    	
    	HashMap<BaseSolrServer,AuthEntry> credMap = new HashMap<BaseSolrServer,AuthEntry>();
		for (ManagedSolrServer server: items) {
			DomainCredentials serverCred = server.getCredentials();
			// Servers without credentials get empty username and password strings.
			credMap.put(server, 
						new AuthEntry(server.getConfig(), 
										(serverCred != null ? serverCred.getUsername() : ""),
										(serverCred != null ? serverCred.getPassword() : "")));
		}
    	
    	AlwaysContinuePolicy policy = new AlwaysContinuePolicy();
    	// One server is written directly; any other count, including an empty list, goes through
    	// MultiServerWriter.
    	if (items.size() == 1){
    		BaseSolrServer localItem = items.get(0);
    		(new AddTaskBase(policy, credMap.get(localItem), localItem)).execute(ms, false);
    	}
    	else {
    		MultiServerWriter writer = new MultiServerWriter(policy, credMap, items, false);
    		writer.write(ms);
    	}
    }
    private MetricsSet createFailureMetrics(ManagedSolrServer source,
			ServerState request, Exception e) {
		MetricsSet result = new MetricsSet();
		String location = source.getIdentity();
		ServerState.ErrorCategory reason = request.getErrorCategory();
		// Only a username goes into the event, never the password.
		String credString = getSourceName(source);
		result.add(new ServerStateEvent(location, reason, e, credString));
		return result;
	}
	private static String getSourceName(ManagedSolrServer source) {
		// Falls back to the configured credentials, and to an empty string when neither is set.
		DomainCredentials myCred = source.getCredentials();
		if (myCred == null){
			myCred = source.getConfiguredCreds();
		}
		return (myCred != null ? myCred.getUsername() : "");
	}
}
