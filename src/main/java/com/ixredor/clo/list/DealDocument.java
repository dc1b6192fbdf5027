package com.ixredor.clo.list;

/**
 * One deal document of the CLO list: the PDF's file name, its document type, the deal's name and
 * the document date, all as written in the list.
 */
public final class DealDocument {

    private String fileName;
    private String docType;
    private String dealName;
    private String date;

    public DealDocument(String fileName, String docType, String dealName, String date) {
        this.fileName = fileName;
        this.docType = docType;
        this.dealName = dealName;
        this.date = date;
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

    @Override
    public String toString() {
        return dealName + " (" + docType + ", " + date + "): " + fileName;
    }
}
