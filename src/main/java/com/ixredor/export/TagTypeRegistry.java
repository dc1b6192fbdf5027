/*
 * Keeps three lists of normalized tag names, one each for DOUBLE, INT and STRING, filled through
 * register or the public add methods. Every name is lowercased and trimmed. Unless preserveCase is
 * set, it is also passed through Workspace.stripSuffix. Lookups in isForced and formatForced
 * always strip the suffix, so a tag stored with preserveCase true matches only when stripping
 * leaves the lookup name unchanged.
 */
package com.ixredor.export;

import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;

import java.util.ArrayList;

/**
 * Tags for which the detected type should always be of a specific data type
 * (ie. double, int etc).
 */
public final class TagTypeRegistry {

    private ArrayList<String> doubleTags = new ArrayList<String>();
    private ArrayList<String> intTags = new ArrayList<String>();
    private ArrayList<String> stringTags = new ArrayList<String>();

    /**
     * A FieldType other than STRING, DOUBLE or INT is ignored and nothing is registered.
     */
    public final void register(String tagName, boolean preserveCase, FieldType type) {
        if (type == FieldType.STRING) {
            addString(tagName, preserveCase);
        } else if (type == FieldType.DOUBLE) {
            addDouble(tagName, preserveCase);
        } else if (type == FieldType.INT) {
            addInt(tagName, preserveCase);
        }
    }

    private void register(String tagName, FieldType type) {
        register(tagName, false, type);
    }

    public final void addDoubles(boolean preserveCase, String... tags) {
        for (String tag : tags) {
            addDouble(tag, preserveCase);
        }
    }

    private void addDoubles(String... tagNames) {
        addDoubles(false, tagNames);
    }

    private void addDouble(String tag, boolean preserveCase) {
        doubleTags.add(normalize(tag, preserveCase));
    }

    private void addDouble(String tag) {
        addDouble(tag, false);
    }

    public final void addInts(boolean preserveCase, String... tags) {
        for (String tag : tags) {
            addInt(tag, preserveCase);
        }
    }

    private void addInts(String... tags) {
        addInts(false, tags);
    }

    private void addInt(String tag, boolean preserveCase) {
        intTags.add(normalize(tag, preserveCase));
    }

    private void addInt(String tag) {
        addInt(tag, false);
    }

    public final void addStrings(boolean preserveCase, String... tags) {
        for (String tag : tags) {
            addString(tag, preserveCase);
        }
    }

    private void addStrings(String... tags) {
        addStrings(false, tags);
    }

    private void addString(String tag, boolean preserveCase) {
        stringTags.add(normalize(tag, preserveCase));
    }

    private void addString(String tag) {
        addString(tag, false);
    }

    private static String normalize(String tagName, boolean preserveCase) {
        // Lowercasing applies even with preserveCase set; the flag only decides whether the suffix
        // is stripped.
        String name = tagName.toLowerCase().trim();
        if (preserveCase) {
            return name;
        } else {
            return Workspace.stripSuffix(name);
        }
    }

    private String normalize(String name) {
        return normalize(name, false);
    }

    public final boolean isForced(String field) {
        String normalized = normalize(field);
        // The lists are scanned linearly, and a tag registered twice is stored twice.
        return doubleTags.contains(normalized) || intTags.contains(normalized) || stringTags.contains(normalized);
    }

    public final String formatForced(String field) throws ConverterException {
        String normalized = normalize(field);
        FieldType type = null;

        // The check order sets precedence: a tag in both the double and int lists is formatted as
        // DOUBLE.
        if (doubleTags.contains(normalized)) {
            type = FieldType.DOUBLE;
        } else if (intTags.contains(normalized)) {
            type = FieldType.INT;
        } else if (stringTags.contains(normalized)) {
            type = FieldType.STRING;
        } else {
            throw new ConverterException("Tag, " + field + ", is not registered to be forced.");
        }

        // The caller's original field string is passed on here, not the lowercased, normalized
        // name.
        return Workspace.appendSuffixStripped(field, type);
    }
}
