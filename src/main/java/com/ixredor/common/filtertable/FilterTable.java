package com.ixredor.common.filtertable;

import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.index.IndexBuilder;
import com.ixredor.common.index.IndexException;
import com.ixredor.common.models.Model;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.common.solr.BaseSolrServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;

/**
 * FilterTable: renders an HTML table, with filters and table-sort support.
 */
public final class FilterTable {
	
	public class Bucket{
		public double lower;
		public double upper;
		public volatile static HashMap<BaseSolrServer, IndexBuilder> builderCache;
		public synchronized static IndexBuilder getBuilder( BaseSolrServer solr, AuthEntry user) throws IndexException {
			if( builderCache == null){
				builderCache = new HashMap<BaseSolrServer, IndexBuilder>();
			}
			IndexBuilder b = builderCache.get( solr);
			if( b == null){
				try {
					b = new IndexBuilder( solr, user);
					builderCache.put( solr, b);
				} catch( ArgumentException e) {
					throw new IndexException( "Problem creating index builder for: " + solr.getUrl(), e); //$NON-NLS-1$
				}
			}
			return( b);
		}
	}
	public class ColumnFilter{
		
		public ColumnFilter() {
			history = new ArrayList<String>();
			values = new ArrayList<String>();
			ranges = new HashMap<String, FilterTable.Bucket>();
			labelStyle = new Style( "", Column.ColumnAlign.center, "", true, false, "");
		}
		
		/** The name of the column filtered on */
		public String column;
		/** 
		 * The options that may be selected, built by buildFilterValues().
		 * When rendered as html, they will typically be surrounded by a 
		 * 'run' link, with the value of 'command' followed by
		 * the name of the filtered column followed by this value:
		 * For example: <br>
		 * run: - tableview -filtertable gender|male
		 */
		public ArrayList<String> values;
		/** 
		 * The last few selected options, up to eight.
		 * This list is updated by selectFilterValue()
		 */
		public ArrayList<String> history;
		/**
		 * For numeric columns, buildFilterValues() splits the values into ranges.
		 * Each range label in the filter values maps to its bucket.
		 */
		public HashMap<String, Bucket> ranges;
		/**
		 * The currently selected option.
		 */
		public String selected = FILTER_ALL;
		/**
		 * The style of the menu's label.
		 */
		public Style labelStyle;
		/** If the menu is collapsed, only the filter history is shown as links. */
		public boolean collapsed = false;
		
		/**
		 * 
		 * @return true if the value is blank and blank is selected, if no value
		 * is selected, or if the value matches the selection
		 */
		public final boolean matches( Object v0) {
			try {
				boolean result = false;
				if( selected.equals( FilterTable.BLANK)) {
					if(Item.isSet( v0)) {
						return( false);
					}
					return( true);
				// there is no selection therefore show all
				}else if( selected.equals( FILTER_ALL)) {
					return( true);
				// this is a range of numbers to keep
				} else if( v0 instanceof Double || v0 instanceof Integer || v0 instanceof Long){
					if( Item.isSet( v0)) {
						final double x = ((Number)v0).doubleValue();
						final Bucket b = ranges.get( selected);
						if( x >= b.lower && x <= b.upper) {
							return( true);
						}
					} else {
						return( false);
					}
				} else if( ! (v0 instanceof String)) {
					return( false);
				} else if( selected.contains( "*")){
					final String s = selected.replace( "*", "");
					return v0.toString().contains( s);
				} else {
					return( v0.equals( selected));
				}
				return result;
			} catch( Exception e) {
				return( false);
			}
		}
		/*
		 * Fetch all messages in the INBOX folder and print their mime-parts
		 */
		private static void dumpInbox() {
			
			Properties props = new Properties();
			props.setProperty("mail.store.protocol", "imaps");
			
			try {
				Session session = Session.getInstance(props, null);
			    Store store = session.getStore();
			    store.connect( "imap.gmail.com", "demo@mail.example", "PASSWORD");
			    Folder inbox = store.getFolder("INBOX");
			    inbox.open(Folder.READ_ONLY);
			    
			    for ( int i = 1; i <= inbox.getMessageCount(); i++) {
			        Message message = inbox.getMessage(i);
			        for ( Address address : message.getFrom()) {
			          System.out.println("\nFROM:" + address.toString()); //dump sender id
			        }
			        System.out.println( message.getContentType()); 
			        Multipart mpart = (Multipart) message.getContent(); /* assume that inbound mail has parts */
			        /* dump the parts... */
			        System.out.println( mpart.getCount());
			        for ( int index = 0; index < mpart.getCount(); index++) {
			        	BodyPart part = mpart.getBodyPart( index);
			        	System.out.println( part.getContentType());  
			        	if( part.getContentType().startsWith( "TEXT/PLAIN")) {
			        		System.out.println( part.getContent());
			        	}
			        }
			    }
			} catch ( Exception ie) {
				ie.printStackTrace();
			}
		}
	}
	/** for internal use only */
	private static Integer UNLIMITED_ROWS = Integer.MAX_VALUE;
	/** Name of the column used to index the table */
	private static String AUTO_INDEX_TAG  = "auto_index_tag";
	/** The default background color used to highlight cells: hex representation as a string. */
	private static String DEFAULT_COLOR   = "#CCFFFF";
	/** Name of the filter that displays all values */
	private static String FILTER_ALL = "FILTERALL";
	/** Name of the filter that removes a column filter */
	private static String REMOVE_FILTER = "REMOVEFILTER";
	/** Name of the filter that clears the current selection */
	private static String NO_FILTER = "NOFILTER";
	/** Label used for blank values */
	private static String BLANK = "(blank)";
	/** number of ranges a numeric column is split into */
	private static int BUCKETS = 5;
	/** number of links kept in a filter's history */
	private static int MAX_HISTORY = 8;
	
	private int rowIndex;
	private int columnIndex;
	private double scale;
	/*
	 * Constants and configuration.
	 */ 
	/** The number of rows to display per page */
	private int rowsPerPage = 25;
	/** The limit on the number of rows rendered in the table */
	private int rowLimit;
	/** If true, the generated index column is hidden */
	private boolean autoIndex = true;
	/** If true, the div containing the table will be scrollable */
	private boolean scrollable = false;
	/** If true, table headers will be reinserted every rowsPerPage rows */
	private boolean repeatHeaders = false;
	/** When true, cell values are read from the row's backing Item. */
	private boolean itemBacked = false;
	/** Default highlight background color */ 
	private String highlightColor;
	/** The html table class name (from css) */
	private String tableClass;

	/** The style of the table */
	private TableStyle tableStyle;
	/** The title of the table */
	private String title;
	/** The command used in the run: links */
	private String command;
	/** The table header html; this will be used instead of the title
	 * row if it is set. This allows you to provide a different header. */
	private String headerHtml;
	/** The name of the index column: if you do not specify an index
	 * column, one will be generated  */
	private String indexColumn;
	/** The header row style */
	private Style headerRowStyle;
	/** The title row style */
	private Style titleRowStyle;
	/** A collection of filters, one for each column name on which
	 * filtering needs to happen. The filters are instantiated on 
	 * first use: the tags of the column are used to find the
	 * possible values that can be filtered on and the filter
	 * object initialized in buildFilterValues(). */
	private LinkedHashMap<String, ColumnFilter> filters;
	/** a cell style */
	private Style cellStyle;
	/** This is the table. */
	private WorkspaceMap rows;
	/** This is a list of Column objects, describing the columns
	 * of the table. They will be referenced in order */
	private ArrayList<Column> columns;
	
	private FilterTable( String title, String command) {
		this( title);
		this.command = command;
	}
	
	private FilterTable( String title) {
		rowsPerPage = 25;
		rowLimit = UNLIMITED_ROWS;
		autoIndex = true;
		scrollable = false;
		repeatHeaders = false;
		itemBacked = false;
		setHighlightColor( FilterTable.DEFAULT_COLOR);
		setTableClass( "border");
		this.title = title;
		rows = new WorkspaceMap();
		columns = new ArrayList<Column>();
		titleRowStyle = new Style();
		titleRowStyle.setProperty( Style.StyleKey.COLSPAN, "100%");
		titleRowStyle.setProperty( Style.StyleKey.CLASS, "altmajorheading");
		filters = new LinkedHashMap<String, FilterTable.ColumnFilter>();
		cellStyle = new Style();
		cellStyle.setProperty( TableStyle.TableStyleKey.PADDING, "0px");
		headerRowStyle = new Style( null, Column.ColumnAlign.center, "altminorheading", true, false, "");
	}
	/**
	 * Renders a set as a filter table whose links run the command again with -filtertable COLUMN|VALUE
	 * (filter) or -tablesort COLUMN|DIRECTION (sort).
	 * @param filter the filter selection of this run, or null
	 * @param sort the sort selection of this run, or null
	 */
	public static String render( MetricsSet set, String title, String command, String filter, String sort) {
		final FilterTable table = new FilterTable( title, command);
		table.load( set, null, UNLIMITED_ROWS);
		if( sort != null) {
			table.sortByColumn( sort);
		}
		if( filter != null) {
			final String column = filter.split( "\\|")[0];
			if( table.findColumn( column) != null) {
				table.buildFilterValues( column);
			}
			if( table.filters.containsKey( column)) {
				table.selectFilterValue( filter);
			}
		}
		return( table.render());
	}
	/** Returns the column with the given key, or null if there is none. */
	private Column findColumn( String columnName) {
		for( final Column c: this.columns) {
			if( c.getKey().equals( columnName)) {
				return( c);
			}
		}
		return( null);
	}
	private StyledToken getCell( Object row, String column) {
		return( rows.get( row).getTag( column));
	}
	private static StyledToken cellOf( Workspace row, Column column) {
		return( row.getTag( column.getKey()));
	}
	private Workspace getRow( Object row) {
		return( rows.get( row));
	}
	
	/**
	 * Assemble the list of possible values of a column's filter from the data,
	 * creating the filter on first use. String columns list their distinct values,
	 * numeric columns are split into ranges.
	 */
	private void buildFilterValues( String tag) {
		if( findColumn( tag).isFilterable() == false) {
			return;
		}
		if( !filters.containsKey( tag)) {
			final ColumnFilter filter = new ColumnFilter();
			filter.column = tag;
			this.filters.put( tag, filter);
		}
		final ColumnFilter filter = filters.get( tag);
		/* The values are only built the first time this method is called,
		 * just in case this is called repeatedly after things have been filtered. */
		try {
			if( filter.values.size() == 0){
				// visible marker if it's blank
				filter.values.add( BLANK);
				
				Column col = findColumn( tag);
				if( col.getType() != Column.ColumnType.DOUBLE && col.getType() != Column.ColumnType.PERCENT && col.getType() != Column.ColumnType.INT) {
					/*
					 * For this column get the distinct list of items
					 */
					final HashSet<Object> values = new HashSet<Object>();
					for( final Workspace row: rows.values()) {
						values.add( row.getTag( filter.column).getContent());
					} 
					// This step is to replace empty cells with (blank) fields.
					for( final Object ox: values) {
						Object o = ox;
						final boolean notBlank = Item.isNotSet( o);
						if( notBlank && !filter.values.contains( BLANK)) {
						 	filter.values.add( BLANK);
						} 
						if( Item.isSet( o) && o instanceof String ){
							filter.values.add( o.toString());
						}
					}
					Collections.sort( filter.values);
				} else {
					/* The column is numeric: split the sorted values into BUCKETS ranges. */
					final ArrayList<Double> distinctValues = new ArrayList<Double>();
					for( Workspace row: rows.values()) {
						try {
							double x = Double.valueOf( row.getTag( filter.column).getContent().toString()).doubleValue();
							if( !Double.isNaN( x) && !Double.isInfinite( x)) {
								distinctValues.add( x);
							}
						}catch( Exception e) {
							// nv: might have a null
						}
					}
					if(distinctValues.size() == 0) {
						throw( new ValidationException( "No valid numeric entries.")); //$NON-NLS-1$
					}
					Collections.sort( distinctValues);
					int step = distinctValues.size() / FilterTable.BUCKETS; // = 100/5 = 20; 10/5 = 2
					step = Math.max( step, 1);
					int lower = 0;
					int upper = 0;
					for( int i = 1; i < FilterTable.BUCKETS + 1; i++) {
						final Bucket bucket = new Bucket();
						bucket.lower = distinctValues.get( lower);
						lower = Math.min( lower + step, distinctValues.size() - 1);
						if( i == FilterTable.BUCKETS) {
							lower = distinctValues.size() - 1; // last item
						}
						upper = lower;
						bucket.upper = distinctValues.get( upper);
						String ls = null;
						int ndx = 1;
						// find the fewest decimals that tell the bounds apart
						for( int f = 1; f < 6; f++) {
							ls = formatDouble( bucket.lower, f);
							String us = formatDouble( bucket.upper, f);
							if( ls.contains( "-") && !us.contains( "-")){ //$NON-NLS-1$ //$NON-NLS-2$
								ls = ls.replace( "-", ""); //$NON-NLS-1$ //$NON-NLS-2$
							}
							if( !ls.equals( us)) {
								ndx = f;
								break;
							}
						}
						String istring; 
						if( col.getType() == Column.ColumnType.DOUBLE || col.getType()== Column.ColumnType.PERCENT) {
							istring = "[" + formatDouble( bucket.lower, ndx) + " - " + formatDouble( bucket.upper, ndx) + "]"; //$NON-NLS-1$
						} else {
							istring = "[" + (int)bucket.lower + " - " + (int)bucket.upper + "]"; //$NON-NLS-1$
						}
						filter.values.add( istring);
						filter.ranges.put( istring, bucket);
					}
				} // done building ranges
			}
		} catch( Exception s) {
			// some type of problem: remove the tag from the list
			filters.remove( tag);
		}
	}
	
	private void applyFilters() {
		if( filters.size() == 0) {
			return;
		}
		/* All rows start visible; each filter then hides the rows whose
		 * value in the filtered column does not match it:
		 * 	b = r && filter.matches( value)
		 */
		this.setAllRowsVisible( true);
		for( ColumnFilter filter: filters.values()) {
			for( Workspace row: this.rows.values()) {
				final Object vx = row.getTag( filter.column).getContent();
				// if this entry does not match the filter
				row.setEnabled( row.isEnabled() & filter.matches( vx));
			}
		}
	}
	/** 
	 * called when filtering by a value. selection is in the form: 
	 * COLUMN|VALUE, e.g. GENDER|MALE.
	 */
	private void selectFilterValue( String selection) {
		String[] parts = selection.split( "\\|"); //$NON-NLS-1$
		final String column = parts[0];
		final String value = parts[1];
		final ColumnFilter filter = filters.get( column);
		filter.selected = value;
		
		// add to the filter history if we are selecting something other than blank or none
		if( !filter.history.contains( value) &&  (!filter.selected.equals( NO_FILTER)) &&  (!filter.selected.equals( BLANK)) ) {
			// newest values are appended, the oldest is dropped first
			filter.history.add( value);
		}
		if( filter.history.size() > MAX_HISTORY) {
			filter.history.remove( 0);
		}
		
		if( filter.selected.equals( FilterTable.NO_FILTER)) {
			filter.selected = FILTER_ALL;
		}else if( filter.selected.equals( REMOVE_FILTER)) {
			this.filters.remove( column);
			// after removing the last filter, all rows become visible
			if( filters.size() == 0) {
				this.setAllRowsVisible( true);
			}
		}
	}
	
	/**
	 * render just the menu of the filter's values, without the column's label.
	 */
	private String renderFilterMenu( ColumnFilter filter) {
		AutocompleteScript autocomplete = new AutocompleteScript();
		String[] choices = new String[ filter.values.size()];
		String html = AutocompleteScript.buildAutocompleteHtml( filter.column, filter.values.toArray(choices), this.command + " -filtertable &quot;" + filter.column + "&quot;|&quot;' + this.value + '&quot;"); //$NON-NLS-1$
		return( html);
	}
	
	private String renderFilterBar() {
		final StringBuffer buffer = new StringBuffer();
		if( filters != null) {
			buffer.append( "<link rel=\"stylesheet\" href=\"http://code.jquery.com/ui/1.10.3/themes/smoothness/jquery-ui.css\" /> <script src=\"http://code.jquery.com/jquery-1.9.1.js\"></script> <script src=\"http://code.jquery.com/ui/1.10.3/jquery-ui.js\"></script>");
			buffer.append( "<div><table style='border-collapse:collapse;'>"); //$NON-NLS-1$ 
			final String cellsStyle = cellStyle.getDecoration().toCss();
			for( final ColumnFilter filter: filters.values()) {
				final Column column = this.findColumn( filter.column);
				filter.collapsed = filter.values.size() > 15 && column.isCollapsible();
				// 0. Start row
				buffer.append( "<tr>"); //$NON-NLS-1$
				buffer.append( "<td style='" + cellsStyle + "'> <a href='run:" + command + " -filtertable \"" + escapeHtml( filter.column) + "|REMOVEFILTER" + "\"'>x</a></td>"); //$NON-NLS-1$ //$NON-NLS-2$
				// 1. column label in bold
				final String labelText = column.getLabel() != null && !column.getLabel().isEmpty()? column.getLabel() : column.getKey();
				String label = ((Boolean) filter.labelStyle.getProperty( Style.StyleKey.BOLD)).booleanValue() ? ("<b>" + labelText + ": </b>"): (labelText + ": "); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append( "<td style=\"min-width:130px;\">" + label + "</td>"); //$NON-NLS-1$ //$NON-NLS-2$
				// 2. filter menu 
				buffer.append( "<td style='" + cellsStyle + "'>");
				buffer.append( renderFilterMenu( filter));
				buffer.append( "</td>"); //$NON-NLS-1$
				buffer.append( "<td style='" + cellsStyle + "'> "); //$NON-NLS-1$
				final boolean blankSelected = filter.selected.equals( BLANK) && filter.values.contains( BLANK);
				buffer.append( renderFilterLink( filter.column, BLANK, blankSelected));
				buffer.append( "</td>"); //$NON-NLS-1$
				buffer.append( "<td style='" + cellsStyle + "'>"); //$NON-NLS-1$
				// if a filter has more than 15 members, the filter will be collapsible
				if( !filter.collapsed) { 
					for( final String value: filter.values) {
						if( !value.equals( BLANK)) {
							if( ( filter.collapsed)) {
								break;
							} else {
								buffer.append( renderFilterLink( filter.column, value, filter.selected.equals( value)));
							}
						}
					}
				} else if( filter.history.size() != 0) {
					// collapsed: show only the history
					for( String historyItem: filter.history) {
						buffer.append( renderFilterLink( filter.column, historyItem, filter.selected.equals( historyItem)));
					}
				}
				buffer.append( "</td>"); //$NON-NLS-1$
				// end of row
				buffer.append( "</tr>"); //$NON-NLS-1$
			} // end for( each filter) {
			buffer.append( "</table></div>"); //$NON-NLS-1$
		}
		return( buffer.toString());
	}
	/**
	 * Renders the link that selects a filter value; the highlighted (selected)
	 * value links to clearing the selection.
	 */
	private String renderFilterLink( String tag, String value, boolean highlight) {
		String r;
		if( highlight) {
			r = "<b><a style='color:black;' href='run:" + command + " -filtertable \"" + escapeHtml( tag) + "|" + NO_FILTER + "\" '>" + escapeHtml( value) + "</a></b> &nbsp;&nbsp;"; //$NON-NLS-1$
		} else {
			r = " <a style='color:#1569C7;' href=\"javascript:window.location.href=encodeURI('run:" + command + " -filtertable &quot;" + escapeScript( tag) + "|" + escapeScript( value) + "&quot;'); \">" + escapeHtml( value) + "</a> &nbsp;&nbsp;"; //$NON-NLS-2$ //$NON-NLS-1$
		}
		return( r);
	}
	
	static String escapeHtml( String s) {
		if( s == null) {
			return( s);
		}
		final StringBuilder b = new StringBuilder( s.length());
		for( final char ch: s.toCharArray()) {
			switch( ch) {
			case '&': b.append( "&amp;"); break; //$NON-NLS-1$
			case '<': b.append( "&lt;"); break; //$NON-NLS-1$
			case '>': b.append( "&gt;"); break; //$NON-NLS-1$
			case '"': b.append( "&quot;"); break; //$NON-NLS-1$
			case '\'': b.append( "&#39;"); break; //$NON-NLS-1$
			default: b.append( ch);
			}
		}
		return( b.toString());
	}
	
	private static String escapeScript( String s) {
		if( s == null) {
			return( s);
		}
		return( escapeHtml( s.replace( "\\", "\\\\").replace( "'", "\\'").replace( "\n", "\\n").replace( "\r", "\\r"))); //$NON-NLS-1$
	}
	
	private void setAllRowsVisible( boolean visible) {
		for( Workspace row: this.rows.values()) {
			row.setEnabled( true);
		}
	}
	private void addColumn( Column column) {
		try {
			columns.add( column);
		} catch( Exception s) {
		}
	}
	private void addRow( Workspace row) {
		try {
			rows.put( row.getPrimary(), row);
		} catch( Exception s) {
		}
	}
	
	private static boolean valuesEqual( Object v0, Object v1) {
		if( v0 == null) {
			return( false);
		} else if( v0 instanceof String) {
			return( v0.equals( v1));
		} 
		else if( v0 instanceof Double) {
			return((((Double)v0).doubleValue() == ((Double)v1).doubleValue()));
		} 
		else if( v0 instanceof Integer) {
			return((((Integer)v0).intValue() == ((Integer)v1).intValue()));
		} 
		else if( v0 instanceof Long) {
			return((((Long)v0).longValue() == ((Long)v1).longValue()));
		} 
		else if( v0 instanceof Date) {
			return(((Date)v0 == (Date)v1));
		} 
		return( false);
	}

	/**
	 * Sorts the rows by a column. args is in the form COLUMN|DIRECTION; the
	 * column's sort direction is flipped afterwards for the next request.
	 */
	private void sortByColumn( String args) {
		try {
			String[] parts = args.split("\\|"); //$NON-NLS-1$
			String sortColumn = parts[0];
			String sortDirection = parts[1];
			Column c = this.findColumn( sortColumn);
			c.setSortDirection( MetricsSet.SortDirection.valueOf( sortDirection));
			final MetricsSet.SortDirection d = c.getSortDirection();
			// get the rows into a list for sorting...
			final ArrayList<Workspace> list = new ArrayList<Workspace>();
			for( final Object k: rows.keySet()){
				list.add( rows.get( k));
			}
			final MetricsSet.SortDirection sd = c.getSortDirection() == MetricsSet.SortDirection.DESCENDING? MetricsSet.SortDirection.ASCENDING: MetricsSet.SortDirection.DESCENDING;
			c.setSortDirection( sd);
			this.sortRowList( list, sortColumn, d);
			// clear our table
			this.rows = new WorkspaceMap();
			// add back the sorted rows into the table's set
			for( int i = 0; i < list.size(); i++) {
				rows.put( list.get( i).getPrimary(), list.get( i));
			}
			this.buildFilterValues( sortColumn);
			return;
		}catch( Exception s) {
			return;
		}
	}
	/**
	 * Sorts the rows by the column in the given direction and flips the
	 * column's sort direction for the next request.
	 * @param sortColumn the column to sort by
	 * @param d the direction to sort in
	 */
	private void sortRows( String sortColumn, MetricsSet.SortDirection d) {
		final ArrayList<Workspace> list = new ArrayList<Workspace>();
		for( final Object k: rows.keySet()){
			list.add( rows.get( k));
		}
		Column c = this.findColumn( sortColumn);
		final MetricsSet.SortDirection sd = c.getSortDirection() == MetricsSet.SortDirection.DESCENDING? MetricsSet.SortDirection.ASCENDING: MetricsSet.SortDirection.DESCENDING;
		c.setSortDirection( sd);
		try {
			boolean reverse = d == MetricsSet.SortDirection.DESCENDING;
			int factor = reverse ? -1 : 1;
			Collections.sort( list, new RowComparator( sortColumn, factor));
		} catch( Exception s) {
		}
		// clear our table
		this.rows = new WorkspaceMap();
		// update row models
		for( int i = 0; i < list.size(); i++) {
			rows.put( list.get( i).getPrimary(), list.get( i));
		}
	}
	/**
	 * Sort the rows in place, by mutating list
	 * @param list
	 * @param sortColumn
	 * @param d
	 */
	private void sortRowList( ArrayList<Workspace> list, String sortColumn, MetricsSet.SortDirection d) {
		try {
			boolean reverse = d == MetricsSet.SortDirection.DESCENDING;
			int factor = reverse ? -1 : 1;
			Collections.sort( list, new RowComparator( sortColumn, factor));
		} catch( Exception s) {
		}
	}
	private MetricsSet toItemSet() {
		MetricsSet set = new MetricsSet();
		for( Workspace row: this.rows.values()) {
			if( !row.isEnabled())	 {
				continue;
			}
			final Item item = new Item();
			for( Column column:this.columns) {
				try {
					final Object value = row.getTag( column.getKey()).getContent();
					item.putString( column.getKey(), value == null ? "" : value.toString()); //$NON-NLS-1$
				} catch( Exception s) {
					item.putString( column.getKey(), ""); //$NON-NLS-1$
				}
			}
			set.add( item);
		}
		return( set);
	}
	private MetricsSet collectItems() {
		MetricsSet set = new MetricsSet();
		for( Workspace row: this.rows.values()) {
			if( row.isEnabled()) {
				try {
					Item item = null;
					if( row.getSecondary() instanceof Item && row.getPrimary() instanceof Item){
						item = row.isVisible()? (Item)row.getSecondary():(Item)row.getPrimary();
					} else {
						if( row.getPrimary() instanceof Item) {
							item = (Item)row.getPrimary();
						} else {
							if(row.getSecondary() instanceof Item) {
								item = (Item)row.getSecondary();
							}
						}
					}
					if( item != null){
						set.add( item);
					}
				} catch( Exception s) {
				}
			}
		}
		return( set);
	}
	/** Merges two styles: a style with a link is returned as is, otherwise each
	 * property comes from the first style when set, else from the second. */
	private static Style mergeStyles( Style cellStyle, Style tokenStyle) {
		Style result = new Style();
		if( cellStyle.getHref() != null && tokenStyle.getHref() != null)
			return( cellStyle);
		if( cellStyle.getHref() != null)
			return( cellStyle);
		if( tokenStyle.getHref() != null)
			return( tokenStyle);
		for( Style.StyleKey key: Style.StyleKey.values()) {
			Object value;
			result.setProperty( key, (value = cellStyle.getProperty( key)) != null ? value : tokenStyle.getProperty( key));
		}
		result.setDecoration( cellStyle.getDecoration().mergeWith( tokenStyle.getDecoration()));
		return( result);
	}
	private String renderCell( Workspace row, Column column, StyledToken token) {
		final Style ts = token.getStyle().copy();
		// set the cells highlighted property to true if this is highlighted.
		if( row.isFlagged() || column.isHighlighted()) {
			ts.setProperty( Style.StyleKey.HIGHLIGHTED, Boolean.valueOf( true));
			// set the color
			if( row.isFlagged() && column.isHighlighted()) {
				ts.setProperty( Style.StyleKey.HIGHLIGHT_COLOR, highlightColor);
			} else if( row.isFlagged()) {
				ts.setProperty( Style.StyleKey.HIGHLIGHT_COLOR, row.getStyle().getProperty( Style.StyleKey.HIGHLIGHT_COLOR));
			} else {
				ts.setProperty( Style.StyleKey.HIGHLIGHT_COLOR, column.getColor());
			}
		} 
		// token was highlighted but we've reset it
		if( token.getStyle().getProperty( Style.StyleKey.HIGHLIGHTED) != null && !row.isFlagged() && !column.isHighlighted()) {
			token.getStyle().setProperty( Style.StyleKey.HIGHLIGHTED, Boolean.valueOf( false));
		}
		final Style cellStyle = FilterTable.mergeStyles( ts, column.getStyle());
		fillCell( row, column, token);
		StringBuffer buffer = new StringBuffer();
		buffer.append(cellStyle.wrap(escapeHtml( formatValue( token.getContent(), column.getType(), column.getDecimals()).toString())));
		String result = buffer.toString();
		return( result);
	}
	/** 
	 * Sets the token's content from the column's computed value, or from the
	 * row's backing item when the table is item backed.
	 */
	private void fillCell( Workspace row, Column column, StyledToken token) {
		Object value;
		if( column.getComputed() != null) {
			try {
				value = column.getComputed().evaluate();
			} catch( final Exception s) {
				value = token.getContent();
			}
		} else {
			if( itemBacked) {
				try {
					final Item item = (Item)(row.isVisible()? row.getSecondary() : row.getPrimary()); 
					/* if the item contains the column key */
					if( item.containsKey( column.getKey()) && column.isUseItem()) {
						value = item.get( column.getKey());
					} else {
						value = token.getContent();
					}
				} catch( Exception s) {
					value = token.getContent();
				}
			} else {
				value = token.getContent();
			}
		}
		token.setContent( value);
	}
	private String formatValue( Object v, Column.ColumnType type, int decimals) {
		if( v == null) {
			return( "");
		}
		if( type == null) {
			type = Column.ColumnType.STRING;
		}
		String result = null;
		try {
			switch( type) {
			case PERCENT:{
				double x = ((Double)v).doubleValue();
				return( Double.isNaN( x)? "" : formatPercent( x, decimals));
			}
			case STRING:
				return( v.toString());
			case INT:{
				int i = Integer.valueOf( v.toString()).intValue();
				return( (i == Integer.MAX_VALUE || i == Integer.MIN_VALUE) ? "" : FilterTable.formatInt( i));
			}
			case LONG:
				long l = ((Long)v).longValue();
				if( l == Long.MAX_VALUE || l == Long.MIN_VALUE) {
					return( "");
				}
				return( formatLong( l)); // 0 decimals for long
			case DATE:
				return( formatDate( v));
			case DOUBLE:
				return( formatDouble( ((Double)v).doubleValue(), decimals));
			default:
				result = v.toString();
				return result;
			}
		} catch( Exception s) {
			return( v.toString());
		}
	}
	
	/**
	 * Load the table entries directly from the set. The first column is the index
	 * column (generated when no index column is set), followed by a column for each
	 * of the given tags, or of the set's tags when none are given. A limit of
	 * Integer.MAX_VALUE renders all rows.
	 */
	private void load( MetricsSet set, ArrayList<String> tags, int limit) {
		try {
			set.inferTypes();
		} catch( Exception s) {
			
		}
		this.rowLimit = limit == Integer.MAX_VALUE? set.size() :limit;
		// by default
		itemBacked = true;
		
		ArrayList<String> tn = tags != null ? new ArrayList<String>() : set.getTags();
		if( tags != null) {
			for( String t: tags) tn.add( t);
		}
		int index;
		final String index_col = indexColumn != null ? indexColumn : FilterTable.AUTO_INDEX_TAG;
		
		/* add row numbers if no index column was given */
		if( indexColumn == null) {
			index = 0;
			for( Item item: set) {
				item.putInt( AUTO_INDEX_TAG, index);
				index++;
			}
		}
		
		final Column c = new Column( index_col.toString(), Column.ColumnAlign.left, null, Column.ColumnType.INT);
		this.columns.add( c);
		for( String tag: tn) {
			if( tag.equals( index_col)) {
				continue;
			}
			final Column column = new Column( tag, Column.ColumnAlign.left, null, null);
			this.columns.add(  column);
		}
		// all our columns
		for( Item item: set) {
			Object key = item.get( index_col);
			Workspace row = new Workspace( key, item);
			row.setVisible( true);
			/* fill the row's cells */
			for( Column column: this.columns) {
				Object value = item.get( column.getKey());
				Style headerStyle = column.getHeaderStyle();
				headerStyle.setProperty( Style.StyleKey.ALIGN, Column.ColumnAlign.center);
				// create a token and fill it
				StyledToken token = new StyledToken( value);
				row.putTag( column.getKey(), token);
				column.setWidth( 3);
				Column.ColumnType type = this.inferType( value);
				// the first inferred type sets the column's type
				if( type != null && column.getType() == null) {
					column.setType( type);
				}
			}
			this.addRow( row);
		}
	}
	/**
	 * Infers a column type from a value; values containing '%' are percentages.
	 * @param value
	 * @return the type, or null if the value is empty or of an unknown type
	 */
	private static Column.ColumnType inferType( Object value) {
		if( value == null || value.toString().isEmpty()) {
			return( null);
		}
		if( value.toString().contains( "%")) {
			return( Column.ColumnType.PERCENT);
		} else if( value instanceof String) {
			return( Column.ColumnType.STRING);
		} else if( value instanceof Double) {
			return( Column.ColumnType.DOUBLE);
		} else if( value instanceof Integer) {
			return( Column.ColumnType.INT);
		} else if( value instanceof Long) {
			return( Column.ColumnType.DOUBLE);
		}
		return( null);
	}
	/**
	 * Dump out the table's selected contents. If there is a row limit,
	 * enforce it. If there are enabled filters, apply them.
	 */
	private String render() {
		/* All rows start visible; each filter then hides the rows whose
		 * value in the filtered column does not match it:
		 * 	b = r && filter.matches( value)
		 */
		if(filters.size() != 0) { 
			setAllRowsVisible( true);
			for( ColumnFilter filter: filters.values()) {
				for( Workspace row: rows.values()) {
					Object v = row.getTag( filter.column).getContent();
					// if this entry does not match the filter
					row.setEnabled( row.isEnabled() &  (filter.matches( v)));
				}
			}
		}
		final StringBuffer buffer = new StringBuffer();
		buffer.append( renderFilterBar());
		/* Add the top level container for the table along with 
		 * styles for each part */
		buffer.append( "<div style='"+ this.getTableStyle().toCss() +"'>");
		buffer.append( "<table class='" + tableClass + "'>"); //$NON-NLS-1$
		if( this.headerHtml != null) {
			buffer.append( this.headerHtml);
		} else {
			if( title != null && !title.isEmpty()) {
					buffer.append( "<tr " + this.titleRowStyle.toAttributes() + "><td " + this.titleRowStyle.toAttributes() + " >" + escapeHtml( title) + "</td></tr>"); //$NON-NLS-1$ 
			}
		}
		appendHeaderRow( buffer);
		int rowCount = 0;
		int alternates = 0;
		
		/*
		 * Walk the rows and create an Html row.
		 */
		for( Workspace row: this.rows.values()) {
			/* we have reached the row limit */
			if( rowCount >= this.rowLimit) {
				/* do not keep going... */
				break;
			}
			if( !row.isEnabled()) {
				continue;
			}
			new Style();
			row.getStyle().setProperty( Style.StyleKey.CLASS, alternates == 0? "alt1" : "alt0"); //$NON-NLS-1$
			alternates = alternates == 0? 1 : 0;
			Style theRow = FilterTable.mergeStyles( row.getStyle(),  getRows().getStyle());
			if( this.repeatHeaders) {
				if( ((rowCount % this.rowsPerPage) == 0) && rowCount != 0) {
					this.appendHeaderRow( buffer);
				}
			}
			/* Start a new row if the row has a label */
			if( row.getLabel() != null) {
				buffer.append( "<tr " + row.getLabel() + ">");
			} else {
				buffer.append( "<tr " + theRow.toAttributes() + ">");
			}
			/* hide the generated index column */
			if( this.autoIndex) {
				if( this.findColumn( FilterTable.AUTO_INDEX_TAG) != null) {
					this.findColumn( FilterTable.AUTO_INDEX_TAG).setVisible( false);
				}
			}
			for( Column column: this.columns) {
				if( !column.isVisible()) {
					continue;
				}
				// create a label entry
				try {
					String html = this.renderCell( row, column, row.getTag( column.getKey()));
					buffer.append( html);
				} catch( Exception s) {
					StyledToken st = new StyledToken( "");
					String html = this.renderCell( row, column, st);
					buffer.append( html);
				}
			}
			/* Done with the row */
			buffer.append( "</tr>"); //$NON-NLS-1$
			/* Another row generated. */
			rowCount++;
		}
		buffer.append( "</table></div>"); //$NON-NLS-1$
		return( buffer.toString());
	}
	private void appendHeaderRow( StringBuffer buffer) {
		buffer.append( "<tr " + headerRowStyle.toAttributes() + ">"); //$NON-NLS-1$
		if( findColumn( AUTO_INDEX_TAG) != null) {
			findColumn( AUTO_INDEX_TAG).setVisible( !this.autoIndex);
		}
		for( Column column: columns) {
			if( !column.isVisible()) {
				continue;
			}
			// set the link here
			if( column.isSortable() && command != null && (!command.isEmpty())) {
				column.getHeaderStyle().setProperty( Style.StyleKey.LINK, "run:"+command+" -tablesort \""+column.getKey()+ "|" + column.getSortDirection().name()   + "\"");
			}
			buffer.append( column.getHeaderStyle().wrap( column.getLabel()));
		}
		buffer.append( "</tr>");//$NON-NLS-1$
	}
	
	private boolean isItemBacked() {
		return itemBacked;
	}

	private void setItemBacked(boolean itemBacked) {
		this.itemBacked = itemBacked;
	}

	private int getRowsPerPage() {
		return rowsPerPage;
	}
	private void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}
	private WorkspaceMap getRows() {
		return rows;
	}
	private void setRows(WorkspaceMap rows) {
		this.rows = rows;
	}
	private boolean isAutoIndex() {
		return autoIndex;
	}

	private void setAutoIndex(boolean autoIndex) {
		this.autoIndex = autoIndex;
	}
	private int getRowLimit() {
		return rowLimit;
	}
	
	private Style getCellStyle() {
		return cellStyle;
	}
	private void setCellStyle(Style cellStyle) {
		this.cellStyle = cellStyle;
	}
	private void setRowLimit(int limit) {
		this.rowLimit = limit;
	}
	
	private String getHighlightColor() {
		return highlightColor;
	}
	
	private void setHighlightColor(String highlightColor) {
		this.highlightColor = highlightColor;
	}
	private String getTableClass() {
		return tableClass;
	}
	
	private void setTableClass(String tableClass) {
		this.tableClass = tableClass;
	}
	private boolean isScrollable() {
		return scrollable;
	}
	private void setScrollable( boolean scrollable, String defaultHeight) {
		this.scrollable = scrollable;
		TableStyle tableStyle = this.getTableStyle();
		/* A scrollable table gets a vertical scroll bar and the given height. */
		if( this.scrollable) {
			tableStyle.setProperty( TableStyle.TableStyleKey.OVERFLOW_Y, "scroll");
			tableStyle.setProperty( TableStyle.TableStyleKey.HEIGHT, defaultHeight);
		} else {
			tableStyle.setProperty( TableStyle.TableStyleKey.OVERFLOW_Y, null);
			tableStyle.setProperty( TableStyle.TableStyleKey.HEIGHT,null);
		}
	}
	private TableStyle getTableStyle() {
		if( tableStyle == null) {
			tableStyle = new TableStyle();
		}
		return tableStyle;
	}
	private void setTableStyle( TableStyle tableStyle) {
		this.tableStyle = tableStyle;
	}
	private String getTitle() {
		return title;
	}
	private void setTitle(String title) {
		this.title = title;
	}
	private String getCommand() {
		return command;
	}
	private void setCommand(String command) {
		this.command = command;
	}
	private boolean isRepeatHeaders() {
		return repeatHeaders;
	}
	private void setRepeatHeaders(boolean repeatHeaders) {
		this.repeatHeaders = repeatHeaders;
	}
	private String getHeaderHtml() {
		return headerHtml;
	}
	private void setHeaderHtml( String headerHtml) {
		this.headerHtml = headerHtml;
	}
	private Style getHeaderRowStyle() {
		return headerRowStyle;
	}
	private void setHeaderRowStyle(Style headerRowStyle) {
		this.headerRowStyle = headerRowStyle;
	}
	private Style getTitleRowStyle() {
		return titleRowStyle;
	}
	private void setTitleRowStyle(Style titleRowStyle) {
		this.titleRowStyle = titleRowStyle;
	}
	
	private LinkedHashMap<String, ColumnFilter> getFilters() {
		return filters;
	}
	
	private void setFilters(LinkedHashMap<String, ColumnFilter> filters) {
		this.filters = filters;
	}
	private ArrayList<Column> getColumns() {
		return columns;
	}
	private void setColumns(ArrayList<Column> columns) {
		this.columns = columns;
	}
	private String getIndexColumn() {
		return indexColumn;
	}
	
	private void setIndexColumn(String indexColumn) {
		this.indexColumn = indexColumn;
	}
	/** CONVERSIONS --------------------------------------------------------------------------*/
	private String formatLong( long t) {
		String result = null;
		if( t == Long.MAX_VALUE || t == Long.MIN_VALUE) {
			return( "");
		}
		result = formatDouble( t, 0);
		return result;
	}
	private static String formatInt( int t) {
		String r = null;
		if( t == Integer.MAX_VALUE || t == Integer.MIN_VALUE) {
			return( "");
		}
		r = String.valueOf( t);
		return r;
	}
	private static String formatDouble( double d, int f) {
		String r = null;
		if( Double.isNaN( d)) {
			return( ""); //$NON-NLS-1$
		}
		r = String.format( "%1$,." + f + "f", Double.valueOf( d)); //$NON-NLS-1$
		return r;
	}
	private static String formatPercent( double d, int f) {
		String r = null;
		if( Double.isNaN( d)) {
			return( "");
		}
		r = String.format( "%1$,." + f + "f%%", Double.valueOf( d));
		return r;
	}
	/**
	 * If you know that the thing coming in is an int-date, 20030205, we'll rewrite it to 2003-02-05.
	 * Calendars and Dates are first converted to int-dates.
	 * @param value
	 * @return the formatted date, or an empty string
	 */
	private String formatDate( Object value) {
		String result = ""; //$NON-NLS-1$
		if( value instanceof Integer) {
			String date = value.toString();
			if( date.length() != 8) {
				// not an int-date: return empty
				return( result); 
			}
			result = ""+date.substring(0,4)+"-"+date.substring(4,6)+"-"+date.substring(6,8)+""; //$NON-NLS-1$
			return result;
		} 
		if( value instanceof Calendar) {
			value = Model.calendarToIntDate( ((Calendar)value));
			return( formatDate( value));
		} 
		if( value instanceof Date) {
			Calendar dv = Calendar.getInstance();
			dv.setTime((Date)value); 
			value = Model.calendarToIntDate( dv);
			return( formatDate( value));
		} 
		return( result);
	}
} // end FilterTable
