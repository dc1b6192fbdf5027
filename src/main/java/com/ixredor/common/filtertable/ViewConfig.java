/*
 * Holds one column's display settings as public fields. visible and enabled are boxed, so the
 * no-argument constructor leaves them null rather than false, and the full constructor sets all
 * fields except group, prefix and suffix.
 */
package com.ixredor.common.filtertable;

public final class ViewConfig {

	public String label;
	public Boolean visible;
	public Boolean enabled;
	public String key;
	public String caption;
	public String tooltip;
	public Column.ColumnAlign type; 
	public String group;  
	public String prefix;
	public String suffix;
	    
	public ViewConfig() {
	}

	@SuppressWarnings("unused")
	public ViewConfig(String key, String caption, Column.ColumnAlign type, String tooltip, boolean visible, boolean enabled, String label)	{
		
		this.key=key;
		this.caption=caption;
		this.type=type;
		this.tooltip=tooltip;
		this.visible = visible;
		this.enabled = enabled;
		this.label = label;
	    
	}
	
}
