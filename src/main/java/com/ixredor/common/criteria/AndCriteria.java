/*
 * Holds criteria that must all hold together, as one AND group that serializes to an <and>
 * element.
 */
package com.ixredor.common.criteria;

import com.ixredor.common.criteria.Criteria.MatchKind;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AndCriteria extends ArrayList< Criterion >
{
	@Override
	public final Object clone()
	{
		AndCriteria clone = new AndCriteria();
		for( Criterion criterion : this )
		{
			clone.add( ( Criterion )criterion.clone() );
		}
		return clone;
	}

	/**
	 * Empty means every criterion is blank, so a list holding only blank criteria reports empty
	 * while size() is still above zero.
	 */
	@Override
	public final boolean isEmpty()
	{
		for( Criterion criterion : this )
		{
			if( !criterion.isBlank() )
			{
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty list matches any data, but one blank criterion makes the whole group fail, since
	 * Criterion.matchesAll returns false for blank criteria.
	 */
	public final boolean matchesAll( HashMap< String, Object > data )
	{
		for( Criterion criterion : this )
		{
			if( !criterion.matchesAll( data ) )
			{
				return false;
			}
		}
		return true;
	}

	public final boolean anyMatches( String part, String entry, MatchKind matchKind )
	{
		for( Criterion criterion : this )
		{
			if( criterion.matchesField( part, entry, matchKind ) )
			{
				return true;
			}
		}
		return false;
	}

	public final boolean removeMatching( String part, String entry, MatchKind matchKind )
	{
		// Matches are collected first and removed afterwards, because removing inside the for-each
		// would throw ConcurrentModificationException. Criterion does not override equals, so
		// removal goes by identity.
		Set< Criterion > matched = new HashSet< Criterion >();
		for( Criterion criterion : this )
		{
			if( criterion.matchesField( part, entry, matchKind ) )
			{
				matched.add( criterion );
			}
		}
		return this.removeAll( matched );
	}

	public final String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "<and>" );
		for( Criterion criterion : this )
		{
			if( !criterion.isBlank() )
			{
				sb.append( criterion.toXml() );
			}
		}
		sb.append( "</and>" );
		return sb.toString();
	}
}
