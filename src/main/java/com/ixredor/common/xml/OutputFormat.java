package com.ixredor.common.xml;

/**
 * Element names of the item XML format. The tag of each is its name in lower case, so the Solr
 * fields SOLRID_STRING, SOURCE_STRING, SUBTYPE_STRING and AS_OF_DATE_INT keep their type suffix.
 */
public enum OutputFormat {
	XML,
	ITEM,
	SOLRID_STRING,
	SOURCE_STRING,
	SUBTYPE_STRING,
	AS_OF_DATE_INT;

	/**
	 * True when the element name is this format's tag, in any case.
	 */
	public boolean matches(String qName) {
		return name().equalsIgnoreCase(qName);
	}
}
