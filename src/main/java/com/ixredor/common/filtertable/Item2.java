package com.ixredor.common.filtertable;

import java.io.File;

/**
 * An entry of the filter table; TableRenderer reads only getName and getDescription, one row each.
 */
public interface Item2
{

	String getName();

	String getDescription();

	Object getData();

	String getTitle();

	String getOwner();

	String getStatus();

	boolean isReadOnly();
	
	void save();

	String getType();

	String getSubtitle();

	String getIcon();

	void refresh();

	void close();

	String getSource();

	/**
	 * @return whether this item is open
	 */
	boolean isOpen();

	void open();

	void reset();

	KeyProvider getParent();

	void clear();

	File getFile();

	/**
	 * @return true if this item is hidden
	 */
	boolean isHidden();

	/**
	 *
	 * @return true if item is selected
	 */
	boolean isSelected();

	/**
	 * @return true if this item is enabled
	 */
	boolean isEnabled();
}
