/*
 * Describes one condition on a named field of a data map: an exact value, a lower bound, an upper
 * bound, or both bounds, all kept as strings and parsed to the sample's type when matched.
 * matchesAll chooses one test from which values are set, and the typed matchers branch on the
 * sample's runtime class, treating unparseable values or unsupported types as no match.
 */
package com.ixredor.common.criteria;

import com.ixredor.common.criteria.Criteria.MatchKind;
import com.ixredor.common.models.Model;

import java.util.Date;
import java.util.HashMap;

import org.apache.commons.lang3.StringEscapeUtils;

public final class Criterion implements Cloneable
{
	public String tag;
	public String equalsValue;
	public String minValue;
	public String maxValue;

	/**
	 * Used by clone, which fills every field itself.
	 */
	private Criterion()
	{
	}

	public Criterion( String tag )
	{
		this.tag = tag;
	}

	@Override
	public final Object clone()
	{
		// Copies the four field references; String is immutable, so the copy shares no mutable
		// state with this one.
		Criterion clone = new Criterion();
		clone.tag = tag;
		clone.equalsValue = equalsValue;
		clone.minValue = minValue;
		clone.maxValue = maxValue;
		return clone;
	}

	/**
	 * True only when tag is non-empty and at least one value is set.
	 */
	private boolean hasTag()
	{
		if( ( tag != null ) && ( tag.length() > 0 ) && !isBlank() )
		{
			return true;
		}
		return false;
	}

	public final boolean isBlank()
	{
		//Blank criteria are not valid
		//Must have at least one non-blank value
		if( ( equalsValue == null ) || ( equalsValue.length() == 0 ) )
		{
			if( ( minValue == null ) || ( minValue.length() == 0 ) )
			{
				if( ( maxValue == null ) || ( maxValue.length() == 0 ) )
				{
					return true;
				}
			}
		}
		return false;
	}

	public final boolean hasEquals()
	{
		if( ( equalsValue != null ) && ( equalsValue.length() > 0 ) )
		{
			return true;
		}
		return false;
	}

	public final boolean hasMin()
	{
		if( ( minValue != null ) && ( minValue.length() > 0 ) )
		{
			return true;
		}
		return false;
	}

	public final boolean hasMax()
	{
		if( ( maxValue != null ) && ( maxValue.length() > 0 ) )
		{
			return true;
		}
		return false;
	}

	private boolean hasMinAndMax()
	{
		if( ( hasMin() ) && ( hasMax() ) )
		{
			return true;
		}
		return false;
	}

	public final boolean matchesAll( HashMap< String, Object > data )
	{
		if( ( tag == null ) || ( tag.length() == 0 ) || isBlank() )
		{
			return false;
		}

		//Sample must contain the field to be matched
		if( !data.containsKey( tag ) )
		{
			return false;
		}

		Object sampleValue = data.get( tag );

		// Precedence: equals beats bounds, and both bounds beat one. Example: equalsValue "5" with
		// minValue "10" tests only equality, so sample 5 matches despite the minimum.
		if( hasEquals() )
		{
			return matchesEquals( sampleValue );
		}
		if( hasMinAndMax() )
		{
			return matchesRange( sampleValue );
		}
		if( hasMax() )
		{
			return matchesMax( sampleValue );
		}
		if( hasMin() )
		{
			return matchesMin( sampleValue );
		}
		return false;
	}

	public final boolean matchesEquals( Object sampleValue )
	{
		if( ( equalsValue == null ) || ( equalsValue.length() == 0 ) )
		{
			return false;
		}

		try
		{
			if( sampleValue instanceof String )
			{
				// Both sides are trimmed and compared ignoring case, so " Abc" equals "abc ".
				String str = (( String )sampleValue).trim();
				return str.equalsIgnoreCase( equalsValue.trim() );
			}
			else if( sampleValue instanceof Date )
			{
				if( Model.isDate( equalsValue ) )
				{
					Date d = Model.date( equalsValue );
					return d.equals( sampleValue );
				}
				else
				{
					return false;
				}
			}
			else if( sampleValue instanceof Double )
			{
				// Double.equals compares boxed values: Double sample 5.0 matches "5", but an
				// Integer sample 5 against "5.0" makes Integer.valueOf throw NumberFormatException
				// and gives false.
				return sampleValue.equals( Double.valueOf( equalsValue ) );
			}
			else if( sampleValue instanceof Integer )
			{
				return sampleValue.equals( Integer.valueOf( equalsValue ) );
			}
			else if( sampleValue instanceof Long )
			{
				return sampleValue.equals( Long.valueOf( equalsValue ) );
			}

			// Any other sample type, including null, never matches.
			return false;
		}
		catch( NumberFormatException nfe )
		{
			return false;
		}
	}

	private boolean matchesRange( Object sampleValue )
	{
		if( matchesMax( sampleValue ) && matchesMin( sampleValue ) )
		{
			return true;
		}
		return false;
	}

	public final boolean matchesMax( Object sampleValue )
	{
		if( ( maxValue == null ) || ( maxValue.length() == 0 ) )
		{
			return false;
		}

		try
		{
			if( sampleValue instanceof String )
			{
				// String bounds are lexicographic, not numeric: sample "10" against max "9"
				// compares '1' with '9' and passes.
				int cmp = (( String )sampleValue).compareToIgnoreCase( maxValue );
				return cmp <= 0;
			}
			else if( sampleValue instanceof Date )
			{
				Date maxDate = Model.date( maxValue );
				// A null parse result fails the match instead of reaching compareTo.
				if( maxDate == null )
				{
					return false;
				}
				int cmp = (( Date )sampleValue).compareTo( maxDate );
				return cmp <= 0;
			}
			else if( sampleValue instanceof Double )
			{
				int cmp = (( Double )sampleValue).compareTo( Double.valueOf( maxValue ) );
				return cmp <= 0;
			}
			else if( sampleValue instanceof Integer )
			{
				int cmp = (( Integer )sampleValue).compareTo( Integer.valueOf( maxValue ) );
				return cmp <= 0;
			}
			else if( sampleValue instanceof Long )
			{
				int cmp = (( Long )sampleValue).compareTo( Long.valueOf( maxValue ) );
				return cmp <= 0;
			}
			return false;
		}
		catch( NumberFormatException nfe )
		{
			return false;
		}
	}

	public final boolean matchesMin( Object sampleValue )
	{
		if( ( minValue == null ) || ( minValue.length() == 0 ) )
		{
			return false;
		}

		try
		{
			if( sampleValue instanceof String )
			{
				int cmp = (( String )sampleValue).compareToIgnoreCase( minValue );
				// Both bounds are inclusive: a sample equal to minValue passes here and one equal
				// to maxValue passes matchesMax, so range 1..5 accepts 1 and 5.
				return cmp >= 0;
			}
			else if( sampleValue instanceof Date )
			{
				Date minDate = Model.date( minValue );
				if( minDate == null )
				{
					return false;
				}
				int cmp = (( Date )sampleValue).compareTo( minDate );
				return cmp >= 0;
			}
			else if( sampleValue instanceof Double )
			{
				int cmp = (( Double )sampleValue).compareTo( Double.valueOf( minValue ) );
				return cmp >= 0;
			}
			else if( sampleValue instanceof Integer )
			{
				int cmp = (( Integer )sampleValue).compareTo( Integer.valueOf( minValue ) );
				return cmp >= 0;
			}
			else if( sampleValue instanceof Long )
			{
				int cmp = (( Long )sampleValue).compareTo( Long.valueOf( minValue ) );
				return cmp >= 0;
			}
			return false;
		}
		catch( NumberFormatException nfe )
		{
			return false;
		}
	}

	/**
	 * Finds a criterion by its stored text, not by data: the tag must equal the trimmed part
	 * ignoring case, and the trimmed entry must equal the value matchKind selects. An unset value
	 * never matches, as equalsIgnoreCase returns false for null.
	 */
	public final boolean matchesField( String part, String entry, MatchKind matchKind )
	{
		if( tag.equalsIgnoreCase( part.trim() ) )
		{
			switch( matchKind )
			{
			case EQUALS:
				return entry.trim().equalsIgnoreCase( equalsValue );
			case MIN:
				return entry.trim().equalsIgnoreCase( minValue );
			case MAX:
				return entry.trim().equalsIgnoreCase( maxValue );
			}
		}
		return false;
	}

	/**
	 * Fields are escaped for XML, and a null field appears as the text null.
	 */
	public final String toXml()
	{
		StringBuilder sb = new StringBuilder();

		sb.append( "<criterion>" );

		sb.append( "<tag>" );
		sb.append( StringEscapeUtils.escapeXml( tag ) );
		sb.append( "</tag>" );

		sb.append( "<equals>" );
		sb.append( StringEscapeUtils.escapeXml( equalsValue ) );
		sb.append( "</equals>" );

		sb.append( "<min>" );
		sb.append( StringEscapeUtils.escapeXml( minValue ) );
		sb.append( "</min>" );

		sb.append( "<max>" );
		sb.append( StringEscapeUtils.escapeXml( maxValue ) );
		sb.append( "</max>" );

		sb.append( "</criterion>" );

		return sb.toString();
	}
}
