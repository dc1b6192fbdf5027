/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

/**
 * An enumerated value; the dictionary's enum table gives its display text.
 */
public class OMMEnum extends OMMData
{
	private final Integer value;

	OMMEnum(Integer value)
	{
		this.value = value;
	}

	@Override
	public short getType()
	{
		return OMMTypes.ENUM;
	}

	@Override
	public boolean isBlank()
	{
		return value == null;
	}

	public int getValue()
	{
		return value == null ? 0 : value;
	}

	@Override
	public String toString()
	{
		return value == null ? "" : value.toString();
	}
}
