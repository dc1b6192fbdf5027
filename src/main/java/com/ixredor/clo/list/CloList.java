package com.ixredor.clo.list;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The list of CLO deal documents, looked up by PDF file name. The list is a CSV file with one
 * document a line and no header: file name, document type, deal name, date. Fields holding commas
 * are quoted; blank lines are skipped.
 *
 * <pre>
 * deal1.pdf,Indenture,"Alpha CLO, Ltd.",2012-05-24
 * </pre>
 */
public final class CloList {

    private Map<String, DealDocument> documents = new HashMap<String, DealDocument>();

    private CloList() {
    }

    /**
     * A line with fewer than four fields fails the load. A file name listed twice keeps its last
     * line.
     */
    public static CloList load(File file) throws IOException {
        CloList list = new CloList();
        CSVReader reader = new CSVReader(new FileReader(file));
        try {
            String[] fields;
            int lineNumber = 0;
            while ((fields = reader.readNext()) != null) {
                lineNumber++;
                if (fields.length == 1 && fields[0].trim().length() == 0) {
                    continue;
                }
                if (fields.length < 4) {
                    throw new IOException("Expected file name, document type, deal name and date on line "
                            + lineNumber + " of " + file.getAbsolutePath());
                }
                DealDocument deal = new DealDocument(fields[0].trim(), fields[1].trim(), fields[2].trim(),
                        fields[3].trim());
                list.documents.put(deal.getFileName(), deal);
            }
        } finally {
            reader.close();
        }
        return list;
    }

    /**
     * @return the deal document listed for the PDF file name, or null if it is not listed
     */
    public DealDocument get(String pdfFileName) {
        return documents.get(pdfFileName);
    }
}
