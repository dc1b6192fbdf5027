/*
 * Checked exception for bad command-line arguments. Each constructor hands its arguments to the
 * matching Exception constructor, and the missing-argument and unexpected-value exceptions extend
 * it.
 */
package com.ixredor.common.args;

/**
 * Argument exception throwables.
 *
 */
public class ArgumentException extends Exception {

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * @see  java.lang.Exception#Exception()
     */
    public ArgumentException() {
        super();
    }

    /**
     * @see  java.lang.Exception#Exception(String)
     */
    public ArgumentException(String s) {
        super(s);
    }

    /**
     * @see  java.lang.Exception#Exception(Throwable)
     */
    public ArgumentException(Throwable e) {
        // Exception builds the message from the cause's toString().
        super(e);
    }

    /**
     * @see  java.lang.Exception#Exception(String, Throwable)
     */
    public ArgumentException(String s, Throwable e) {
        super(s, e);
    }
}
