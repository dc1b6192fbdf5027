package com.ixredor.common.calculator;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.lang.reflect.Field;
import java.util.Set;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all classes in this package. 
 * 
 * Provides default xml/dom/item conversion functionality; implemented via reflection.
 *
 */
public abstract class AnalyticObject	implements Cloneable
{
	private static final Logger logger 			= LoggerFactory.getLogger ( AnalyticObject.class );

	/**
	 * Sentinels for unset numeric fields. A real value equal to one of these maximums cannot be
	 * told apart from unset.
	 */
	public static final double 	DOUBLE_NOT_SET	= Double.MAX_VALUE;
	public static final int		INT_NOT_SET = Integer.MAX_VALUE;
	public static final long	LONG_NOT_SET = Long.MAX_VALUE;

	public String				subclass;	

	/**
	 * Runs before subclass field initializers, so a subclass field with an explicit initializer
	 * keeps that value instead of the sentinel.
	 */
	protected AnalyticObject()
	{
		subclass = this.getClass().getSimpleName();
		
		//
		// set all primitive numeric fields to not_set values so fields will be left blank in output items
		//
		Field[] fields = getClass().getFields();
		for(Field f : fields)
		{
			Class<?> c = f.getType();
			if (c == double.class) try { f.setDouble(this, DOUBLE_NOT_SET); } catch (Exception e) { }
			else if (c == int.class) try { f.setInt(this, INT_NOT_SET); } catch (Exception e) { }
			else if (c == long.class) try { f.setLong(this, LONG_NOT_SET); } catch (Exception e) { }
		}	
	}
	
	/**
	 * Generates a heuristic signature that appears to uniquely hash an object's content. 
	 * 
	 * @return
	 */
	public long getContentSignature()
	{
		// Contributions are summed, so the signature ignores which field holds a value; swapping
		// the values of two int fields gives the same result.
		long result = 0;

		try
		{
			Field[] fields = getClass().getFields();

			for (Field f : fields) 
			{
				Class<?> c = f.getType();

				if (c.isPrimitive()) 
				{
					if (c == double.class) 
					{
						double d = f.getDouble(this);
						if (Double.isNaN(d) || d == DOUBLE_NOT_SET) continue;
						// Scales to five decimals and truncates through int, so 1.234567 adds
						// 123456. Values beyond long range saturate at Long.MAX_VALUE.
						result += (long) (1.0E5d * f.getDouble(this));
					} 
					else if (c == int.class) 
					{
						int d = f.getInt(this);
						if (d == INT_NOT_SET) continue;
						result += f.getInt(this);
					} 
					else if (c == long.class) 
					{
						long d = f.getLong(this);
						if (d == LONG_NOT_SET) continue;
						result += f.getLong(this);
					}
				} 
				else 
				{
					Object o = f.get(this);

					if (o == null)
						continue;

					// TBD -- we will need to check for arrays, maybe special case
					// maps/collections so in case they are not sensitive to order,
					// contents, or size, they do not contribute to the signature
					// result

					result += f.get(this).hashCode();
				}
			}
			
			return result;

		} catch (Exception e) 
		{
			logger.error(e.getMessage(), e);
			logger.error("Using random content signature to avoid suppression of broadcast objects... unreliable.");
			// A random value makes the object appear changed, so a reflection failure never causes
			// the object to be treated as unchanged.
			return (long) (Math.random() * 1.0E6d);
		}
	}

	/**
	 * Returns an item filled with your public fields. Convenience method for {@link Item#populateFrom(Object)}.
	 * @return
	 */
	public Item toItem()
	{
		Item result = new Item();
		result.populateFrom(this);
		return result;
	}

	public String toXml()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<item class=\"" + getClass().getName() + "\">\n");
		appendFields(sb);
		sb.append("</item>\n");
		return sb.toString();		
	}

	/**
	 * Converts object to XML string using default schema and extra fields of the form provided.
	 * @param extraTags
	 * @param extraContents
	 * @return
	 */
	public String toXml ( String[] extraTags , String[] extraContents )
	{
		StringBuilder sb = new StringBuilder();
		sb.append("<item class=\"" + getClass().getName() + "\">\n");
		appendFields(sb);
		// On a length mismatch all extras are dropped, but the base fields are still written. Null
		// arrays throw here.
		if ( extraTags.length == extraContents.length ) 
		{
			for (int i = 0; i < extraTags.length; i++) 
			{
				sb.append("<field tag=\"");
				// Only values are XML-escaped; tags are written as given.
				sb.append(extraTags[i]);
				sb.append("\" type=\"");
				sb.append(String.class.getSimpleName());
				sb.append("\" value=\"");
				sb.append(StringEscapeUtils.escapeXml(extraContents[i]));
				sb.append("\"/>\n");
			}
		} 
		else 
		{
			logger.error("Omitting additional xml contents; length of optional tags array must match length of optional contents array.");
		}
		sb.append("</item>\n");
		return sb.toString();		
	}

	private void appendFields(StringBuilder sb)
	{
		Item temp = toItem();
		Set<String> fields = temp.getTags();

		for (String field : fields)
		{
			Object o = temp.get(field);
			sb.append("<field tag=\"");
			sb.append(field);
			sb.append("\" type=\"");
			sb.append(o.getClass().getSimpleName());
			sb.append("\" value=\"");
			sb.append(StringEscapeUtils.escapeXml(o.toString()));
			sb.append("\"/>\n");
		}
	}

	/**
	 * Restores fields from settings in item. Convenience method for {@link Item#populateTo(Object)}.
	 * @param item
	 */
	public void fromItem(Item item)
	{
		item.populateTo(this);
	}
	
	/**
	 * Converts a collection of analytic objects to a generic metrics set. Convenience shortcut for iterating through
	 * collection, calling {@link #toItem()}, and adding item to metrics set.
	 * @param objects
	 */
	public static MetricsSet toSet(Iterable<AnalyticObject> objects)
	{
		MetricsSet result = new MetricsSet();
		for (AnalyticObject o : objects)
		{
			result.add(o.toItem());
		}
		return result;
	}

	/**
	 * NaN counts as set here, although getContentSignature skips NaN.
	 */
	public boolean isSet(double value)
	{
		if (value != DOUBLE_NOT_SET) return true;
		return false;
	}

	public boolean isSet(int value)
	{
		if (value != INT_NOT_SET) return true;
		return false;
	}

	public boolean isSet(long value)
	{
		if (value != LONG_NOT_SET) return true;
		return false;
	}
	
	/**
	 * An empty string counts as unset, the same as null.
	 */
	public boolean isSet(String value)
	{
		return value != null && value.length() > 0;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
