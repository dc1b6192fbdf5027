/*
 * Reports an argument that was given a value it should not take. It keeps both the name and the
 * value so that getMessage() can quote them.
 */
package com.ixredor.common.args;

public final class UnexpectedValueException extends ArgumentException {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private String argName;
    private String value;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public UnexpectedValueException(String argName, String value) {
        // Only the name goes to the superclass. getMessage() builds its text from both fields; for
        // example, name "port" and value "x" give "An unexpected value, x was provided for
        // argument port".
        super(argName);
        this.argName = argName;
        this.value = value;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public final String getMessage() {
        return "An unexpected value, " + value + " was provided for argument " + argName;
    }
}
