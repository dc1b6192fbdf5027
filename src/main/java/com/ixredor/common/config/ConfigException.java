/*
 * Checked exception for configuration failures, such as a directory that cannot be created or a
 * proxy file that cannot be parsed, backed up or moved.
 */
package com.ixredor.common.config;

/**
 * Exceptions relating to configuration.
 *
 */
public final class ConfigException extends Exception {

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * @see  java.lang.Exception#Exception()
     */
    public ConfigException() {
        super();
    }

    /**
     * @see  java.lang.Exception#Exception(String)
     */
    public ConfigException(String s) {
        super(s);
    }

    /**
     * @see  java.lang.Exception#Exception(Throwable)
     */
    private ConfigException(Throwable e) {
        // This constructor is private, so code outside this class can attach a cause only together
        // with a message.
        super(e);
    }

    /**
     * @see  java.lang.Exception#Exception(String, Throwable)
     */
    public ConfigException(String s, Throwable e) {
        super(s, e);
    }
}
