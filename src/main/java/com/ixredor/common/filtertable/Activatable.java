package com.ixredor.common.filtertable;

/**
 * <p>An object implementing {@link Activatable} can be activated and de-activated</p>
 * 
 *
 */
public interface Activatable {
	

	public abstract String getSubtitle();

	public abstract String getText();

	public abstract boolean isActive();

	/**
	 * activate and deactivate form a pair whose current state isActive reports.
	 */
	public abstract void activate();

	public abstract String getKind();

	public abstract String getSourceName();

	public abstract String getTargetName();

	public abstract void deactivate();

	public String getTitle();


}
