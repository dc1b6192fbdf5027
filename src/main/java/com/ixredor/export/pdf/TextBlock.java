package com.ixredor.export.pdf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextBlock {

    private static final String SECTION_NUMBER_PATTERN = "(((?i)Section\\s+)?([0-9]+\\.)([0-9\\.]+)?)";
    private static final String SUBSECTION_LABEL_PATTERN = "(\\([a-zA-Z]\\))|"
            + "(\\([ivxlcdmIVXLCDM]{1,5}\\))";

    /**
     * Group 1 is the whole line, group 2 the section number or label, and group 9 the text after
     * it; the groupCount checks rely on this.
     */
    private static final Pattern LINE_PATTERN = Pattern.compile("((" + SECTION_NUMBER_PATTERN + "|"
            + SUBSECTION_LABEL_PATTERN + ")\\s+(.*))");
    /**
     * Splits at the first period followed by whitespace, e.g. "Definitions. (a) Term" gives
     * "Definitions." and "(a) Term".
     */
    private static final Pattern SENTENCE_PATTERN = Pattern.compile("((.+?)\\.)\\s+(.+)");

    /**
     * Matches table-of-contents lines such as "Definitions ..... 4", which are kept as a single
     * plain block.
     */
    private static final Pattern TOC_PATTERN = Pattern.compile("(.*?)(\\.{3,}\\s*[0-9]+)(.*?)");

    // text ending this way is complete
    private static final String TERMINATOR_PATTERN = "(.*?)((?i)(\\.|:|;|;\\s*and|;\\s*or))";

    private StringBuilder text;

    private TextBlock(String firstParagraph) {
        text = new StringBuilder();
        if (firstParagraph != null) {
            text.append(firstParagraph);
        }
    }

    public TextBlock() {
        this(null);
    }

    public final void append(String text) {
        this.text.append(text);
    }

    public boolean isComplete() {
        return text.toString().matches(TERMINATOR_PATTERN);
    }

    public final String getText() {
        return text.toString();
    }

    /**
     * Splits a paragraph into blocks: a numbered section heading, possibly
     * followed by a labelled subsection paragraph or plain text, or a labelled
     * subsection paragraph. Any other text becomes a single plain block.
     * 
     * @param text the paragraph text
     * @return the blocks, never empty
     */
    public static List<TextBlock> parse(String text) {
        List<TextBlock> blocks = new ArrayList<TextBlock>();

        if (text != null && text.length() > 0) {
            Matcher lineMatcher = LINE_PATTERN.matcher(text);
            if (lineMatcher.matches() && lineMatcher.groupCount() >= 9) {
                Matcher toc = TOC_PATTERN.matcher(text);
                // table of contents lines are kept as plain text
                if (!toc.matches()) {

                    String firstToken = lineMatcher.group(2).trim();
                    String line = lineMatcher.group(1).trim();

                    // subsection paragraphs: the first token is the label
                    // for the block
                    if (!firstToken.matches(SECTION_NUMBER_PATTERN)) {

                        SubsectionParagraph block = new SubsectionParagraph(firstToken, line);
                        blocks.add(block);

                    } else {
                        String l = lineMatcher.group(9).trim(); // some text that
                                                                // follows a title
                        Matcher sentenceMatcher = SENTENCE_PATTERN.matcher(l);
                        // E.g. "1.1 Definitions. (a) Term" gives SectionHeader("1.1",
                        // "Definitions.") followed by a subsection block for "(a) Term".
                        if (sentenceMatcher.matches() && sentenceMatcher.groupCount() >= 3) {
                            String sentenceText = sentenceMatcher.group(1).trim();

                            blocks.add(new SectionHeader(firstToken, sentenceText));

                            // store the rest of the line as a new block or new block
                            // with a marked paragraph
                            String nl = sentenceMatcher.group(3).trim();
                            lineMatcher = LINE_PATTERN.matcher(nl);
                            if (lineMatcher.matches() && lineMatcher.groupCount() >= 9) {
                                String label = lineMatcher.group(2).trim();
                                if (label.matches(SUBSECTION_LABEL_PATTERN)) {
                                    SubsectionParagraph block = new SubsectionParagraph(label, nl);
                                    blocks.add(block);
                                }
                            }

                            // without a subsection label the rest of the line
                            // becomes a plain block
                            if (blocks.size() < 2) {
                                blocks.add(new TextBlock(nl));
                            }
                        } else {
                            // With no sentence break, e.g. "2 Definitions", the heading keeps the
                            // whole line.
                            blocks.add(new SectionHeader(firstToken, line));
                        }
                    }
                }
            }
        }

        // Guarantees a non-empty list; XmlTextHandler takes the last element without checking.
        if (blocks.size() == 0) {
            TextBlock block = new TextBlock(text);
            blocks.add(block);
        }

        return blocks;
    }
}
