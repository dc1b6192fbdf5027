package com.ixredor.ingest.definitions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefinitionsExtractorTest {

	@TempDir
	File dir;

	/**
	 * Each .txt agreement in the folder gives a .pipe file beside it with one row per defined term
	 * (page marks and numbers dropped, wrapped lines joined, a space before the colon allowed);
	 * other files are left alone.
	 */
	@Test
	void turnsAFolderOfAgreementsIntoPipeFiles() throws Exception {
		try (InputStream in = getClass().getResourceAsStream("cwalt-2005-7.txt")) {
			Files.copy(in, new File(dir, "cwalt-2005-7.txt").toPath());
		}
		Files.write(new File(dir, "notes.doc").toPath(), "DEFINITIONS".getBytes(StandardCharsets.UTF_8));

		DefinitionsExtractor.main(new String[] {dir.getAbsolutePath()});

		List<String> rows = Files.readAllLines(new File(dir, "cwalt-2005-7.pipe").toPath());
		String deal = "CWALT Mortgage Pass-Through Certificates, Series 2005-7";
		assertEquals("deal|type|term|definition", rows.get(0));
		assertEquals(deal + "|definition|Accrual Period|With respect to any Class of Certificates, the calendar"
				+ " month preceding the month of the Distribution Date.", rows.get(1));
		assertEquals(deal + "|definition|Agreement|This Pooling and Servicing Agreement and all amendments hereof.", rows.get(2));
		assertEquals(deal + "|definition|Closing Date|March 30, 2005.", rows.get(3));
		assertEquals(deal + "|definition|Cut-off Date|March 1, 2005.", rows.get(4));
		assertEquals(5, rows.size());
		assertFalse(new File(dir, "notes.pipe").exists());

		assertThrows(Exception.class, () -> DefinitionsExtractor.main(new String[] {new File(dir, "notes.doc").getAbsolutePath()}));
	}
}
