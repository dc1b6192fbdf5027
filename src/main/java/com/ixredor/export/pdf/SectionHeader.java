/*
 * A TitleBlock whose isComplete returns true, so XmlTextHandler writes it at once instead of
 * waiting for more paragraphs. The heading string is stored apart from the block's appended text.
 */
package com.ixredor.export.pdf;

/**
 * A numbered section heading. It is always complete.
 */
public final class SectionHeader extends TitleBlock {

    private String heading;

    public SectionHeader(String title, String heading) {
        super(title);
        this.heading = heading;
    }

    @Override
    public final boolean isComplete() {
        return true;
    }

    public final String getHeading() {
        return heading;
    }
}
