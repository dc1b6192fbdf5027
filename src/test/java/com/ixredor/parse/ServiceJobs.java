package com.ixredor.parse;

import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.sax.ItemParser;
import com.ixredor.ingest.ServiceRuns;
import com.ixredor.jobs.JobRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.parsers.SAXParserFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Runs one job through the job-control service, as a job definition with a run-once schedule, and
 * reads the item XML it writes.
 */
public final class ServiceJobs {

	private ServiceJobs() {
	}

	/**
	 * Writes jobs.xml (one job of the handler class, with the given elements) and
	 * jobcontrol.properties into dir, starts the service on them and stops it once every expected
	 * file is written: item XML up to its closing tag, any other file as soon as it is there.
	 */
	public static void run(File dir, String handler, String elements, File... expected) throws Exception {
		run(dir, handler, elements, () -> ServiceRuns.written(expected));
	}

	/**
	 * As above, stopping the service once the job is done by the given test.
	 */
	public static void run(File dir, String handler, String elements, Callable<Boolean> done) throws Exception {
		ServiceRuns.run(dir, "", handler, elements, done);
	}

	/**
	 * A runner of the handler class holding the job read from the definition, as the service
	 * makes it for a run.
	 */
	public static JobRunner runner(File dir, String handler, String elements) throws Exception {
		return ServiceRuns.runner(dir, "", handler, elements);
	}

	/**
	 * Copies a test resource of the given class's package into the folder, under its own name.
	 */
	public static File copy(Class<?> owner, String resource, File folder) throws Exception {
		folder.mkdirs();
		File file = new File(folder, resource);
		try (InputStream in = owner.getResourceAsStream(resource)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return file;
	}

	/**
	 * Writes a one-page PDF holding the paragraphs, one line each, set apart by blank space.
	 */
	public static File writePdf(File file, String... paragraphs) throws Exception {
		file.getParentFile().mkdirs();
		try (PDDocument document = new PDDocument()) {
			PDPage page = new PDPage();
			document.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(document, page)) {
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 11);
				text.newLineAtOffset(72, 720);
				for (String paragraph : paragraphs) {
					text.showText(paragraph);
					text.newLineAtOffset(0, -30);
				}
				text.endText();
			}
			document.save(file);
		}
		return file;
	}

	/**
	 * The items of an item XML file, each holding its fields' text under the field names.
	 */
	public static List<Item> items(File xml) throws Exception {
		ItemParser parser = new ItemParser();
		SAXParserFactory.newInstance().newSAXParser().parse(xml, parser);
		return new ArrayList<Item>(parser.getItems());
	}
}
