/*
 * Orders table rows by one column's cell content, multiplied by direction (1, or -1 from the sort
 * methods to reverse it). A failing compareTo falls back to comparing text, and any other failure
 * counts the rows as equal.
 */
package com.ixredor.common.filtertable;

import com.ixredor.common.sets.Item;

import java.util.Comparator;

final class RowComparator implements Comparator {
	
	private final String tag;
	private final int direction;
	
	RowComparator( String tag, int direction){
		this.tag = tag;
		this.direction = direction;
	}
	private int compareRows( Workspace row0, Workspace row1) {
		try {
			Object o0 = row0.getTag( tag).getContent();
			Object o1 = row1.getTag( tag).getContent();
			if( Item.isNotSet( o0) && Item.isNotSet( o1)) {
				return( 0);
			}
			// Unset cells return 1 before direction is applied, so blank cells sort last in both
			// directions.
			if( Item.isNotSet( o0)) {
				return( 1 );
			}
			if( Item.isNotSet( o1)) {
				return( -1);
			}
			Comparable c0 = (Comparable)o0;
			Comparable c1 = (Comparable)o1;
			try {
				int result = c0.compareTo( c1) * direction;
				return result;
			} catch( Exception j) {
				// This is reached when compareTo throws, for example on values of different types.
				return( c0.toString().compareTo( c1.toString()) * direction);
			}
		} catch( Exception s) {
			return( 0);
		}
	}
	@Override
	public final int compare( Object o0, Object o1) {
		return( compareRows( (Workspace)o0, (Workspace)o1));
	}
}
