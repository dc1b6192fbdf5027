/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * A non-enum scalar value, decoded from the text a market-data source sent for a field. An empty
 * text is a blank value. Text that does not fit the type is a decoding error.
 */
class OMMScalar extends OMMData
{
	private final short type;

	private final String display;

	private OMMScalar(short type, String display)
	{
		this.type = type;
		this.display = display;
	}

	/**
	 * Decodes text as the given type: INT/UINT whole numbers, REAL decimals or "whole n/d"
	 * fractions, DATE "d MMM yyyy" (shown "dd MMM yyyy", month upper case), TIME "HH:MM[:SS]",
	 * ENUM a whole number; anything else as text.
	 */
	static OMMData decode(short type, String text)
	{
		String value = text == null ? "" : text.trim();
		if (type == OMMTypes.ENUM)
		{
			return new OMMEnum(value.isEmpty() ? null : Integer.valueOf(value));
		}
		if (value.isEmpty())
		{
			return new OMMScalar(type, "");
		}

		switch (type)
		{
		case OMMTypes.INT:
			return new OMMScalar(type, Long.toString(Long.parseLong(value)));
		case OMMTypes.UINT:
			long unsigned = Long.parseLong(value);
			if (unsigned < 0)
			{
				throw new IllegalArgumentException("Negative unsigned value: " + value);
			}
			return new OMMScalar(type, Long.toString(unsigned));
		case OMMTypes.REAL:
			if (!value.matches("-?\\d+ \\d+/\\d+"))
			{
				new BigDecimal(value);
			}
			return new OMMScalar(type, value);
		case OMMTypes.DATE:
			try
			{
				SimpleDateFormat in = new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH);
				in.setLenient(false);
				SimpleDateFormat out = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
				return new OMMScalar(type, out.format(in.parse(value)).toUpperCase(Locale.ENGLISH));
			}
			catch (ParseException e)
			{
				throw new IllegalArgumentException("Not a date: " + value, e);
			}
		case OMMTypes.TIME:
			if (!value.matches("\\d{1,2}:\\d{2}(:\\d{2})?"))
			{
				throw new IllegalArgumentException("Not a time: " + value);
			}
			return new OMMScalar(type, value);
		default:
			return new OMMScalar(OMMTypes.ASCII_STRING, value);
		}
	}

	@Override
	public short getType()
	{
		return type;
	}

	@Override
	public boolean isBlank()
	{
		return display.isEmpty();
	}

	@Override
	public String toString()
	{
		return display;
	}
}
