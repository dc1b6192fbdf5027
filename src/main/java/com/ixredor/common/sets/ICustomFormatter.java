package com.ixredor.common.sets;

/**
 * Formatter interface to allow for custom formatting of objects (e.g., date or number)
 */
public interface ICustomFormatter {
    /**
     * Formats the specified object.
     * @param object input object
     * @param format the format, in a custom format/pattern
     * @return string representation of specified object
     */
    String format(Object object, String format);
}
