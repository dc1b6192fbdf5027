/*
 * Streams items as Solr-style XML, adding to each item a random id, optional source and subtype
 * tag fields and an optional as-of date taken from the job. Calls must follow this order: start or
 * startToFile, then for each item createItem, addField or addSourceFields, and endItem, then
 * finish, or discard after a failed conversion. The XmlWriter and job set by start are shared by
 * every later call. Each field written to the XML is also put into the Item, which endItem
 * broadcasts to listeners.
 */
package com.ixredor.export;

import com.ixredor.common.index.BuilderException;
import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.OutputFormat;
import com.ixredor.common.xml.XmlException;
import com.ixredor.common.xml.XmlWriter;
import com.ixredor.jobs.JobRunner;
import com.ixredor.jobs.SourceTag;
import com.ixredor.jobs.SubtypeTag;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlItemWriter extends SolrXmlWriter {
	private static final Logger LOG = LoggerFactory
			.getLogger(XmlItemWriter.class);

	/**
	 * Set by start; every item and field method writes through it, so calling them before start
	 * fails.
	 */
	private XmlWriter xmlWriter;

	/**
	 * Non-null only after startToFile; closeWriter closes only this writer, never a sink passed
	 * directly to start.
	 */
	private Writer writer = null;
	private JobRunner job;

	// only one source tag and one subtype tag are supported
	private String extraTag = null;
	private String extraValue = null;
	private String secondTag = null;
	private String secondValue = null;

	/**
	 * Writes output to XML.
	 */
	public final void start(JobRunner job, Writer sink)
			throws ConverterException {
		this.job = job;
		try {
			xmlWriter = new XmlWriter(sink);
			// The root element is opened once here and closed only by finish.
			xmlWriter.writeFormatOpen(OutputFormat.XML);
		} catch (XmlException e) {
			throw new ConverterException("Problem starting XML.", e);
		}
		if (job.getJob().hasSourceTag()) {
			SourceTag srcTag = job.getJob().getSourceTag();
			extraTag = srcTag.getTag();
			extraValue = srcTag.getValue();
		}
		if (job.getJob().hasSubtypeTag()) {
			SubtypeTag scndTag = job.getJob().getSubtypeTag();
			secondTag = scndTag.getTag();
			secondValue = scndTag.getValue();
		}

	}

	public final void startToFile(JobRunner job, File outputFile)
			throws ConverterException {
		writer = null;

		try {
			// The overwrite flag chooses truncating over appending; openFileWriter also creates
			// missing parent directories.
			writer = openFileWriter(outputFile, job.getJob().isOverwrite());
		} catch (IOException e) {
			throw new ConverterException("Problem getting output writer.", e);
		}
		start(job, writer);
	}

	/**
	 * Starts a new item and adds the solrId, tags, and as-of date to it.
	 */
	public Item createItem() throws ConverterException {
		try {
			Item item = new Item();
			xmlWriter.writeFormatOpen(OutputFormat.ITEM);
			String solrId = UUID.randomUUID().toString();
			xmlWriter.writeElement(OutputFormat.SOLRID_STRING, solrId);

			// The id is put into the Item directly, so its name gets no type suffix and skips the
			// type check.
			addField(item, new SolrField(OutputFormat.SOLRID_STRING.name()
					.toLowerCase(), solrId));

			if (extraTag != null && extraValue != null) {
				// buildField adds a type suffix chosen from the value and returns null when the
				// value fails its type check; addField then skips it.
				addField(item, buildField(xmlWriter, extraTag, extraValue));
			}

			if (secondTag != null && secondValue != null) {
				addField(item, buildField(xmlWriter, secondTag, secondValue));
			}

			if (job.hasAsOfDate()) {
				// Converted to an integer string of year*10000 + month*100 + day before buildField
				// types it.
				String yyyymmdd = toDateInt(job.getAsOfDate()).toString();
				String tag = job.getAsOfTag();
				if (tag == null) {
					tag = OutputFormat.AS_OF_DATE_INT.name().toLowerCase();
				}
				addField(item, buildField(xmlWriter, tag, yyyymmdd));
			}
			return item;
		} catch (Exception e) {
			throw new ConverterException("Problem initializing item.", e);
		}
	}

	public final void addField(Item item, String name, String value)
			throws ConverterException {
		try {
			// A null field means the value was empty or failed its type check, so nothing is
			// recorded.
			SolrField field = buildField(xmlWriter, name, value);
			if (field != null) {
				addField(item, field);
			}
		} catch (XmlException e) {
			throw new ConverterException("Problem adding tag to item.", e);
		}
	}

	public final void addSourceFields(Item item, Item sourceItem)
			throws ConverterException {
		Item newItem = new Item();
		try {
			for (String tag : sourceItem.keySet()) {
				SolrField field = buildField(xmlWriter, tag,
						sourceItem.get(tag));
				if (field != null) {
					// Keeps the original value under the suffixed name. Fields are merged into
					// item only after all succeed, so an XmlException leaves item unchanged.
					newItem.put(field.getName(), sourceItem.get(tag));
				}
			}
		} catch (XmlException e) {
			throw new ConverterException("Problem writing source item to XML.",
					e);
		}
		item.addAll(newItem);
	}

	private static void addField(Item item, SolrField field) {
		if (field != null) {
			item.put(field.name, field.value);
		}
	}

	/**
	 * Clean up the item by writing final bits of XML. Send the item to listeners when done.
	 * 
	 * @param point
	 *            Item to be used for the listener event.
	 */
	public final void endItem(Item point, boolean flush_after)
			throws ConverterException {
		try {
			xmlWriter.writeFormatClose(OutputFormat.ITEM);
			if (flush_after) {
				xmlWriter.flush();
			}
			// Listeners are notified only after the item element is closed.
			job.broadcast(ExportEvent.NEW_ITEM, point);
		} catch (Exception e) {
			throw new ConverterException("Problem ending the item.", e);
		}

	}

	public final void endItem(Item point) throws ConverterException {
		endItem(point, false);
	}

	/**
	 * Closes the file opened by startToFile and deletes it, after a conversion that failed.
	 */
	public final void discard(File outputFile) {
		// Closed before deleting, since an open writer can block deletion.
		closeWriter();
		if (outputFile.exists() && !outputFile.delete()) {
			LOG.error("Problem deleting output file: " + outputFile.getAbsolutePath());
		}
	}

	public void finish(boolean flush_after) throws ConverterException {
		try {
			xmlWriter.writeFormatClose(OutputFormat.XML);
			xmlWriter.flush();
		} catch (XmlException e) {
			throw new ConverterException("Problem finishing the conversion.", e);
		} finally {
			// Runs even when closing the root element fails. DONE is sent only when flush_after is
			// set, and a failed broadcast is only logged.
			closeWriter();
			if (flush_after) {
				try {
					job.broadcast(ExportEvent.DONE, null);
				} catch (BuilderException e) {
					LOG.error("Problem notifying listeners of completion.", e);
				}
			}
		}
	}

	/**
	 * Closes the file writer of startToFile, if any; a failure to close is ignored.
	 */
	private void closeWriter() {
		if (writer != null) {
			try {
				writer.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
