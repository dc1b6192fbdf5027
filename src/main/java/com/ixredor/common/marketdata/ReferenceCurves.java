/*
 * Holds a static list of ReferenceCurveSnapshot objects for each curve id and answers which
 * snapshot was in force before a given time. addSnapset allocates the store on first use, sorts
 * the incoming set by timestamp and appends the parsed snapshots to their curve lists. getSnapshot
 * scans a list from its newest end. reset drops the whole store, so the next addSnapset allocates
 * a new one.
 */
package com.ixredor.common.marketdata;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains a collection of market tenor points used for pricing reference
 * instruments for spread calculations..
 * 
 */
public class ReferenceCurves
{
	/**
	 * A null value means not initialized; isInitialized and hasReferenceCurve read this field
	 * without taking the class lock.
	 */
	private static volatile ConcurrentHashMap<String, ArrayList<ReferenceCurveSnapshot>> snapshotsByCurve;

	
	/**
	 * This throws if the store already exists; addSnapset calls it only after isInitialized
	 * returns false.
	 */
	private static synchronized void allocateStore () throws ValidationException
	{
		if (snapshotsByCurve == null)
			snapshotsByCurve = new ConcurrentHashMap<String, ArrayList<ReferenceCurveSnapshot>>();
		else
			throw new ValidationException
				("Attempt to allocate ReferenceCurves more than once; data structure is a static singleton.");
	}
	
	public static synchronized ReferenceCurveSnapshot getSnapshot(String referenceCurve, Date timestamp )
		throws ValidationException
	{
		ArrayList<ReferenceCurveSnapshot> al;
		int i;

		if ((referenceCurve == null) || (referenceCurve.length() == 0))
			throw new ValidationException ("Reference curve is not specified.");

		if (!hasReferenceCurve(referenceCurve))
			throw new ValidationException("Reference curve is not available: " + referenceCurve);

		al = snapshotsByCurve.get(referenceCurve);
		
		if (al.size() == 0)
			throw new ValidationException("Snapshot list is empty for: " + referenceCurve);

		/*
		 * This is a simple linear search and assumes the number of snapshots
		 * retained is quite small. If this pattern is used where many snapshots
		 * need to be retained the logic can be replaced by a binary search.
		 */

		for (i = (al.size() - 1); i >= 0; i--)
		{
			// The comparison is strict, so a snapshot stamped exactly at the requested time is
			// skipped. With snapshots at 10:00, 11:00 and 12:00, a request for 11:30 returns the
			// 11:00 one. This assumes each list is in ascending time order.
			if (al.get(i).snaptime.before(timestamp))
				return al.get(i);
		}

		throw new ValidationException ("No snapshot is available having ocurred prior to specified time.");
	}

	public static boolean hasReferenceCurve(String referenceCurve)
	{
		if ((referenceCurve == null) || !isInitialized()) return false;
		
		return snapshotsByCurve.containsKey (referenceCurve);
	}

	public static boolean isInitialized()
	{
		return (snapshotsByCurve != null);
	}
	
	public static synchronized void reset()
	{
		snapshotsByCurve = null;
	}

	public static synchronized void addSnapset (MetricsSet snapset)
		throws ValidationException, ParseException
	{
		if (!isInitialized()) allocateStore();
		
		ReferenceCurveSnapshot rcs;	
		
		// Sorting first makes the snapshots arrive in item timestamp order, which the backward
		// scan in getSnapshot depends on.
		snapset.sortByTimestamp();
				
		for (Item i : snapset)
		{
			for (String t : i.getTags())
			{
				if (t.startsWith("curve_"))
				{
					// Each tag starting with "curve_" holds one snapshot text. The curve key comes
					// from the id inside that text, not from the tag name. A parse failure stops
					// the loop, but snapshots already added stay in the store.
					rcs = new ReferenceCurveSnapshot(i.getString(t));
					
					if (!snapshotsByCurve.containsKey(rcs.id))
						snapshotsByCurve.put(rcs.id, new ArrayList<ReferenceCurveSnapshot>());
					
					snapshotsByCurve.get(rcs.id).add(rcs);
				}
			}
		}
	}

	/**
	 * Lists each curve with its snapshots numbered from 1 and their snap times. It returns an
	 * empty string before initialization.
	 */
	public static String status()
	{
		int i;
		StringBuilder sb = new StringBuilder();
		if (!isInitialized()) return sb.toString();
		
		for (String keyOfCurve : snapshotsByCurve.keySet())
		{
			sb.append("curve=");
			sb.append(keyOfCurve);
			sb.append("\n");
			
			i = 0;
			for (ReferenceCurveSnapshot snap : snapshotsByCurve.get(keyOfCurve))
			{
				sb.append(++i);
				sb.append(" = ");
				sb.append(snap.snaptime);
				sb.append("\n");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
