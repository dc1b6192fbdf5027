package com.ixredor.common.filtertable;

import com.ixredor.common.filenames.FieldType;
import java.util.HashMap;

/**
 * class Workspace holds a primary and a secondary object, a set of named
 * {@link StyledToken} tags and a style.
 */
public class Workspace  {

	// GENERAL SETTINGS

	private static final String defaultHighlightColor = "#CCFFCC";
	
	private HashMap<String,StyledToken> tags;
	private Object primary;
	private Object secondary;
	private String prefix;
	private String suffix;
	private String label;

	private boolean visible;
	private boolean flagged;
	private boolean enabled;

	private Style style;

	/**
	 * Defaults: hidden, not flagged, enabled, an empty tag map and a style with the default
	 * highlight. The public no-arg constructor skips all of this.
	 */
	private Workspace(Object primary) 
	{
		visible = false;
		flagged = false; //No flag by default
		enabled = true;
		this.primary  = primary;
		this.tags = new HashMap<String, StyledToken>();
		this.style = new Style();
		style.setProperty(Style.StyleKey.HIGHLIGHT_COLOR, defaultHighlightColor);
	}

	/**
	 * Instantiate a Workspace with primary and secondary object. 
	 * 
	 * @param primary primary object
	 * @param secondary secondary object
	 */
	public Workspace(Object primary,Object secondary) {
		this(primary);
		this.secondary=secondary;

	}
	   
	/**
	 * Any exception is swallowed; on a workspace from the no-arg constructor the tag map is
	 * created on first use.
	 */
	public final void putTag(String name,StyledToken tag) {
		try {
			if (tags == null) tags = new HashMap<String, StyledToken>();
			tags.put(name,tag);
		} catch (Exception e) {
		}
	}

	public final StyledToken getTag(String name) {
		StyledToken tag = null;
		try {
		     tag = tags.get(name);
	    } catch (Exception e) {
		}
		return tag;
	}
	
	private void setStyleProperty(Style.StyleKey key, Object arg) 
	{
		style.setProperty(key, arg);
	}

	private Object getStyleProperty(Style.StyleKey key) 
	{
		return style.getProperty(key);
	}

	private void setMarkupProperty(TableStyle.TableStyleKey key, String arg) 
	{
		style.setTableProperty(key, arg);
	}

	private String getMarkupProperty(TableStyle.TableStyleKey key) 
	{
		return style.getTableProperty(key);
	}
	

	/**
	 * Get the value of secondary
	 * 
	 * @return The value of secondary
	 */
	public final Object getSecondary() {
		return secondary;
	}

	/**
	 * Set the value of secondary
	 * 
	 * @param o
	 *            The new value of secondary
	 */
	private  void setSecondary(Object o) {
		secondary = o;
	}

	/**
	 * Get the value of tags
	 * 
	 * @return The value of tags
	 */
	private HashMap<String, StyledToken> getTags() {
		return tags;
	}

	/**
	 * Set the value of tags
	 * 
	 * @param tagsToSet
	 *            The new value of tags
	 */
	private void setTags(HashMap<String, StyledToken> tagsToSet) {
		tags = tagsToSet;
	}

	/**
	 * Get the value of primary
	 * 
	 * @return The value of primary
	 */
	public final Object getPrimary() {
		return primary;
	}

	/**
	 * Set the value of primary
	 * 
	 * @param o
	 *            The new value of primary
	 */
	private void setPrimary(Object o) {
		primary = o;
	}

	/**
	 * Get the value of prefix
	 * 
	 * @return The value of prefix
	 */
	private String getPrefix() {
		return prefix;
	}

	/**
	 * Set the value of prefix
	 * 
	 * @param prefixToSet
	 *            The new value of prefix
	 */
	private void setPrefix(String prefixToSet) {
		prefix = prefixToSet;
	}

	/**
	 * Get the value of suffix
	 * 
	 * @return The value of suffix
	 */
	private String getSuffix() {
		return suffix;
	}

	/**
	 * Set the value of suffix
	 * 
	 * @param suffixToSet
	 *            The new value of suffix
	 */
	private void setSuffix(String suffixToSet) {
		suffix = suffixToSet;
	}

	/**
	 * Get the value of label
	 * @return The value of label
	 */
	public final String getLabel() {
		return label;
	}

	/**
	 * Set the value of label
	 * @param newVar The new value of label
	 */
	private void setLabel(String newVar) {
		label = newVar;
	}

	/**
	 * Get the value of visible
	 * @return The value of visible
	 */
	public final boolean isVisible() {
		return visible;
	}

	/**
	 * Set the value of visible
	 * @param newVar The new value of visible
	 */
	public final void setVisible(boolean newVar) {
		visible = newVar;
	}


	/**
	 * Get the value of flagged
	 * 
	 * @return The value of flagged
	 */
	public final boolean isFlagged() {
		return flagged;
	}

	/**
	 * Set the value of flagged
	 * 
	 * @param newVar
	 *            The new value of flagged
	 */
	private void setFlagged(boolean newVar) {
		flagged = newVar;
	}

	
	/**
	 * Get the value of enabled
	 * @return The value of enabled
	 */
	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Set the value of enabled
	 * @param newVar The new value of enabled
	 */
	public final void setEnabled(boolean newVar) {
		enabled = newVar;
	}

	/**
	 * Get the value of style
	 * 
	 * @return The value of style
	 */
	public final Style getStyle() {
		return style;
	}

	/**
	 * Set the value of style
	 * 
	 * @param newVar
	 *            The new value of style
	 */
	private void setStyle(Style newVar) {
		style = newVar;
	}
	
	/**
	 * Leaves tags, style and every other field at its default; enabled is false here, unlike the
	 * other constructors.
	 */
	public Workspace()
	{
		
	}

	
	/**
	 * Tests each FieldType suffix in declaration order; throws on null text.
	 */
	public static boolean hasKnownSuffix(String text) {

		for (FieldType type : FieldType.values()) {
			if (text.endsWith(type.suffix)) {
				return true;
			}
	
	}
	return false;
	}
	
	/**
	 * Drops the last '_'-separated segment, e.g. "cpu_load_avg" becomes "cpu_load" when it ends in
	 * a known suffix. Text containing no '_' is returned whole.
	 */
	public static String stripSuffix(String text)
	{
		if (!hasKnownSuffix(text)) return text;
		String[] segments = text.split("_");
		StringBuilder s = new StringBuilder();
	    s.append(segments[0]);
		int i=segments.length-1;
		int j=1;
			
		while (j<i)
		{
		    s.append("_");
		    s.append(segments[j]);
		    j++;
		}
		return s.toString();
	}
	/**
	 * Replaces a known trailing segment with type.suffix; appendSuffix below appends even when a
	 * suffix is already present.
	 */
	public static String appendSuffixStripped(String label,FieldType type)
	{
		return stripSuffix(label)+type.suffix;
	}
	
	public static String appendSuffix(String label,FieldType type)
	{
		return label+type.suffix;
	}
	
	/**
	 * The first match in declaration order wins, so if one suffix ends another, the
	 * earlier-declared type is returned; null when none matches.
	 */
	public static FieldType findSuffixType(String text) {
		FieldType result = null;

		for (FieldType type : FieldType.values()) {
			if (text.endsWith(type.suffix)) {
				result = type;
				break;
			}
	
	}
	return result;
	}
	  
}
