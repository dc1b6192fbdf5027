package com.ixredor.parse;

import static org.junit.jupiter.api.Assertions.fail;

import com.ixredor.common.sets.Item;
import com.ixredor.common.xml.sax.ItemParser;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobDefinitionsReader;
import com.ixredor.jobs.JobExecutor;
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
		run(dir, handler, elements, () -> written(expected));
	}

	/**
	 * As above, stopping the service once the job is done by the given test.
	 */
	public static void run(File dir, String handler, String elements, Callable<Boolean> done) throws Exception {
		writeJobs(dir, handler, elements);
		File properties = new File(dir, "jobcontrol.properties");
		Files.writeString(properties.toPath(), "jobs.file=jobs.xml\n");
		JobExecutor service = JobExecutor.start(properties);
		try {
			long end = System.currentTimeMillis() + 60000;
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					fail("The job did not write all of its files in time.");
				}
				Thread.sleep(100);
			}
		} finally {
			service.stop();
		}
	}

	/**
	 * A runner of the handler class holding the job read from the definition, as the service
	 * makes it for a run.
	 */
	public static JobRunner runner(File dir, String handler, String elements) throws Exception {
		Job2 job = new JobDefinitionsReader().read(writeJobs(dir, handler, elements)).get(0);
		JobRunner runner = (JobRunner) Class.forName(handler).getDeclaredConstructor().newInstance();
		runner.setJob(job);
		return runner;
	}

	private static File writeJobs(File dir, String handler, String elements) throws Exception {
		File jobs = new File(dir, "jobs.xml");
		Files.writeString(jobs.toPath(), "<jobs><job id=\"job\" handler=\"" + handler + "\">"
				+ "<schedule type=\"once\"/>" + elements + "</job></jobs>");
		return jobs;
	}

	private static boolean written(File... files) throws Exception {
		for (File file : files) {
			if (!file.exists() || (file.getName().endsWith(".xml")
					&& !Files.readString(file.toPath()).trim().endsWith("</xml>"))) {
				return false;
			}
		}
		return true;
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
