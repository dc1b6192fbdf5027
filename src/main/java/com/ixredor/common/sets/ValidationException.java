package com.ixredor.common.sets;

/**
 * Thrown when a value, a setting or an input does not pass validation.
 */
public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}

	public ValidationException(Throwable cause) {
		super(cause);
	}

	public ValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
