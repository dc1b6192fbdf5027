package com.ixredor.common.solr.search;

import com.ixredor.common.r.b.d.b.DateConverter;

/**
 * Process-wide holder of an optional date range. While it is active, SearchQuery.toSolrString ANDs
 * every query with it.
 */
public final class AuditState {
	private static AuditState instance = null;
	private boolean active = false;
	private DateConverter start = null;
	private DateConverter end = null;
	
	/**
	 * Constructor
	 */
	private AuditState() {}
	
	/**
	 * Singleton accessor.
	 * @return AuditState
	 */
	public static AuditState getInstance() {
		if(instance == null) instance = new AuditState();
		return instance;
	}

	/**
	 * Accessor
	 *
	 * @return boolean
	 */
	public final boolean isActive() {
		return this.active;
	}

	/**
	 * Is the audit state inactive?
	 * @return true if not active
	 */
	private boolean isIdle() {
		return !this.active;
	}

	/**
	 * Method activate.
	 * @param d1 start of the audit range
	 * @param d2 end of the audit range
	 */
	private void activate(DateConverter d1, DateConverter d2) {
		this.active = true;
		this.start = d1;
		this.end = d2;
	}

	/**
	 * Method deactivate.
	 */
	private void deactivate() {
		// Start and end are kept, so getStart and getEnd still return the last range after
		// deactivation.
		this.active = false;
	}
	
	/**
	 * Accessor
	 *
	 * @return DateConverter
	 */
	public final DateConverter getStart() {
		return this.start;
	}
	
	/**
	 * Accessor
	 *
	 * @return DateConverter
	 */
	public final DateConverter getEnd() {
		return this.end;
	}
}
