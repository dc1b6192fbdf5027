/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * One field of a field list. The sources of this stand-in send field values as text without a
 * type (getDataType() is 0): the receiver reads them with the dictionary's type through
 * getData(short).
 */
public class OMMFieldEntry implements OMMEntry
{
	private final short fieldId;

	private final short dataType;

	private final String text;

	/**
	 * @param dataType
	 *            the type the text is encoded as, or OMMTypes.UNKNOWN to leave it to the dictionary
	 */
	public OMMFieldEntry(short fieldId, short dataType, String text)
	{
		this.fieldId = fieldId;
		this.dataType = dataType;
		this.text = text;
	}

	@Override
	public short getType()
	{
		return OMMTypes.FIELD_ENTRY;
	}

	public short getFieldId()
	{
		return fieldId;
	}

	public short getDataType()
	{
		return dataType;
	}

	/**
	 * The value as the type it was encoded with (text when it has none).
	 */
	public OMMData getData()
	{
		return OMMScalar.decode(dataType, text);
	}

	/**
	 * The value decoded as the given type.
	 * @throws IllegalArgumentException
	 *             when the value does not fit the type
	 */
	public OMMData getData(short type)
	{
		return OMMScalar.decode(type, text);
	}
}
