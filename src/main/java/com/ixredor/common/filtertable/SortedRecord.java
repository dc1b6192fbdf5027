/*
 * Holds a keyed record whose entries map names to WorkbenchUtil wrappers, and orders records
 * numerically by the value stored under the map's null key. putEntry wraps each raw value in a
 * WorkbenchUtil. compareTo and differenceFrom both read the null-key entry and parse its text as
 * an int.
 */
package com.ixredor.common.filtertable;

import java.util.HashMap;

 public final class SortedRecord implements Comparable {   

		private static final String defaultColor = "#CCFFCC";
		public HashMap<String, WorkbenchUtil> entries;
		private String name;
		public boolean dirty = false;
		public Object key;
		public String defaultColorName = defaultColor;
		private String category;
		public String description="";
		private String identifier;
		public String version;
		private Object primary;
		private Object secondary;
		
		/**
		 * Stores name as description. The version and isDirty arguments are not kept, and dirty is
		 * set to false.
		 */
		@SuppressWarnings("unused")
		private SortedRecord(String key, String name, String version,boolean isDirty, HashMap<String,WorkbenchUtil> entries) {				
			this.key=key;
			this.description=name;
			dirty = false;					
			this.entries = entries;
		}
		
		
		private SortedRecord(String key, String name)
		{
			this(key,name,null,false, new HashMap<String, WorkbenchUtil>());				
		}
		

		@SuppressWarnings("unused")
		public SortedRecord(String key) {				
			this.key=key;
			entries = new HashMap<String,WorkbenchUtil>();
		}	
		@SuppressWarnings("unused")
		private SortedRecord(String key,HashMap<String, WorkbenchUtil> entries)
		{
			this.key=key;			
			this.entries=entries;			
		}
		
		@SuppressWarnings("unused")
		private void putEntry(String key, Object value)
		{
			if (entries==null)
			{
				entries = new HashMap<String,WorkbenchUtil>();
			}
			
			entries.put(key, new WorkbenchUtil(value));
			
		}

		
		
		@SuppressWarnings("unused")
		private int differenceFrom(SortedRecord toSubtract) {
		    int subtrahend = Integer.valueOf(toSubtract.entries.get(null).value.toString());
		    return Integer.valueOf(entries.get(null).value.toString()) - subtrahend;
		}
		
		
		
		/**
		 * Compares the integer text of each record's null-key entry, so values "10" and "3" sort 3
		 * before 10. A record without that entry, or with non-numeric text, throws instead of
		 * comparing.
		 */
		@Override
		public final int compareTo(Object toSubtract){ 
		    SortedRecord other = (SortedRecord) toSubtract;
		    int subtrahend = Integer.valueOf(other.entries.get(null).value.toString());
		    return Integer.compare(Integer.valueOf(entries.get(null).value.toString()), subtrahend);
		}
		
			
		
}
