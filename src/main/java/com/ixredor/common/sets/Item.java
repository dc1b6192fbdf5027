package com.ixredor.common.sets;

import com.ixredor.common.calculator.AnalyticObject;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.models.Model;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.filenames.FieldType;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Map of tag name to value, kept in insertion order. Solr id, server and timestamp live in fields
 * and reach the map only through the put methods for them.
 */
@SuppressWarnings("serial")
public class Item extends LinkedHashMap<String, Object> {
	private final static Logger logger = 
		LoggerFactory.getLogger(Item.class);

	/**
	 * Tag names are the lowercase constant names. The typed form appends the FieldType suffix, so
	 * SOLRID gives "solrid" plus that suffix.
	 */
	public enum MetaTags {
		SERVER (FieldType.STRING), 
		SOLRID (FieldType.STRING), 
		AUTHOR (FieldType.STRING), 
		TIMESTAMP (FieldType.STRING);

		private FieldType type;

		private MetaTags(FieldType type) {
			this.type = type;
		}

	public final String getMetaTag() {
		return name().toLowerCase();
	}

	public final String getMetaTagWithType() {
		return name().toLowerCase() + type.suffix;
	}
	}

	public final static String TIMESTAMP_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS z";
	/**
	 * SimpleDateFormat is not thread-safe, so this shared instance is used only inside the
	 * synchronized formatDate.
	 */
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(TIMESTAMP_PATTERN);
	private String solrId = null;
	private BaseSolrServer solrServer = null;
	private Date metaDataTimestamp = null;
	private boolean selected = false;

	public Date getMetaDataTimestamp() {
		return metaDataTimestamp;
	}

	/**
	 * Null values and strings reading "null" (any case, surrounding blanks ignored) are dropped
	 * and return null. Any existing value under the key stays as it was.
	 */
	@Override 
	public Object put (String key, Object value) {
		if (value == null) return null;
		if (value instanceof String && ((String) value).trim().equalsIgnoreCase("null")) return null;

		return super.put(key, value);
	}

	/**
	 * Only Double, Integer, Long, Date and String are accepted, and each goes through its own put
	 * method with that method's sentinel checks. Any other type throws ValidationException.
	 */
	public Object putTyped(String key, Object value) throws ValidationException {
		if (value == null) throw new ValidationException("Cannot put null value into item: " + key);
		if (value instanceof Double) return putDouble(key, (Double) value);
		if (value instanceof Integer) return putInt(key, (Integer) value);
		if (value instanceof Long) return putLong(key, (Long) value);
		if (value instanceof Date) return putDate(key, (Date) value);
		if (value instanceof String) return putString(key, (String) value);
		throw new ValidationException("Cannot put data type into item: " + value.getClass().getName());
	}

	/**
	 * Rename a key
	 * @param oldName original key
	 * @param newName new key
	 * @return true if successful
	 */
	public boolean rename(String oldName, String newName) {
		// Gives true only when oldName held a value. An existing value under newName is
		// overwritten.
		if (newName != null && newName.equals(oldName)) return containsKey(oldName);
		if (containsKey(oldName)) put(newName, get(oldName));
		if (remove(oldName) != null) return true;
		return false;
	}

	public void setMetaData(String solrId, BaseSolrServer server) {
		setSolrId(solrId);
		setSolrServer(server);
	}

	public void setMetaData(Item item) {
		setMetaData(item.getSolrId(), item.getSolrServer());
	}

	public void setMetaDataTimestamp(Date date) {
		this.metaDataTimestamp = date;
	}

	public boolean hasMetaDataTimestamp() {
		if (metaDataTimestamp != null) return true;
		return false;
	}



	/**
	 * Clears both the tags and the fields. The author tag is left in place. keepSolrId keeps the
	 * id field and its tag.
	 */
	public void clearMetaData(boolean keepSolrId) {
		if (!keepSolrId) {
			removeSolrId();
			solrId = null;
		}
		removeSolrServer();
		solrServer = null;
		removeTimestamp();
		metaDataTimestamp = null;
	}


	public void clearMetaData() {
		clearMetaData(false);
	}

	public String getSolrId() {
		return solrId;
	}

	/**
	 * With writeTag the id is also stored as the "solrid" tag. A null id is stored as an empty
	 * string.
	 */
	public void setSolrId(String solrId, boolean writeTag) {
		this.solrId = solrId;
		if (writeTag) putSolrId();
	}

	public void setSolrId(String solrId) {
		setSolrId(solrId, false);
	}

	public void setSolrServer(BaseSolrServer server) {
		this.solrServer = server;
	}

	public BaseSolrServer getSolrServer() {
		return solrServer;
	}

	/**
	 * True only with a non-empty id and a server.
	 */
	public boolean fromServer() {
		if (getSolrId() == null || getSolrId().length() <= 0 ||
			getSolrServer() == null) return false;
		return true;
	}

	/**
	 * Nulls sort after any value and two nulls compare equal. Both values must be comparable with
	 * each other, or compareTo throws.
	 */
	public int compare(Item item, String key) {
		Comparable x1 = (Comparable) get(key);
		Comparable x2 = (Comparable) item.get(key);
		int comp = 0;
		if (x1 != null || x2 != null) {
			if (x1 == null) comp = 1;
			else if (x2 == null) comp = -1;
			else comp = x1.compareTo(x2);
		}
		return comp;
	}

	// equals and hashCode override
	@Override
	public boolean equals(Object object) {
		// Returns true only for the same instance. Items with equal contents, id and server are
		// still unequal.
		if (object instanceof Item) {
			Item item = (Item) object;
			String solrId = getSolrId();
			String solrId2 = item.getSolrId();
			BaseSolrServer solrServer = getSolrServer();
			BaseSolrServer solrServer2 = item.getSolrServer();
			if ((solrId == null && solrId2 != null) || 
					(solrId != null && solrId2 == null)) return false;
			if ((solrServer == null && solrServer2 != null) || 
					(solrServer != null && solrServer2 == null)) return false;
			if ((solrId == null || solrId2 == null || solrId.equals(solrId2)) &&
					(solrServer == null || solrServer2 == null || solrServer.equals(solrServer2))) 
				return this == object;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// The hash follows the map contents, so an item used as a map key must not change while it
		// is in the map.
		int hashCode = super.hashCode();
		if (getSolrId() != null) hashCode += getSolrId().hashCode();
		if (getSolrServer() != null) hashCode += getSolrServer().hashCode();
		return hashCode;
	}

	// tag data access and cleanup methods

	/**
	 * Check for matching item value with a regular expression
	 * @param regex regular expression to match
	 * @return true if any value matches 
	 */
	public boolean hasValueMatching(String regex) {
		for (Object value : values()) {
			String s = value.toString();
			// String.matches must match the whole value text, not just part of it.
			if (s.matches(regex)) return true;
		}
		return false;
	}

	/**
	 * Get data tag val as a Date
	 * @param tag data tag
	 * @return date value, null on error
	 */
	public Date getDate(String tag) {
		// Null when the tag is absent or holds something other than a Date.
		try {
			return (Date) get(tag);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean hasDate(String tag) {
		if (getDate(tag) != null) return true;
		return false;
	}

	/**
	 * Get data tag val as a double
	 * @param tag data tag
	 * @return double value or NaN
	 */
	public double getDouble(String tag) {
		// NaN means absent or unparseable. Text values are first passed through
		// Model.simplifyNumericFormatting, then parsed.
		try {
			Object val = get(tag);
			if (val == null) return Double.NaN;
			if (val instanceof Double) return (Double) val;
			if (val instanceof Integer) return ((Integer) val).doubleValue();
			if (val instanceof Long) return ((Long) val).doubleValue();
			// try to simplify, then try to parse as double
			return new Double(Model.simplifyNumericFormatting(val.toString()));
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	/**
	 * Get data tag val as a long
	 * @param tag data tag
	 * @return long value or Long.MAX_VALUE
	 */
	public long getLong(String tag) {
		// Only Long values are read. An Integer value fails the cast and gives the Long.MAX_VALUE
		// sentinel.
		try {
			return (Long) get(tag);
		} catch (Exception e) {
			return Long.MAX_VALUE;
		}
	}

	/**
	 * Get data tag val as an int
	 * @param tag data tag
	 * @return int value or Integer.MAX_VALUE
	 */

	public int getInt(String tag) {
		// Doubles are truncated toward zero, so 2.9 gives 2. Long and text values go through
		// parsing, and anything out of int range gives Integer.MAX_VALUE.
		try {
			Object val = get(tag);
			if (val == null) return Integer.MAX_VALUE;
			if (val instanceof Integer) return (Integer) val;
			if (val instanceof Double) return ((Double) val).intValue();
			// try to simplify, and then parse as an int
			return new Integer(Model.simplifyNumericFormatting(val.toString()));
		} catch (Exception e) {
			return Integer.MAX_VALUE;
		}
	}

	/**
	 * Get data tag val as a String
	 * @param tag data tag
	 * @return String value or blank if not found
	 */
	public String getString(String tag) {
		// Present non-String values also give "".
		if (hasString(tag)) return (String) get(tag);
		return "";
	}

	/**
	 * Put String data with tag
	 * @param tag data tag
	 * @param value value to put
	 * @return old value or null
	 */
	public Object putString(String tag, String value) {
		if (value == null) return null;

		// Values are stored trimmed. A blank value stores nothing and leaves any earlier value.
		value = value.trim();

		if (value.length() == 0) return null;
		return put(tag, value);
	}

	/**
	 * Put double data with key
	 * @param tag data tag
	 * @param value value to put
	 * @return old value or null
	 */
	public Object putDouble(String tag, double value) {
		// Double.MAX_VALUE is treated as "no value". NaN is still stored, but getDouble and
		// hasDouble then report it as absent.
		if (value == Double.MAX_VALUE) return null;
		return put(tag, value);
	}

	/**
	 * Put int data with key
	 * @param tag data tag
	 * @param value value to put
	 * @return old value or null
	 */
	public Object putInt(String tag, int value) {
		if (value == Integer.MAX_VALUE) return null;
		return put(tag, value);
	}

	/**
	 * Put long data with key
	 * @param tag data tag
	 * @param value value to put
	 * @return old value or null
	 */
	public Object putLong(String tag, long value) {
		if (value == Long.MAX_VALUE) return null;
		return put(tag, value);
	}

	/**
	 * Put date data with tag
	 * @param tag data tag
	 * @param date value to put
	 * @return old value or null
	 */
	public Object putDate(String tag, Date date) {
		return put(tag, date);
	}

	/**
	 * Write solr server identity as metadata, using the server 
	 * member variable
	 */
	public void putSolrServer() {
		// Stores the server's identity string, not the server object. With no server it stores "".
		put(MetaTags.SERVER.getMetaTag(), solrServer == null ? "" : solrServer.getIdentity());
	}

	public boolean hasSolrServer() {
		if (get(MetaTags.SERVER.getMetaTag()) != null) return true;
		return false;
	}

	/**
	 * Remove solr server metadata 
	 */
	public void removeSolrServer() {
		remove(MetaTags.SERVER.getMetaTag());
	}

	/**
	 * Write solr identity as metadata, using the id
	 * member variable
	 */
	public void putSolrId() {
		put(MetaTags.SOLRID.getMetaTag(), solrId == null ? "" : solrId);
	}

	public boolean hasSolrId() {
		// Accepts either the plain or the typed tag name.
		if (get(MetaTags.SOLRID.getMetaTag()) == null &&
				get(MetaTags.SOLRID.getMetaTagWithType()) == null) return false;
		return true;
	}

	/**
	 * Remove solr id metadata
	 */
	public void removeSolrId() {
		remove(MetaTags.SOLRID.getMetaTag());
	}

	public void putAuthor(String author) {
		putString(MetaTags.AUTHOR.getMetaTag(), author);
	}

	public String getAuthor() {
		return getString(MetaTags.AUTHOR.getMetaTag());
	}

	public void removeAuthor() {
		remove(MetaTags.AUTHOR.getMetaTag());
	}

	/**
	 * Write timestamp as metadata, using the metaDataTimestamp
	 * member variable
	 */
	public void putTimestamp() {
		put(MetaTags.TIMESTAMP.getMetaTag(), metaDataTimestamp == null ? "" : 
			timestampAsString());
	}

	/**
	 * Timestamp as a formatted string
	 * @return formatted timestamp
	 */
	public String timestampAsString() {
		if (metaDataTimestamp == null) return "";
		// A fresh formatter per call needs no locking. It uses the default time zone, whereas
		// toXml formats dates in UTC.
		SimpleDateFormat formatter = new SimpleDateFormat(TIMESTAMP_PATTERN);
		return formatter.format(metaDataTimestamp);
	}

	public boolean hasTimestamp() {
		if (get(MetaTags.TIMESTAMP.getMetaTag()) != null) return true;
		return false;
	}

	/**
	 * Remove timestamp data
	 */
	public void removeTimestamp() {
		remove(MetaTags.TIMESTAMP.getMetaTag());
	}

	/**
	 * Returns current set of tags in item data
	 * @return current set of tags in item data
	 */
	@SuppressWarnings("unchecked")
	public Set<String> getTags() {
		return keySet();
	}

	public boolean hasLong(String tag) {
		// check for presence of key
		if (!keySet().contains(tag)) return false;

		// then check for proper value
		long val = getLong(tag);
		if (val != Long.MAX_VALUE) return true;
		return false;
	}

	public boolean hasDouble(String tag) {
		// check for presence of key
		if (!keySet().contains(tag)) return false;

		// then check for proper value
		double val = getDouble(tag);
		if (Double.isNaN(val)) return false;
		return true;
	}

	public boolean hasInt(String tag) {
		// check for presence of key
		if (!keySet().contains(tag)) return false;

		// then check for proper value
		int val = getInt(tag);
		if (val != Integer.MAX_VALUE) return true;
		return false;
	}

	/**
	 * Whitespace-only strings and non-String values count as absent.
	 */
	public boolean hasString(String tag) {
		// check for presence of key
		if (!keySet().contains(tag)) return false;

		// then check for non-zero length
		Object obj = get(tag);
		if (obj == null || !(obj instanceof String) ||
				((String) obj).trim().length() <= 0) return false;
		return true;
	}

	/**
	 * An item with no tags counts as typed.
	 */
	public boolean isTyped() {

		// check each tag for suffixes
		boolean typed = true;
		for (String tag : getTags()) {
			if (!Workspace.hasKnownSuffix(tag)) {
				typed = false;
				break;
			}
		}
		return typed;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Keys become element names as they stand, so they must already be valid XML names. Only
	 * values are escaped.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder();
		sb.append("<metrics-item>\n");
		for (String key : keySet()) {
			sb.append("\t<");
			sb.append(key);
			sb.append(">");
			if (get(key) instanceof Date) {
				Date date = (Date) get(key);
				sb.append(formatDate(date, Model.UTC));
			} else {
				sb.append(StringEscapeUtils.escapeXml(get(key).toString()));
			}
			sb.append("</");
			sb.append(key);
			sb.append(">\n");
		}
		sb.append("</metrics-item>\n");
		return sb.toString();
	}


	/**
	 * The time zone is set again on each call because the formatter is shared. The lock keeps it
	 * from changing between setting the zone and formatting.
	 */
	private static synchronized String formatDate(Date date, TimeZone timeZone) {
		timestampFormat.setTimeZone(timeZone);
		return timestampFormat.format(date);
	}

	/**
	 * Check for matching values in two different tags
	 * @param thisTag tag from this item
	 * @param thatItem other item to compare
	 * @param thatTag tag in other item
	 * @return true if values match
	 */
	public boolean equalTo(String thisTag, Item thatItem, String thatTag) {
		// return false if tags aren't present
		if (!containsKey(thisTag)) return false;
		// Strings are compared trimmed and ignoring case, and an empty string here never matches.
		// Other values use equals.
		if (!thatItem.containsKey(thatTag)) return false;

		// compare values
		Object thisValue = get(thisTag);
		if (thisValue instanceof String) {
			String thisString = (String) thisValue;
			if (thisString.length() == 0) return false;
			return thisString.trim().equalsIgnoreCase(thatItem.getString(thatTag).trim());
		} else {
			return thisValue.equals(thatItem.get(thatTag));
		}
	}

	/**
	 * Add the keys and values from another item, dealing with
	 * key name collisions by adding a numeric suffix
	 * @param item item that contains data to add
	 */
	public void addAll(Item item) {
		// A colliding key gets the first free suffix: if "x" and "x_1" exist, the new entry
		// becomes "x_2".
		for (String key : item.keySet()) {
			String newKey = key;
			int m = 1;
			while (containsKey(newKey)) {
				newKey = key + "_" + m;
				++m;
			}
			put(newKey, item.get(key));
		}
	}


	/**
	 * The sum ignores order and may wrap on overflow. Doubles are scaled by 1E06 and truncated, so
	 * 1.5 adds 1500000. Dates and other types add only their key.
	 */
	public long checksum() {
		long checksum = 0L;
		for (String key : keySet()) {
			checksum += stringChecksum(key);
			Object value = get(key);
			if (value instanceof String) checksum += stringChecksum((String) value);
			else if (value instanceof Double) checksum += new Double(((Double) value) * 1E06).longValue();
			else if (value instanceof Integer) checksum += ((Integer) value).longValue();
			else if (value instanceof Long) checksum += ((Long) value).longValue();
		}
		return checksum;
	}

	/**
	 * Each char is weighted by its index, so the first char adds nothing. For "ab" the sum is 0 +
	 * 98 = 98.
	 */
	private static long stringChecksum(String value) {
		long checksum = 0L;
		for (int i = 0; i < value.length(); ++i) {
			checksum += value.charAt(i) * i;
		}
		return checksum;
	}

	/**
	 * Reads public instance fields only. Sentinel values and blank strings are skipped by the put
	 * methods. Booleans become "true"/"false", enums their name, and access errors are ignored.
	 */
	public void populateFrom(AnalyticObject a) {
		Field[] fields = a.getClass().getFields();
		for (Field f : fields) {
			// skip static fields
			if (Modifier.isStatic(f.getModifiers())) continue;

			// pick out supported types
			Class<?> type = f.getType();
			if (type == double.class) {
				try {
					putDouble(f.getName(), f.getDouble(a));
				} catch (Exception e) {
				}
			} else if (type == int.class) {
				try {
					putInt(f.getName(), f.getInt(a));
				} catch (Exception e) {
				}
			} else if (type == long.class) {
				try {
					putLong(f.getName(), f.getLong(a));
				} catch (Exception e) {
				}
			} else if (type == boolean.class) {
				try {
					putString(f.getName(), f.getBoolean(a) ? "true" : "false");
				} catch (Exception e) {
				}
			} else if (type == String.class) {
				try {
					Object obj = f.get(a);
					if (obj != null) {
						putString(f.getName(), (String) obj);
					}
				} catch (Exception e) {
				}
			} else if (type.isEnum()) {
				try {
					Object obj = f.get(a);
					if (obj != null) {
						putString(f.getName(), ((Enum<?>) obj).name());
					}
				} catch (Exception e) {
				}
			} else if (type == Date.class) {
				try {
					Object obj = f.get(a);
					if (obj != null) {
						putDate(f.getName(), (Date) obj);
					}
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Fields whose tag is missing or invalid keep their value. The exceptions are String fields,
	 * which get "", and Date fields, which get null.
	 */
	public void populateTo(AnalyticObject a) {
		Field[] fields = a.getClass().getFields();
		for (Field f : fields) {

			// skip static fields
			if (Modifier.isStatic(f.getModifiers())) continue;

			Class<?> type = f.getType();
			String fieldName = f.getName();

			if (type == double.class && hasDouble(fieldName)) {
				try {
					f.setDouble(a, getDouble(f.getName()));
				} catch (Exception e) {}
			} else if (type == int.class && hasInt(fieldName)) {
				try {
					f.setInt(a, getInt(fieldName));
				} catch (Exception e) {}
			} else if (type == long.class && hasLong(fieldName)) {
				try {
					f.setLong(a, getLong(fieldName));
				} catch (Exception e) {}
			} else if (type == boolean.class && hasString(fieldName)) {
				try {
					// Only "true", ignoring case, sets true. Any other string sets false.
					f.setBoolean(a, getString(fieldName).equalsIgnoreCase("true"));
				} catch (Exception e) {}
			} else if (type == String.class) {
				try {
					f.set(a, getString(fieldName));
				} catch (Exception e) {}
			} else if (type.isEnum()) {
				try {
					Class<?> c = Class.forName(f.getType().getName());
					if (c.isEnum() && hasString(fieldName)) {
						f.set(a, Enum.valueOf((Class<Enum>) c, getString(fieldName)));
					}
				} catch (Exception e) {
					logger.warn("Could not find enumerated type: " + fieldName, e);
				}
			} else if (type == Date.class) {
				try {
					f.set(a, getDate(fieldName));
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Test a general object to see if it contains data
	 * @param value object to test
	 * @return false if un-set (null, NaN, etc.)
	 */
	public static boolean isSet (Object value) {
		// Empty strings, NaN, the MAX_VALUE sentinels and a Date at epoch 0 count as unset, as
		// does any other type. Whitespace-only strings count as set.
		if (value == null) return false;
		if (value instanceof String) {
			String s = (String) value;
			if (s.length() > 0) return true;
			else return false;
		}
		if (value instanceof Double) {
			double v = (Double) value;
			if (Double.isNaN(v) || v == Double.MAX_VALUE) return false;
			else return true;
		}
		if (value instanceof Integer) {
			int v = (Integer) value;
			if (v != Integer.MAX_VALUE) return true;
			else return false;
		}
		if (value instanceof Long) {
			long v = (Long) value;
			if (v != Long.MAX_VALUE) return true;
			else return false;
		}
		if (value instanceof Date) {
			Date date = (Date) value;
			if (date.getTime() != 0L) return true;
			else return false;
		}
		return false;
	}

	public static boolean isNotSet (Object value) {
		return !isSet(value);
	}

}
