/*
 * Holds the five text values that say where a document comes from. They are set once by the
 * constructor and only read afterwards; XmlDocumentWriter reads them for its document element and
 * writes an empty element for any null.
 */
package com.ixredor.export.pdf;

/**
 * Where a document comes from: its source, file name, document type, deal name and date.
 */
public final class SourceDetails {

    private String source;
    private String fileName;
    private String docType;
    private String dealName;
    private String date;

    /**
     * Any argument may be null; nothing here checks it.
     */
    public SourceDetails(String source, String fileName, String docType, String dealName, String date) {
        this.source = source;
        this.fileName = fileName;
        this.docType = docType;
        this.dealName = dealName;
        this.date = date;
    }

    public final String getSource() {
        return source;
    }

    public final String getFileName() {
        return fileName;
    }

    public final String getDocType() {
        return docType;
    }

    public final String getDealName() {
        return dealName;
    }

    public final String getDate() {
        return date;
    }
}
