/*
 * Parses pipe-delimited files whose names encode template, slot, key, date and sequence, and adds
 * four of those name parts as leading columns on every row. process first parses the file name
 * into a JpmHeader. Only when that succeeds does it run PipeParser's processing, during which
 * addColumns reads the stored header. The header must therefore be set before any row is built.
 */
package com.ixredor.pipe.jpm;

import com.ixredor.jobs.JobException;
import com.ixredor.jobs.JobRunner;
import com.ixredor.pipe.PipeParser;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JpmParser extends PipeParser {

	private static final Logger log = LoggerFactory.getLogger(JpmParser.class);

	private static final String templateKey = "jpm_template";
	private static final String slotKey = "jpm_slot";
	private static final String keyKey = "jpm_key";
	private static final String seqKey = "jpm_seq";

    private JpmHeader header = null;

	@Override
	public final int process(final String fileName, final InputStream iStream, final File cleansedInFile, final JobRunner jobRunner, final int maxErrors) {

		// A name that fails the pattern or the number parse is logged and the file is skipped:
		// process returns 0 without reading the stream.
		try {
			this.header = new JpmHeader().parse(fileName);
		} catch (JobException e) {
			log.error("Problem parsing filename: " + fileName + ". Skipping file.", e);
			header = null;
		}

		int resultCode = 0;
		if (header != null) {
			resultCode = super.process(fileName, iStream, cleansedInFile, jobRunner, maxErrors);
		}

		return resultCode;
	}

	// Here we just add some information from the file name to each row, then
	// let the super-class add its own columns.
    @Override
    protected final void addColumns(final ArrayList<String> names, final ArrayList<String> values) {
    	// Each pair is inserted at index 0 in reverse, so the row begins jpm_template, jpm_slot,
    	// jpm_key, jpm_seq ahead of the file's own columns.
    	names.add(0, seqKey);
		values.add(0, Integer.toString(this.header.getSequence()));

		names.add(0, keyKey);
		values.add(0, this.header.getKey());

		names.add(0, slotKey);
		values.add(0, this.header.getSlot());

		names.add(0, templateKey);
		values.add(0, this.header.getTemplate());

    	super.addColumns(names, values);
    }

    // This helper class records the fields parsed from the file name:
    //	* template
    //	* slot
    //	* key
    //	* date
    //	* sequence
    //	* suffix
	final class JpmHeader {
		private String template;
		private String slot;
		private String key;
		private int date;
		private int sequence;
		private String suffix;
		private JpmParser parent;

		public final JpmHeader parse(final String filename) throws JobException {

			// The first group is greedy, so extra underscores land in the template:
			// a_b_c_d_20120524_7.txt gives template a_b, slot c, key d, date 20120524 and sequence
			// 7.
			Pattern regex = Pattern.compile("(.+)_(.+)_(.+)_(\\d{8})_(\\d+)\\.(txt|txt.notes.txt)(.*)");
			Matcher matcher = regex.matcher(filename);
			if (matcher.matches() && (matcher.groupCount() >= 6)) {
				this.template = matcher.group(1);
				this.slot = matcher.group(2);
				this.key = matcher.group(3);
				this.date = parseInt(matcher.group(4));
				this.sequence = parseInt(matcher.group(5));
				this.suffix = matcher.group(6);
			} else {
				String message = "Problem parsing info from file name: " + filename;
				throw new JobException(message);
			}

			return this;
		}

		/**
		 * Wraps a bad number, such as a sequence too large for an int, in JobException, so parse
		 * fails and process skips the file.
		 */
		private static int parseInt(String text) throws JobException {
			int intValue = 0;

			try {
				intValue = Integer.parseInt(text);
			} catch (NumberFormatException e) {
				throw new JobException("Problem parsing integer field from filename.");
			}

			return intValue;
		}

		public final String getTemplate() {
			return this.template;
		}

		public final String getSlot() {
			return this.slot;
		}

		public final String getKey() {
			return this.key;
		}

		private int getDate() {
			return this.date;
		}

		public final int getSequence() {
			return this.sequence;
		}

		private String getSuffix() {
			return this.suffix;
		}
	}
}
