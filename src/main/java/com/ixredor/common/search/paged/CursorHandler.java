package com.ixredor.common.search.paged;

/**
 * Holds the cursor mark of one server's paged search. Solr answers each page with the mark of the
 * next one; once it answers with the mark it was given, there is nothing more.
 */
public final class CursorHandler {
	private static final String START = "*";

	private String cursorMark = START;
	private boolean more = true;

	public CursorHandler() {
	}

	public final String getCursorMark() {
		return this.cursorMark;
	}

	public final void setCursorMark(String next) {
		this.more = !this.cursorMark.equals(next);
		this.cursorMark = next;
	}

	public final boolean hasMore() {
		return this.more;
	}
}
