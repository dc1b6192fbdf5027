/*
 * Base class for blocks with a title; getCleanTitle returns that title with any trailing dots
 * removed.
 */
package com.ixredor.export.pdf;

public abstract class TitleBlock extends TextBlock {

    private String title;

    public TitleBlock(String title) {
        this.title = title;
    }

    public final String getCleanTitle() {
        // For example, "3." becomes "3" and "Section 2.1.." becomes "Section 2.1".
        return title.replaceAll("(\\.+)$", "");
    }
}
