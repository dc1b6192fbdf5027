/*
 * Checked base exception for broadcast failures; each constructor passes its arguments unchanged
 * to the matching Exception constructor.
 */
package com.ixredor.common.broadcast;

//
//                         Broadcast Exception                            
//   -----------------------------------------------------------------------------------------------------------------------
//   Superclass for broadcast exceptions.
//   -----------------------------------------------------------------------------------------------------------------------
//   
public class BroadcastException extends Exception {

	public BroadcastException() {
		super();
	}

	public BroadcastException(String message) {
		super(message);
	}

	public BroadcastException(Throwable cause) {
		super(cause);
	}

	public BroadcastException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * With enableSuppression false, addSuppressed has no effect; with writableStackTrace false, no
	 * stack trace is filled in.
	 */
	public BroadcastException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}
}
