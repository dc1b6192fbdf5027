/*
 * Copies each input file into the job's intermediate directory in a rewritten form, and that copy
 * is what gets processed. prepareInput checks that the input exists and resolves and creates the
 * intermediate directory on first use. It then removes any earlier copy and has writeModifiedCopy
 * build the new one. The copy starts with a fixed pipe-delimited header, and its data lines carry
 * a tag taken from the input's file name. The processed output is then read back through a
 * PipeDelimitedReader.
 */
package com.ixredor.intermediate.header;

import com.ixredor.ingest.AbstractFileIndexJob;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.export.PipeDelimitedReader;
import com.ixredor.export.StreamHandler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public final class IntermediateFileModifier extends AbstractFileIndexJob {
	
	/**
	 * Written as the output's first line in place of whatever the input's first line held.
	 */
	private static final String COLUMN_HEADER
		= "id_type|id|tag3|tag4|tag5|tag6|tag7|tag8|tag9|issuer_name|issuer_description|tag12|tag13|tag14|tag15|tag16|coupon|maturity|tag19|issue_date|tag21|tag22|tag23|tag24|tag25|tag26|tag27|tag28|tag29|tag30|tag31|tag32|tag33|tag34|tag35|tag36|tag37|tag38|tag39|tag40|s_p_rating|tag42|moodys_rating|tag44|tag45|tag46|tag47|tag48|tag49|bid_price|bid_yield|bid_price_date|offering_price|offering_yield|offering_price_date|as_of_date";
	
	/**
	 * Null until the first call with an existing input; after that it is reused for every later
	 * file.
	 */
	private File intermediateDir = null;
	
	public IntermediateFileModifier() {
	}

	@Override
	protected final File prepareInput(File inFile) throws ProcessingException {
		
		if (inFile != null && inFile.exists()) {
			
			// The job setting is read only once, so later changes to it are not picked up.
			if (this.intermediateDir == null) {
				if (job.hasIntermediate()) {
					this.intermediateDir = new File(job.getIntermediate());
					if (!this.intermediateDir.exists()) {
						if (!this.intermediateDir.mkdirs()) {
							throw new ProcessingException(
								"Problem creating intermediate directory: "
									+ this.intermediateDir.getAbsolutePath());
						}
					}
				} else {
					throw new ProcessingException(
						"<intermediate> must be specified for this job.");
				}
			}
	
			// The copy keeps the input's name plus a suffix, e.g. "bonds.ABC.txt" becomes
			// "bonds.ABC.txt.modified".
			File outFile = new File(this.intermediateDir, inFile.getName()
				+ ".modified");
			// The result of delete is not checked; opening the FileOutputStream truncates the file
			// anyway.
			if (outFile.exists()) {
				outFile.delete();
			}
			
			writeModifiedCopy(inFile, outFile);
			
			return outFile;
			
		} else {
			// Covers both a null argument and a path that does not exist.
			throw new ProcessingException("File is missing: "
				+ (inFile != null ? inFile.getAbsolutePath() : null));
		}
	}
	
	/**
	 * Replaces the first line with the column header and appends the tag taken
	 * from the file name to every following line except the last one.
	 */
	private static void writeModifiedCopy(File inFile, File outFile)
		throws ProcessingException {
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			
			br = new BufferedReader(new InputStreamReader(new FileInputStream(
				inFile)));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
				outFile)));
			
			// The tag is the second dot-separated part of the name, e.g. "bonds.ABC.txt" gives
			// "ABC".
			String tagVal = inFile.getName().split("\\.")[1];
			
			boolean first = true;
			
			// previous lags one line behind the reader, so a line is written only once the next
			// line is known to exist. For input lines H, A, B the output is the header, then
			// "A|ABC"; B is dropped.
			String previous = br.readLine();
			while (previous != null) {
				
				if (first) {
					
					bw.write(COLUMN_HEADER);
					first = false;
					previous = br.readLine();
					
				} else {
					
					String current = br.readLine();
					if (current != null) {
						
						// Each newline comes before a data line, so the output has no trailing
						// line break.
						bw.newLine();
						String modified = previous + "|" + tagVal;
						bw.write(modified);
						
					}
					
					previous = current;
				}
			}
			bw.flush();
			
		} catch (IOException e) {
			
			throw new ProcessingException(
				"Problem writing intermediate (modified) file: "
					+ outFile.getAbsolutePath(), e);
			
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (bw != null) {
					bw.close();
				}
			} catch (Exception e) {
				// Ignored.
			}
		}
	}
	
	@Override
	public final StreamHandler saveProcessedFiles() {
		// Matches the pipe-delimited layout that writeModifiedCopy produces.
		return new PipeDelimitedReader();
	}

}
