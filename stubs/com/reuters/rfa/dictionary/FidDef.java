/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.dictionary;

/**
 * One field of the field dictionary: its id, acronym and OMM data type.
 */
public class FidDef
{
	private final short fieldId;

	private final String name;

	private final short ommType;

	public FidDef(short fieldId, String name, short ommType)
	{
		this.fieldId = fieldId;
		this.name = name;
		this.ommType = ommType;
	}

	public String getName()
	{
		return name;
	}

	public short getOMMType()
	{
		return ommType;
	}

	public short getFieldId()
	{
		return fieldId;
	}
}
