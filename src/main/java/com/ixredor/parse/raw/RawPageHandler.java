/*
 * Takes a text page, writes its content to a ".md" raw file, and runs the job's model with that
 * content as the addendum. It then writes each item of the model's result set to an XML file named
 * after the raw file. Any page that isn't text throws a ProcessingException.
 */
package com.ixredor.parse.raw;

import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.TextPage;
import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;
import com.ixredor.export.ConverterException;
import com.ixredor.export.XmlItemWriter;
import com.ixredor.http.job.HttpJob;
import com.ixredor.ingest.ProcessingException;
import com.ixredor.ingest.jobs.runner.ModelRunner;

import java.io.File;
import java.net.URL;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawPageHandler extends HttpJob {

	private static final Logger LOG = LoggerFactory
			.getLogger(RawPageHandler.class);

	@Override
	@SneakyThrows
	protected final boolean processPage(Page htmlPage, URL url) {

		// Never reassigned, so every normal return is true; failures show up as exceptions or only
		// in the log.
		boolean result = true;

		if (htmlPage instanceof TextPage) {

			LOG.info("Writing raw data to file.");

			TextPage textPage = (TextPage) htmlPage;
			String content = textPage.getContent();

			File rawOutFile;
			rawOutFile = writeRawFile(content, url, ".md");

			LOG.info("Raw data written to: " + rawOutFile.getAbsolutePath());

			LOG.info("Running model: " + job.getMonitor().getName());
			ModelRunner runner = new ModelRunner(job);

			Result modelResult = null;

			// A model failure is only logged: modelResult stays null, and the run ends with the
			// "No result data" warning instead of an XML file.
			try {
				Result modelIn = new Result();
				modelIn.setAddendum(content);
				modelResult = runner.runModel(modelIn, new String[] { "-addendum" });
			} catch (Exception e) {
				LOG.error("An error occurred.", e);
			}

			if (modelResult != null && modelResult.getSet() != null) {

				File outFile = outputFileFor(rawOutFile, ".xml");

				LOG.info("Indexing result data and writing to XML: "
						+ outFile.getAbsolutePath());
				XmlItemWriter writer = new XmlItemWriter();
				// discard is called only after startToFile has succeeded, so a failure while
				// opening the file is not followed by discarding a file that was never started.
				boolean started = false;

				try {

					writer.startToFile(this, outFile);
					started = true;

					for (Item item : modelResult.getSet()) {
						Item out = writer.createItem();
						writer.addSourceFields(out, item);
						writer.endItem(out);
					}

					writer.finish(true);

				} catch (ConverterException e) {
					if (started) {
						writer.discard(outFile);
					}
					throw new ProcessingException(
							"Problem converting/indexing metrics set.", e);
				}
			} else {
				LOG.warn("No result data.");
			}

		} else {
			throw new ProcessingException(
					"Unexpected page format. Expected text.");
		}

		return result;
	}
}
