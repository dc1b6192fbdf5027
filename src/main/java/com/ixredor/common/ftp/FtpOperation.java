package com.ixredor.common.ftp;

/**
 * Super class for all subclasses that implement the FtpOperation pattern.
 */
public abstract class FtpOperation {

	private FtpSession session;

	public FtpOperation(final FtpSession session) {
		this.session = session;
	}

	public final FtpSession getSession() {
		return session;
	}

	/**
	 * Returns getResult and ignores perform's boolean, so each subclass must store its result in
	 * perform.
	 */
	public final Object execute() {
		perform();
		return getResult();
	}

	protected abstract boolean perform();

	public abstract Object getResult();
}
