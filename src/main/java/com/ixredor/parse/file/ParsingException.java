/*
 * Only the no-argument constructor is public, so code outside this class can create it only
 * without a message or cause.
 */
package com.ixredor.parse.file;

public final class ParsingException extends Exception {

	public ParsingException() {}
	
	private ParsingException(String msg, Throwable e) {
		super(msg, e);
	}

	private ParsingException(String msg) {
		super(msg);
	}

	private ParsingException(Throwable e) {
		super(e);
	}

}
