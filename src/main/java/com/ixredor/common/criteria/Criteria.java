package com.ixredor.common.criteria;

import com.ixredor.common.sets.Item;

import java.io.StringReader;
import java.util.HashSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A named set of conditions: an OR of AND groups (rows), each group holding criteria (columns).
 * An item matches when all criteria of any one row match it.
 */
public final class Criteria implements Cloneable
{
	/**
	 * Which value of a criterion a lookup compares: its exact value or one of its bounds.
	 */
	public enum MatchKind
	{
		EQUALS, MIN, MAX
	}

	private String name;
	private Class< ? > targetClass;
	private String cssClass;
	private OrCriteria rows = new OrCriteria();

	public Criteria( String name )
	{
		this.name = name;
	}

	public final void setTargetClass( Class< ? > targetClass )
	{
		this.targetClass = targetClass;
	}

	public final void setCssClass( String cssClass )
	{
		this.cssClass = cssClass;
	}

	@Override
	public final Object clone()
	{
		Criteria clone = new Criteria( name );
		clone.targetClass = targetClass;
		clone.cssClass = cssClass;
		clone.rows = ( OrCriteria )rows.clone();
		return clone;
	}

	/**
	 * Two criteria are equal when they have the same name and write the same XML.
	 */
	@Override
	public final boolean equals( Object other )
	{
		if( !( other instanceof Criteria ) )
		{
			return false;
		}
		Criteria that = ( Criteria )other;
		return String.valueOf( name ).equals( String.valueOf( that.name ) ) && toXml().equals( that.toXml() );
	}

	@Override
	public final int hashCode()
	{
		return toXml().hashCode();
	}

	public final boolean matches( Item item )
	{
		for( AndCriteria row : rows )
		{
			if( !row.isEmpty() && row.matchesAll( item ) )
			{
				return true;
			}
		}
		return false;
	}

	public final boolean isEmpty()
	{
		return rows.isEmpty();
	}

	/**
	 * The number of rows.
	 */
	public final int size()
	{
		return rows.size();
	}

	/**
	 * Adds a criterion on the tag to the row, appending the row when it is one past the last.
	 */
	public final void addKey( int row, String tag )
	{
		while( rows.size() <= row )
		{
			rows.add( new AndCriteria() );
		}
		rows.get( row ).add( new Criterion( tag ) );
	}

	/**
	 * Sets the exact value of the criterion in the given row and column.
	 */
	public final void setValue( int row, int column, String value )
	{
		rows.get( row ).get( column ).equalsValue = value;
	}

	/**
	 * The values that criteria on the tag hold for the given kind.
	 */
	public final HashSet< String > valuesFor( String tag, MatchKind matchKind )
	{
		HashSet< String > values = new HashSet< String >();
		for( AndCriteria row : rows )
		{
			for( Criterion criterion : row )
			{
				String value = valueOf( criterion, matchKind );
				if( criterion.tag != null && criterion.tag.equalsIgnoreCase( tag ) && value != null && value.length() > 0 )
				{
					values.add( value );
				}
			}
		}
		return values;
	}

	public final boolean hasValue( String tag, String value, MatchKind matchKind )
	{
		return rows.anyMatches( tag, value, matchKind );
	}

	/**
	 * Removes every row holding a criterion on the tag with that value.
	 */
	public final boolean removeValue( String tag, String value, MatchKind matchKind )
	{
		return rows.removeMatching( tag, value, matchKind );
	}

	private static String valueOf( Criterion criterion, MatchKind matchKind )
	{
		switch( matchKind )
		{
		case MIN:
			return criterion.minValue;
		case MAX:
			return criterion.maxValue;
		default:
			return criterion.equalsValue;
		}
	}

	public final String toXml()
	{
		return "<criteria>" + rows.toXml() + "</criteria>";
	}

	/**
	 * Replaces the rows with those of the XML that toXml writes. The text "null" reads as no value.
	 */
	public final void parseXml( String xml ) throws Exception
	{
		OrCriteria parsed = new OrCriteria();
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature( "http://apache.org/xml/features/disallow-doctype-decl", true );
		Element root = factory.newDocumentBuilder()
				.parse( new InputSource( new StringReader( xml ) ) ).getDocumentElement();
		NodeList groups = root.getElementsByTagName( "and" );
		for( int i = 0; i < groups.getLength(); i++ )
		{
			AndCriteria row = new AndCriteria();
			NodeList criteria = ( ( Element )groups.item( i ) ).getElementsByTagName( "criterion" );
			for( int j = 0; j < criteria.getLength(); j++ )
			{
				Element element = ( Element )criteria.item( j );
				Criterion criterion = new Criterion( text( element, "tag" ) );
				criterion.equalsValue = text( element, "equals" );
				criterion.minValue = text( element, "min" );
				criterion.maxValue = text( element, "max" );
				row.add( criterion );
			}
			parsed.add( row );
		}
		rows = parsed;
	}

	private static String text( Element element, String tag )
	{
		NodeList nodes = element.getElementsByTagName( tag );
		Node node = nodes.getLength() > 0 ? nodes.item( 0 ) : null;
		String text = node == null ? null : node.getTextContent();
		return ( text == null || text.equals( "null" ) ) ? null : text;
	}
}
