/*
 * Turns a fixed-width muni terms text stream into Item records and writes them as numbered output
 * files. process checks the header, then either consumes one more line for a test file or hands
 * the reader to parseRecords. parseRecords reads line by line, dispatches on each record's prefix
 * and collects Items in a MetricsSet. State carried between lines ties the records together: the
 * cusip and description item from the latest QS0101, the description text gathered across QS
 * records, and the latest PU format 01 item. Once enough lines have been read the set is written
 * through writeOutputFile and a new set is started, and whatever remains is written at the end.
 */
package com.ixredor.muniterms;

import com.ixredor.export.SolrXmlWriter;
import com.ixredor.export.StreamHandler;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobRunner;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses S&P muni terms fixed-width record files into item sets and writes them out in chunks.
 */
public class MuniTermsFileParser extends SolrXmlWriter implements StreamHandler {
	
	private static final Logger LOG = LoggerFactory.getLogger(MuniTermsFileParser.class);
	
	/**
	 * Counts input lines, not items: parseRecords compares it with the number of lines read since
	 * the last chunk was written, skipped lines included.
	 */
	private static int maxItemsPerSet = 1000000;
	
	/**
	 * Returns 0 on every path, whether the header is rejected, a test file is skipped, records are
	 * parsed or an exception is logged.
	 */
	@Override
	public final int process (String filename, InputStream inputStream, File outputFile, JobRunner jobRunner, int maxRecs) {
		
		// The job is needed only for its overwrite flag, which parseRecords passes on to each
		// output file it writes.
		Job2 job = jobRunner.getJob();
				
		BufferedReader reader;
		
		try {
			// Instatiate the reader accordingly
			 reader = new BufferedReader(new InputStreamReader(inputStream));
			
			// Stop unless the first line is the expected header record
			String header = reader.readLine();
			if (!header.startsWith("HE0101")) {
				LOG.error("S&P sample file does not have expected header: " + header);
				// A rejected header ends the file before any line after it is read, so no output
				// file is written.
				return 0; // All done here
			}

			// A header containing TESTC marks a test file, whose records are not parsed
			if (header.contains("TESTC")) {
				// For a test file only the line after the header is consumed; no set is built and
				// nothing is written.
				skipFirstLine(reader);
			}
			else {
				// The reader is positioned just past the header, so the first line parseRecords
				// reads is the first data record.
				parseRecords(reader, job, outputFile);				
			}
		}
		catch (Throwable ex) {
			// Catches exceptions from parsing and from writeOutputFile, whose IOExceptions escape
			// undeclared through SneakyThrows; chunk files already written before the failure stay
			// on disk.
			LOG.error(getClass().toString(), ex);
		}
		return 0;
	}
	
	/**
	 * Consumes one line whatever its content; the remaining lines of the stream are left unread.
	 */
	private static void skipFirstLine(BufferedReader reader) throws IOException {
		// Reads and discards the next line
		String line = reader.readLine();
		if (line != null && line.length() > 0) {
			return;
		}
	}
	
	/**
	 * Positions are 1-based and the end is inclusive, e.g. extractField(line, 11, 70) returns the
	 * trimmed text at indexes 10 to 69. A line shorter than the end position yields the text from
	 * the start position to the end of the line instead of throwing.
	 */
	private static String extractField (String line, int startSubstr, int endSubstr) {
		String value = "";
		if (line.length() < endSubstr)
			value = line.substring(startSubstr-1).trim();
		else
			value = line.substring(startSubstr-1, endSubstr).trim();
		return value;
	}
	
	// Writes the set to the output file name with the index inserted before its extension
	@SneakyThrows
	private void writeOutputFile (MetricsSet set, File outputFile, int fileInd, Job2 job) {
		LOG.info("writing a set that contains " + set.size() + " items.");
		StringBuilder fileName = new StringBuilder();
		// Splitting on dots puts the index before the last extension, e.g. "/a.b/out.xml" with
		// index 2 becomes "/a.b/out.2.xml".
		String[] toks = outputFile.getAbsolutePath().split("\\.");
		for (int i = 0; i < toks.length-1; i++) {
			fileName.append(toks[i]+".");
		}
		fileName.append(fileInd);
		fileName.append(".");
		fileName.append(toks[toks.length-1]);
		File outFile = new File(fileName.toString());
		BufferedWriter writer = openFileWriter(outFile, job.isOverwrite());
		// The finally block closes the writer even when writeSet throws, and the exception then
		// propagates to process.
		try {
			writeSet(set, writer);
			writer.flush();
		}
		finally {
			writer.close();
		}
		LOG.info("wrote output file: " + outFile.getAbsolutePath());
	}
	
	/**
	 * Records that fill in an existing item (QS0102 to QS0104, ID, CA) need a QS0101 before them,
	 * and a PU format 02 needs a PU format 01. Only StringIndexOutOfBoundsException is caught per
	 * line. Any other exception leaves this method and ends parsing of the file: a
	 * NullPointerException when a record has no item to fill, or a NumberFormatException from a
	 * non-numeric group or format. Parsing also stops at the first empty line, so lines after it
	 * are never read.
	 */
	private void parseRecords(BufferedReader reader, Job2 job, File outputFile) throws IOException {
		// Now, loop through all the records in this file
		Item currPutSchedule = null;
		MetricsSet set = new MetricsSet();
		String source = "S&P";
		
		String line = reader.readLine();
		// Null when no description text is being gathered; a QS0101 opens a new builder and the
		// first record not starting with Q closes it.
		StringBuilder descriptionCollection = null;
		Item description = null;
		// Set by each QS0101 and copied into every item created from the records that follow,
		// until the next QS0101.
		String cusip = null;
		
		
		int linesInCurrOutputFile = 0;
		int outputFileIndex = 0;
		
		// The loop ends at the end of the stream or at the first zero-length line.
		while (line != null && line.length() > 0) {
			try {
				// QS0101 layout: cusip at indexes 6 to 14, as-of date at 16 to 25, domicile at 28
				// to 29, state at 30 to 31, and description text from 32 on.
				if (line.startsWith("QS0101")) {
				
					// Store any text still collected for the previous description
					if (descriptionCollection != null && descriptionCollection.length() > 0) {
						// Two QS0101 records in a row leave no non-Q line to store the text, so it
						// is stored here before the builder is replaced.
						description.put("description",descriptionCollection.toString());
					}
					// Start accumulating the description at the appropriate place on the appropriate record type
					descriptionCollection = new StringBuilder();
					
					// Create an item for the description ...
					description = new Item();
					// Items are added to the set once they hold their source, before their other
					// fields are filled (the set refuses empty items), so a line cut short still
					// leaves a partly filled item.
					description.put("source", source);
					set.add(description); // and queue it
					description.put("type", "muniterms");
					description.put("subtype", "description");
			        cusip = line.substring(6,15);
					description.put("cusip",cusip);
					description.put("as_of_date",parseDateToInt(line.substring(16, 26)));
					description.put("domicile",line.substring(28, 30));
					description.put("state",line.substring(30, 32));
					// Only this first piece is trimmed; QS0102 and QS0103 text is appended
					// untrimmed and with no separator.
					descriptionCollection.append(line.substring(32).trim());
				}
				if (line.startsWith("QS0102")) {
					// dated_date is added only when isParsableDate accepts it, while maturity
					// below is stored without that check.
					if (isParsableDate(line.substring(13, 23)))
						description.put("dated_date",parseDateToInt(line.substring(13, 23)));
					
					// Parse into Double values and instantiate Doubles in the Item objects
					String coupon = line.substring(23, 29).trim();
					// A blank coupon adds no field, but non-blank text that is not a number is
					// stored as NaN by sanitize.
					if (coupon.length() > 0)
						description.put("coupon", sanitize(coupon));
					String compounding_yield = line.substring(29, 35).trim();
					if (compounding_yield.length() > 0)
						description.put("compounding_yield", sanitize(compounding_yield));

					description.put("maturity",parseDateToInt(line.substring(35, 45)));
					description.put("term_serial",line.substring(45, 46));
					String coupon_rate = line.substring(46, 47).trim();
					if (coupon_rate.length() > 0)
						description.put("calculated_coupon",coupon_rate);
					// QS0102 text starts at index 49, after the one-character calculated coupon at
					// 46 and two unread characters.
					String desc = line.substring(49);
					if (desc.length() > 0)
						descriptionCollection.append(desc);					
				}
				if (line.startsWith("QS0103")) {
					String desc = line.substring(6);
					if (desc.length() > 0)
						descriptionCollection.append(desc);
				}
				if (line.startsWith("QS0104")) {
					// add the series name to the current description
					description.put("series",line.substring(6).trim());
				}
				
				// The description spans the QS records. But when we've found one that doesn't start with Q, we've found the end
				if (!line.startsWith("Q") && descriptionCollection != null && descriptionCollection.length() > 0) {
					description.put("description",descriptionCollection.toString());
					descriptionCollection = null; // don't need any more
				}
				
				// ID layout: interest type at indexes 6 to 9 (trimmed), then eight one-character
				// flags at indexes 10 to 17, stored as read.
				if (line.startsWith("ID")) {
					description.put("interest_type",line.substring(6, 10).trim());
					description.put("guarantor",line.substring(10, 11));
					description.put("letter_of_credit",line.substring(11, 12));
					description.put("insurance",line.substring(12, 13));
					description.put("default",line.substring(13, 14));
					description.put("partial_call",line.substring(14, 15));
					description.put("complete_call",line.substring(15, 16));
					description.put("mandatory_tender",line.substring(16, 17));
					description.put("special_redemption",line.substring(17, 18));
				}
				// CA layout: three 10-character dates each followed by a 9-character price (10 to
				// 28, 29 to 47, 48 to 66), then frequency at 67 to 69 and whole/part at 70.
				if (line.startsWith("CA")) {
					description.put("call_type",line.substring(6, 10));
					if (isParsableDate(line.substring(10, 20)))
						description.put("first_call_date",parseDateToInt(line.substring(10, 20)));
					String priceCheck = line.substring(20, 29).trim();
					if (priceCheck.length() > 0)
						description.put("first_call_price",sanitize(priceCheck));
					if (isParsableDate(line.substring(29, 39)))
						description.put("next_premium_call_date",parseDateToInt(line.substring(29, 39)));
					priceCheck = line.substring(39, 48).trim();
					if (priceCheck.length() > 0)
						description.put("next_premium_call_price",sanitize(priceCheck));
					if (isParsableDate(line.substring(48, 58)))
						description.put("next_par_call_date",parseDateToInt(line.substring(48, 58)));
					priceCheck = line.substring(58, 67).trim();
					if (priceCheck.length() > 0)
						description.put("next_par_call_price",sanitize(priceCheck));
					String freqCheck = line.substring(67, 70).trim();
					if (freqCheck.length() > 0)
						description.put("call_frequency_code",freqCheck);
					String partCheck = line.substring(70, 71);
					if (partCheck.length() > 0)
						description.put("call_whole_part",partCheck);
				}
				// Every CS line becomes its own call schedule item; group and format come from
				// indexes 2 to 3 and 4 to 5.
				if (line.startsWith("CS")) {
					Item callSchedule = new Item();
					callSchedule.put("source", source);
					set.add(callSchedule);
					callSchedule.put("type", "muniterms");
					callSchedule.put("subtype", "callsched");
					callSchedule.put("cusip",cusip);
					callSchedule.put("group",new Integer(line.substring(2, 4)));
					callSchedule.put("format",new Integer(line.substring(4, 6)));
					callSchedule.put("call_type",line.substring(6, 10));
					// Unlike the CA dates, these three dates are stored without an isParsableDate
					// check.
					callSchedule.put("call_date",parseDateToInt(line.substring(19, 29)));
					callSchedule.put("call_begin_date",parseDateToInt(line.substring(29, 39)));
					callSchedule.put("call_end_date",parseDateToInt(line.substring(39, 49)));
					callSchedule.put("call_freq_code",line.substring(49, 52).trim());
					// call_price is always stored, so a blank price becomes NaN rather than being
					// left out.
					callSchedule.put("call_price",sanitize(line.substring(52, 61)));
					callSchedule.put("call_whole_part",line.substring(61, 62));
					String callPriceCheck = line.substring(62, 71).trim();
					if (callPriceCheck.length() > 0)
						callSchedule.put("call_sched_price",sanitize(line.substring(62, 71)));
				}
				if (line.startsWith("PR")) {
					// Create an item for the prerefunding ...
					Item prerefunded = new Item();
					prerefunded.put("source", source);
					set.add(prerefunded); // and queue it
					prerefunded.put("type", "muniterms");
					prerefunded.put("subtype", "prerefund");
					prerefunded.put("cusip",cusip);
					prerefunded.put("group",new Integer(line.substring(2, 4)));
					prerefunded.put("format",new Integer(line.substring(4, 6)));
					prerefunded.put("pre_refunded_type", line.substring(6, 10).trim());
					
					String prerefundDate = line.substring(10, 20).trim();
					if (isParsableDate(prerefundDate))
						prerefunded.put("pre_refunded_date", parseDateToInt(prerefundDate));
					
					String refundPriceCheck = line.substring(20, 29).trim();
					if (refundPriceCheck.length() > 0)
						prerefunded.put("pre_refunded_price", sanitize(refundPriceCheck));
					
					String issueDate = line.substring(29, 39).trim();
					// This date is checked only for being non-blank, not with isParsableDate, so
					// any non-blank text is passed to parseDateToInt.
					if (issueDate.length() > 0)
						prerefunded.put("refunding_issue_dated_date", parseDateToInt(issueDate));
					
					String refundMethodCheck = line.substring(39, 40).trim();
					if (refundMethodCheck.length() > 0)
						prerefunded.put("method_of_refunding", refundMethodCheck);
					
					String defeasanceStatus = line.substring(40, 41).trim();
					
					if (defeasanceStatus.length() > 0)
						prerefunded.put("defeasance_status", defeasanceStatus);
					
					// The two defeasance flags are stored even when blank, unlike
					// defeasance_status above.
					prerefunded.put("legal_defeasance", line.substring(41, 42));
					prerefunded.put("economic_defeasance", line.substring(42, 43));
				}
				// Format 01 starts a new put item; format 02 adds to the one from the latest
				// format 01; other formats add nothing.
				if (line.startsWith("PU")) {
					if (line.substring(4, 6).equals("01")) {
						Item putSchedule = new Item();
						currPutSchedule = putSchedule;
						putSchedule.put("source", source);
						set.add(putSchedule);
						putSchedule.put("type", "muniterms");
						putSchedule.put("subtype", "put");
						putSchedule.put("cusip",cusip);
						putSchedule.put("group",new Integer(line.substring(2, 4)));
						putSchedule.put("format",new Integer(line.substring(4, 6)));
						putSchedule.put("put_type",line.substring(6, 10));
						String putDate = line.substring(10, 20).trim();
						if (isParsableDate(putDate))
							putSchedule.put("next_put_date",parseDateToInt(putDate));
						
						String putPrice = line.substring(20, 29).trim();
						if (putPrice.length() > 0)
							putSchedule.put("next_put_price",sanitize(putPrice));
						
						putSchedule.put("put_freq_code",line.substring(29, 32));
						putSchedule.put("put_notice_min_days",line.substring(32, 36).trim());
						putSchedule.put("put_notice_max_days",line.substring(36, 40).trim());
						
						String noticeStatusCheck = line.substring(40, 41).trim();
						if (noticeStatusCheck.length() > 0)
							putSchedule.put("put_notice_status",line.substring(40, 41));
						
						putSchedule.put("put_notice_binding_status",line.substring(41, 42));
						
						String putNoticeDaysCheck = line.substring(42, 45).trim();
						if (putNoticeDaysCheck.length() > 0)
							putSchedule.put("days_put_notice_may_be_withdrawn",new Integer(putNoticeDaysCheck));
		
						putSchedule.put("put_is_expired",line.substring(45, 46));
					}
					else if (line.substring(4, 6).equals("02")) {
						currPutSchedule.put("conditional_put_reason",line.substring(6, 8));
						currPutSchedule.put("conditional_put_type",line.substring(8, 10));
					}
				}
				// Each PS line is a separate put schedule item; dates are optional, but put_price
				// is always stored, as NaN when blank.
				if (line.startsWith("PS")) {
					Item putSchedule = new Item();
					putSchedule.put("source", source);
					set.add(putSchedule);
					putSchedule.put("type", "muniterms");
					putSchedule.put("subtype", "putsched");
					putSchedule.put("cusip",cusip);
					putSchedule.put("group",new Integer(line.substring(2, 4)));
					putSchedule.put("format",new Integer(line.substring(4, 6)));
					putSchedule.put("put_type",line.substring(6, 10).trim());
					
					if (isParsableDate(line.substring(19, 29)))
						putSchedule.put("put_date",parseDateToInt(line.substring(19, 29)));
					
					if (isParsableDate(line.substring(29, 39)))
						putSchedule.put("put_begin_date",parseDateToInt(line.substring(29, 39)));
					
					if (isParsableDate(line.substring(39, 49)))
						putSchedule.put("put_end_date",parseDateToInt(line.substring(39, 49)));
					
					putSchedule.put("put_freq_code",line.substring(49, 52).trim());
					putSchedule.put("put_price",sanitize(line.substring(52, 61)));
					
					if (isParsableDate(line.substring(61, 71)))
						putSchedule.put("put_expiration_date",parseDateToInt(line.substring(61, 71)));
					
					// The notice day counts are stored untrimmed here, whereas the PU record trims
					// the same fields.
					putSchedule.put("put_notice_min_days",line.substring(71, 75));
					putSchedule.put("put_notice_max_days",line.substring(75, 79));
				}
				// Rating fields are stored untrimmed at their fixed widths, padding included.
				if (line.startsWith("RA")) {
					Item ratings = new Item();
					ratings.put("source", source);
					set.add(ratings);
					ratings.put("type", "muniterms");
					ratings.put("subtype", "ratings");
					ratings.put("cusip",cusip);
					ratings.put("group",new Integer(line.substring(2, 4)));
					ratings.put("format",new Integer(line.substring(4, 6)));
					ratings.put("rating_agency",line.substring(6, 10));
					ratings.put("rating",line.substring(10, 16));
					ratings.put("rating_type",line.substring(16, 18));
					ratings.put("rating_status",line.substring(18, 21));
					ratings.put("rating_extension",line.substring(21, 24));
					ratings.put("underlying_rating_indicator",line.substring(24, 25));
					ratings.put("euro_reg_qualifier",line.substring(25, 31));
				}
				// Only format 01 CR lines create an item; other CR formats are ignored.
				if (line.startsWith("CR")) {
					if (line.substring(4, 6).equals("01")) {
						Item creditEnhancement = new Item();
						creditEnhancement.put("source", source);
						set.add(creditEnhancement);
						creditEnhancement.put("type", "muniterms");
						creditEnhancement.put("subtype", "credit enhancement");
						creditEnhancement.put("cusip",cusip);
						creditEnhancement.put("group",new Integer(line.substring(2, 4)));
						creditEnhancement.put("format",new Integer(line.substring(4, 6)));
						creditEnhancement.put("credit_enhancement_type",line.substring(6, 10));
						// The name field is cut at index 70, but the insurance fields after it
						// need a line of at least 73 characters.
						creditEnhancement.put("credit_enhancer_name",extractField(line, 11, 70));
						creditEnhancement.put("insurance_type",line.substring(70, 72));
						creditEnhancement.put("full_secondary_mkt_insurance",line.substring(72, 73));
					}
				}
				// Together with the format check this matches only lines starting "AG0101", so
				// group is always 1.
				if (line.startsWith("AG01")) {
					if (line.substring(4, 6).equals("01")) {
						Item agent = new Item();
						agent.put("source", source);
						set.add(agent);
						agent.put("type", "muniterms");
						agent.put("subtype", "agent");
						agent.put("cusip",cusip);
						agent.put("group",new Integer(line.substring(2, 4)));
						agent.put("format",new Integer(line.substring(4, 6)));
						agent.put("agent_type",line.substring(6, 10));
						// The agent name is stored untrimmed, unlike the names read through
						// extractField.
						agent.put("agent_name",line.substring(10, 70));
						agent.put("ABA_MICR_routing_num",line.substring(70, 79));
					}
				}
				if (line.startsWith("UN")) {
					Item underwriter = new Item();
					underwriter.put("source", source);
					set.add(underwriter);
					underwriter.put("type", "muniterms");
					underwriter.put("subtype", "underwriter");
					underwriter.put("cusip",cusip);
					underwriter.put("group",new Integer(line.substring(2, 4)));
					underwriter.put("format",new Integer(line.substring(4, 6)));
					underwriter.put("underwriter_type",line.substring(6, 10));
					underwriter.put("underwriter_name",extractField(line, 11, 70));
				}
				// As with agents, only "AD0101" lines create advisor items.
				if (line.startsWith("AD01")) {
					if (line.substring(4, 6).equals("01")) {
						Item advisor = new Item();
						advisor.put("source", source);
						set.add(advisor);
						advisor.put("type", "muniterms");
						advisor.put("subtype", "advisor");
						advisor.put("cusip",cusip);
						advisor.put("group",new Integer(line.substring(2, 4)));
						advisor.put("format",new Integer(line.substring(4, 6)));
						advisor.put("advisor_type",line.substring(6, 10));
						advisor.put("advisor_name",extractField(line, 11, 70));
					}
				}
				if (line.startsWith("NO01")) {
					Item notification = new Item();
					notification.put("source", source);
					set.add(notification);
					notification.put("type", "muniterms");
					notification.put("subtype", "notification");
					notification.put("cusip",cusip);
					notification.put("group",new Integer(line.substring(2, 4)));
					notification.put("format",new Integer(line.substring(4, 6)));
					notification.put("event_type",line.substring(6, 10));
					if (isParsableDate(line.substring(10, 20)))
						notification.put("event_date",parseDateToInt(line.substring(10, 20)));
					notification.put("event_price",sanitize(line.substring(20, 29)));
					notification.put("missed_payment_code",line.substring(29, 30));
					if (isParsableDate(line.substring(30, 40)))
						notification.put("default_dist_filing_date",parseDateToInt(line.substring(30, 40)));
					notification.put("military_time_of_tender",line.substring(40, 44));
					notification.put("tender_time_zone",line.substring(44, 48));
					// The amount spans indexes 48 to 60 and index 61 is not read before the
					// bankruptcy filing type.
					notification.put("call_or_tender_amount",sanitize(line.substring(48, 61)));
					notification.put("bankruptcy_filing_type",line.substring(62, 64));
					if (isParsableDate(line.substring(64, 74)))
						notification.put("bankruptcy_reorg_date",parseDateToInt(line.substring(64, 74)));
					notification.put("bankruptcy_filer",line.substring(74, 78));
				}
				if (line.startsWith("RC")) {
					Item disclosure = new Item();
					disclosure.put("source", source);
					set.add(disclosure);
					disclosure.put("type", "muniterms");
					disclosure.put("subtype", "disclosure");
					disclosure.put("cusip",cusip);
					disclosure.put("group",new Integer(line.substring(2, 4)));
					disclosure.put("format",new Integer(line.substring(4, 6)));
					disclosure.put("disclosure_filing_type",line.substring(6, 10));
					disclosure.put("id_prefix",line.substring(10, 11));
					disclosure.put("document_id",line.substring(11, 26));
					if (isParsableDate(line.substring(26, 36)))
						disclosure.put("on_file_date",parseDateToInt(line.substring(26, 36)));
					disclosure.put("time_received",line.substring(36, 46));
				}
				if (line.startsWith("TE")) {
					Item comment = new Item();
					comment.put("source", source);
					set.add(comment);
					comment.put("type", "muniterms");
					comment.put("subtype", "comment");
					comment.put("cusip",cusip);
					comment.put("group",new Integer(line.substring(2, 4)));
					comment.put("format",new Integer(line.substring(4, 6)));
					comment.put("comment_type",line.substring(6, 7));
					// The comment text runs from index 7 up to index 79, or to the end of a
					// shorter line.
					comment.put("comment",extractField(line, 8, 80));
				}
			}
			catch (StringIndexOutOfBoundsException ioob) {
				// records too short for their fields are skipped
			}
			
			// Read in another line
			line = reader.readLine();
			
			// Chop it off if we've reached the max
			if (++linesInCurrOutputFile >= maxItemsPerSet && line != null && line.startsWith("QS0101")) {
				// Output indexes start at 1. Once the limit is reached, the chunk is cut before the
				// next QS0101 record, so each security's records stay in one chunk.
				if (descriptionCollection != null && descriptionCollection.length() > 0) {
					// The text must go into the item before its set is written, and clearing the
					// builder stops the next QS0101 from storing it again.
					description.put("description",descriptionCollection.toString());
					descriptionCollection = null;
				}
				++outputFileIndex;
				// Before creating another, write this one
				writeOutputFile(set, outputFile, outputFileIndex, job);
				// Items added after this point belong to the next chunk; the written set is no
				// longer referenced.
				set = new MetricsSet();
				linesInCurrOutputFile = 0;
			}
		}
		// Store any text still collected for the last description
		if (descriptionCollection != null && descriptionCollection.length() > 0) {
			// Stores the text when the stream ends while a description is still open.
			description.put("description",descriptionCollection.toString());
		}
		// write out whatever's left at the end, if anything
		if (set.size() > 0) {
			writeOutputFile(set, outputFile, ++outputFileIndex, job);
		}
	}
	
	/**
	 * Parsing ignores surrounding whitespace, so " 101.500 " gives 101.5, while blank or
	 * non-numeric text gives NaN instead of an exception.
	 */
	private static Double sanitize (String string) {
		Double value = Double.NaN;
		try {
			value = new Double(string);
		}
		catch (NumberFormatException nfe) {
			// Unparsable values become NaN
		}
		return value;
	}
}
