/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * Data type codes. The numbers the calling code writes as literals are kept: 4 UINT, 14 ENUM,
 * 17 ASCII_STRING, 128 NO_DATA, 132 FIELD_LIST, 133 ELEMENT_LIST.
 */
public final class OMMTypes
{
	/** A field entry whose data carries no type of its own: read it with the dictionary's type. */
	public static final short UNKNOWN = 0;

	public static final short INT = 3;

	public static final short UINT = 4;

	public static final short REAL = 8;

	public static final short DATE = 9;

	public static final short TIME = 10;

	public static final short ENUM = 14;

	public static final short ASCII_STRING = 17;

	public static final short NO_DATA = 128;

	public static final short FIELD_LIST = 132;

	public static final short ELEMENT_LIST = 133;

	/** Entry type of a field list entry. */
	public static final short FIELD_ENTRY = 257;

	/** Entry type of an element list entry. */
	public static final short ELEMENT_ENTRY = 258;

	private OMMTypes()
	{
	}

	/**
	 * True for the container types (field and element lists).
	 */
	public static boolean isAggregate(short type)
	{
		return type == FIELD_LIST || type == ELEMENT_LIST;
	}
}
