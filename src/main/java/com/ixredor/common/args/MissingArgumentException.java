/*
 * Signals that a required argument flag was not supplied. It keeps the flag name, and getMessage()
 * builds the full text from that name.
 */
package com.ixredor.common.args;

public final class MissingArgumentException extends ArgumentException {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String argName;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public MissingArgumentException(String argName) {
        // The bare name also becomes the superclass message, but getMessage() below overrides what
        // callers read.
        super(argName);
        this.argName = argName;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public final String getMessage() {
        return "Missing a required argument: " + argName;
    }
}
