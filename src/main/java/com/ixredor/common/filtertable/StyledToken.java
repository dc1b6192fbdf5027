package com.ixredor.common.filtertable;

/**
 * StyledToken holds a content object together with its display style.
 */
public class StyledToken {

	// CONFIG

	private static final String defaultHighlightColor = "#CCFFCC";

	/**
	 * Gives the token a fresh Style: not bold, default highlight color, a new TableStyle and a
	 * null link.
	 */
	public StyledToken(Object o) {
		this(o, null);
	}

	/**
	 * Instantiate a StyledToken
	 * 
	 * @param o
	 *            content of the token
	 * @param c
	 *            unused
	 */
	private StyledToken(Object o, String c) {

		content_ = o;
		style_ = new Style();
		style_.setProperty(Style.StyleKey.BOLD, false);
		style_.setProperty(Style.StyleKey.HIGHLIGHT_COLOR, defaultHighlightColor);
		style_.setTableStyle(new TableStyle());
		style_.setProperty(Style.StyleKey.LINK, null);

	}

	private void setStyleProperty(Style.StyleKey key, Object arg) {
		style_.setProperty(key, arg);
	}

	private Object getStyleProperty(Style.StyleKey key) {
		return style_.getProperty(key);
	}

	private void setMarkupProperty(TableStyle.TableStyleKey key, String arg) {
		style_.setTableProperty(key, arg);
	}

	private String getMarkupProperty(TableStyle.TableStyleKey key) {
		return style_.getTableProperty(key);
	}

	// PROPERTIES

	/**
	 * Get the value of content
	 * 
	 * @return The value of content
	 */
	  public final Object getContent()
	  {
	    return content_;
	  }
	  
	/**
	 * Set the value of content
	 * 
	 * @param newVar
	 *            The new value of content
	 */
	  public final void setContent(Object newVar)
	  {
	    content_ = newVar;
	  }
	    
	  private Object content_;

	  /**
	 * Get the value of style
	 * 
	 * @return The value of style
	 */
	  public final Style getStyle()
	  {
	    return style_;
	  }

	/**
	 * Set the value of style
	 * 
	 * @param newVar
	 *            The new value of style
	 */
	 private void setStyle(Style newVar)
	 {
	    style_ = newVar;
	 }
	    
	  private Style style_;

	/**
	 * Leaves content and style null, so getStyle returns null on such a token.
	 */
	public StyledToken() {
		
	}
	
	
	/**
	 * Only the first character after '#' is checked, so "#ab c!" matches; atTagPattern instead
	 * requires every following character to be a letter, digit, '-' or '_'.
	 */
	private final static String hashTagPattern = "^#[A-Za-z0-9\\-\\_].*";
	
	private static String hashPrefix = "#";
	private static String atPrefix = "@";
	

	/**
	 * @return True if the token is a valid hashtag
	 */
	public static boolean isHashTag(String value) {
		if (!isValidTagName(value)) return false;  // not a valid tag name
			
			if (value.matches(hashTagPattern)) return true;
		return false;
	}
	
	private final static String atTagPattern = "^@[A-Za-z0-9\\-\\_]+";

	/**
	 * @return True if the token is a valid atTag
	 */
	public static boolean isAtTag(String value) {
		if (!isValidTagName(value)) return false;  // not a valid tag name
			if (value.matches(atTagPattern)) return true;
		return false;
	}


	private final static String wordPattern = ".*[A-Za-z0-9].*";

	public static boolean isValidTagName(String value) {
		// Throws on null. A length of at least 2 also keeps substring(1,2) below in range.
		if (value.length()<2) return false;
		
		
		// ensure at least one character in [A-Za-z0-9] is present
		if (!value.matches(wordPattern))
	    {
				return false;
		}
		
		// the character after the prefix must not be '_' or '-'
		String c = value.substring(1,2);
		if (c.startsWith("_")|| c.startsWith("-")) {
			return false;
		}
		return true;
		
	}	

	/**
	 * Extracts tag name from a tagged string
	 * 
	 * @param token
	 *            hashtag or atTag
	 * @return tag name without its prefix, or null if the token is not a tag
	 */
	private static String extractTagName(String token) {
		String tagName = null;
		boolean isTagged = false;
		// first test for hash tag, then for at tag
		isTagged = isHashTag(token);
		if (!isTagged)
		{
			isTagged = isAtTag(token);
		}
		if (!isTagged) {
			return null;
		}

		// Scans from after the prefix to the first character outside letters, digits, '-' and '_';
		// "#tag!x" yields "tag".
		int j = 1;

		while (j < token.length()) {
			char c = token.charAt(j);
			if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || (c == '-') || (c == '_') )
				j++;
			else
				break;
		}

		tagName = token.substring(1, j);

		return tagName;
	}
}
