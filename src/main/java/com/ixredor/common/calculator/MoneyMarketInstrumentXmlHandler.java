/*
 * Collects money-market instruments from an XML document through SAX callbacks. Character data
 * builds up in a buffer that each end tag takes trimmed and then clears. An instrument or i start
 * tag creates a fresh object, child end tags set its fields by case-insensitive name, and the
 * instrument's end tag validates it and appends it to the list. A mode element's text is kept
 * apart from the instruments.
 */
package com.ixredor.common.calculator;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class MoneyMarketInstrumentXmlHandler extends DefaultHandler 
{ 
	private StringBuilder textBuffer = new StringBuilder();
	private ArrayList<MoneyMarketInstrument> instruments = new ArrayList<MoneyMarketInstrument>();
	private MoneyMarketInstrument current;
	private String mode;
	
	@Override
	public void startDocument()
	{
		// Only the list is reset for each document; mode and the buffer carry over if the handler
		// is reused.
		instruments = new ArrayList<MoneyMarketInstrument>();
	}
	
	@Override
	public void startElement(String nsURI, String local, String qName, Attributes atts)
	{
		if (qName.equalsIgnoreCase("instrument") ||
			qName.equalsIgnoreCase("i"))
		{
			current = new MoneyMarketInstrument();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) 
	{
		for (int i=start; i < start+length; i++)
		{
			textBuffer.append(ch[i]);
		}
	}

	@Override
	public void endElement(String nsURI, String local, String qName) 
	{ 
		// The buffer is cleared only at end tags, so text since the previous end tag, such as
		// indentation before a child's start tag, is included and then removed by trim.
		String val = textBuffer.toString().trim();
		textBuffer.delete(0, textBuffer.length());
		if (qName.equalsIgnoreCase("mode"))
		{
			mode = val; 
		}
		else if (qName.equalsIgnoreCase("instrument") ||
			qName.equalsIgnoreCase("i"))
		{
			current.validate();
			instruments.add(current);
		}
		else
		{
			try
			{
				// Tags not matched below are ignored and their text is dropped.
				if (qName.equalsIgnoreCase("AssetID") ||
					qName.equalsIgnoreCase("id"))
				{
					current.asset_id = val;
				}
				else if (qName.equalsIgnoreCase("Currency"))
				{
					current.currency = val;
				}
				else if (qName.equalsIgnoreCase("SecurityType"))
				{
					current.security_type = current.parseSecurityType(val);
				}
				else if (qName.equalsIgnoreCase("CouponType"))
				{
					current.coupon_type = CouponType.parse(val);
				}
				else if (qName.equalsIgnoreCase("CouponRate"))
				{
					// Stored as given, not divided by 100 as the Item constructor does.
					current.coupon = current.parseDouble(val);
				}
				else if (qName.equalsIgnoreCase("IssueDate"))
				{
					current.issue_date = current.parseDate(val);
				}
				else if (qName.equalsIgnoreCase("MaturityDate"))
				{
					current.maturity_date = current.parseDate(val);
				}
				else if (qName.equalsIgnoreCase("DayCountBasis"))
				{
					current.daycount = DayCountConvention.parse(val);
				}
				else if (qName.equalsIgnoreCase("Margin"))
				{
					current.margin = current.parseDouble(val);
				}
				else if (qName.equalsIgnoreCase("ResetFrequency"))
				{
					// The text is read as a per-year code and turned into months, so "4" gives 3;
					// non-numeric text gives Integer.MAX_VALUE.
					current.reset_frequency = 
							current.parseResetFrequency(current.parseInt(val));
				}
				else if (qName.equalsIgnoreCase("FloatingIndex"))
				{
					current.index = val;
				}
				else if (qName.equalsIgnoreCase("CurveId"))
				{
					current.curve_id = val;
				}
			}
			catch (Exception ex)
			{
				// Records the failure on the instrument; a later failing validate() replaces it
				// with its own message.
				current.exception = ex.getClass().getName() + "; " + ex.getMessage();
			}
		}
	}
	
	public ArrayList<MoneyMarketInstrument> getInstruments()
	{
		return instruments;
	}
	
	public boolean hasMode()
	{
		return (mode != null && mode.length() > 0);
	}
	
	public String getMode()
	{
		return mode;
	}
}
