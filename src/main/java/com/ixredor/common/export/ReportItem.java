package com.ixredor.common.export;

/**
 * Interface to define the methods needed for handling reports.
 */
public interface ReportItem {
	/**
	 * Get the title for the report item.
	 * @return the title.
	 */
	public String getTitle();
	
	/**
	 * Get the description for the report item.
	 * @return a description of the report item.
	 */
	public String getDescription();
	
	/**
	 * Check if the report item is read only.
	 * @return true if report item is read only.
	 */
	public boolean isReadOnly();
	
	/**
	 * Get the path of the report item
	 * @return path
	 */
	public String getPath();
	
	/**
	 * Get a label for the report item.
	 * @return label
	 */
	public String getLabel();
}
