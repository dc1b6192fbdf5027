/*
 * Holds AND groups of which any one may hold, serialized as an <or> element around each non-empty
 * group. Criteria are added to the newest group, and matching by field text can drop whole groups
 * or single criteria inside them.
 */
package com.ixredor.common.criteria;

import com.ixredor.common.criteria.Criteria.MatchKind;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class OrCriteria extends ArrayList< AndCriteria >
{
	@Override
	public final Object clone()
	{
		OrCriteria clone = new OrCriteria();
		for( AndCriteria andCriterion : this )
		{
			clone.add( ( AndCriteria )andCriterion.clone() );
		}
		return clone;
	}

	/**
	 * Empty when every group is empty in AndCriteria's sense, that is when all their criteria are
	 * blank.
	 */
	@Override
	public final boolean isEmpty()
	{
		for( AndCriteria andCriterion : this )
		{
			if( !andCriterion.isEmpty() )
			{
				return false;
			}
		}
		return true;
	}

	public final void addCriterion( Criterion criterion )
	{
		// At least one group must exist first; on an empty list get(-1) throws
		// IndexOutOfBoundsException.
		AndCriteria group = this.get( this.size() - 1 );
		group.add( criterion );
	}

	public final boolean anyMatches( String part, String entry, MatchKind matchKind )
	{
		for( AndCriteria andCriterion : this )
		{
			if( andCriterion.anyMatches( part, entry, matchKind ) )
			{
				return true;
			}
		}
		return false;
	}

	public final boolean removeMatching( String part, String entry, MatchKind matchKind )
	{
		Set< AndCriteria > groups = new HashSet< AndCriteria >();
		for( AndCriteria andCritierion : this )
		{
			if( andCritierion.anyMatches( part, entry, matchKind ) )
			{
				groups.add( andCritierion );
			}
		}
		// Drops every group holding a match along with its other criteria;
		// removeMatchingFromGroups instead removes only the matching criteria and keeps the
		// groups.
		return this.removeAll( groups );
	}

	private boolean removeMatchingFromGroups( String part, String entry, MatchKind matchKind )
	{
		boolean removed = false;
		for( AndCriteria andCritierion : this )
		{
			Set< Criterion > criteria = new HashSet< Criterion >();
			for( Criterion criterion : andCritierion )
			{
				if( criterion.matchesField( part, entry, matchKind ) )
				{
					criteria.add( criterion );
				}
			}
			// |= keeps removed true once any group changed, so the result reports whether anything
			// was removed at all.
			removed |= andCritierion.removeAll( criteria );
		}
		return removed;
	}

	public final String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "<or>" );
		for( AndCriteria andCriterion : this )
		{
			if( !andCriterion.isEmpty() )
			{
				sb.append( andCriterion.toXml() );
			}
		}
		sb.append( "</or>" );
		return sb.toString();
	}
}
