package com.ixredor.common.models;

import com.ixredor.common.broadcast.EventBroadcaster;
import com.ixredor.common.sets.ICustomFormatter;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents the result of an action taken (execution) of a model
 */
public class Result
{

	private static Logger logger = LoggerFactory.getLogger(Result.class);
	
			
	private String command;
	private MetricsSet set;
	private EventBroadcaster.DisplayType displayType;
	private String displayText; // Arbitrary text to display
	private Object addendum; // Arbitrary object attached by the model
	private String description; // A description of the result
	private ICustomFormatter formatter; // Allows the generator of the Result to apply custom formatting to the display of the MetricsSet contents
	private String solrQuery;
	private boolean displayEditable;
	private EventBroadcaster.MarkupStyle markupStyle;
	private boolean hasAction;
	private String actionCommand;
	private boolean automaticRefresh;
	
	public boolean isDisplayEditable()
	{
		return displayEditable;
	}


	public void setDisplayIsEditable(boolean displayEditable)
	{
		this.displayEditable = displayEditable;
	}


	public EventBroadcaster.MarkupStyle getMarkupStyle()
	{
		return markupStyle;
	}


	public void setMarkupStyle(EventBroadcaster.MarkupStyle markupStyle)
	{
		this.markupStyle = markupStyle;
	}


	public Result(MetricsSet set, Object addendum)
	{
		this.set = set;
		this.addendum = addendum;
	}


	public Result(MetricsSet set)
	{
		this(set, null);
	}
	
	
	public Result()
	{
	}
	
	
	/**
	 * Copies this Result. The set is cloned, and so is the addendum through its public clone() method,
	 * except for strings, string arrays and files, which are shared.
	 * @return a copy of the result, or null if the addendum implements INonHistoricalAddendum or cannot be cloned
	 */
	@Override
	public Object clone()
	{
		// A non-historical addendum makes the whole Result uncloneable, so callers of clone() must
		// handle null.
		if (this.addendum != null && this.addendum instanceof INonHistoricalAddendum)
		{
			return null;
		}
		else
		{
			Result clone = new Result();
			
			clone.command = this.command;
			clone.displayType = this.displayType;
			clone.set = (this.set == null ? null : (MetricsSet)this.set.clone());
			clone.displayText = this.displayText;
			
			if (this.addendum == null)
			{
				clone.addendum = null;
			}
			else if ((this.addendum instanceof String) || (this.addendum instanceof String[]) || (this.addendum instanceof File))
			{
				// String and File are immutable and can be shared. A String[] is also shared, so
				// changes to its elements show in both copies.
				clone.addendum = this.addendum;
			}
			else
			{
				try
				{
					// Any failure, including an addendum with no public clone(), makes clone()
					// return null instead of throwing.
					clone.addendum = cloneAddendum(this.addendum);
				}
				catch (Throwable t)
				{
					return null;
				}
			}
			
			clone.description = this.description;
			// The formatter is shared between the copies, not copied.
			clone.formatter = this.formatter;
			clone.solrQuery = this.solrQuery;
			clone.displayEditable = this.displayEditable;
			clone.markupStyle = this.markupStyle;
			clone.hasAction = this.hasAction;
			clone.actionCommand = this.actionCommand;
			clone.automaticRefresh = this.automaticRefresh;
			
			return clone;
		}
	}
	
	
	/**
	 * Only the set and addendum are dropped. A later getSet() returns a new empty set.
	 */
	public void clear()
	{
		this.set = null;
		this.addendum = null;
	}


	public void setAutomaticRefresh(boolean refresh)
	{
		this.automaticRefresh = refresh;
	}


	public boolean hasAutomaticRefresh()
	{
		return this.automaticRefresh;
	}


	public boolean hasAction()
	{
		return this.hasAction;
	}


	public void setHasAction(boolean hasAction)
	{
		this.hasAction = hasAction;
	}


	public String getActionCommand()
	{
		return this.actionCommand;
	}


	public void setActionCommand(String actionCommand)
	{
		this.actionCommand = actionCommand;
	}
	
	
	private static Object cloneAddendum(Object addendum) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException
	{
		if (addendum == null) return null;
		
		// Calls the public clone() method through reflection
		Class<?> addendumClass = addendum.getClass();
		// getMethod finds only public methods, so an addendum relying on Object's protected
		// clone() raises NoSuchMethodException.
		Method cloneMethod = addendumClass.getMethod("clone");
		// A public clone() declared in a non-public class cannot be invoked through reflection
		// without this. If the platform refuses access, the error is caught in clone().
		cloneMethod.setAccessible(true);
		
		Object clone = cloneMethod.invoke(addendum);
		return clone;
	}

	
	public void setCommand(String command)
	{
		this.command = command;
	}
	
	
	public String getCommand()
	{
		return this.command;
	}
	
	
	/** Guarantees a non-null value */
	public MetricsSet getSet()
	{
		// Storing the new empty set means a later checksumSet() uses that set's checksum instead
		// of 0.
		if (set == null)
		{
			set = new MetricsSet();
		}
		return set;
	}
	
	
	public void setSet(MetricsSet newSet)
	{
		this.set = newSet;
	}
	
	
	public EventBroadcaster.DisplayType getDisplayType()
	{
		return displayType;
	}
	
	
	public void setDisplayType(EventBroadcaster.DisplayType displayType)
	{
		this.displayType = displayType;
	}
	
	
	/**
	 * Gets the display text
	 */
	public String getDisplayText()
	{
		return displayText;
	}
	
	/**
	 * Sets the display text
	 */
	public void setDisplayText(String displayText)
	{
		this.displayText = displayText;
	}
	
	
	/**
	 * Returns the object attached to this Result, if any.
	 */
	public Object getAddendum()
	{
		return this.addendum;
	}

	
	/**
	 * Checks to see if this object has an addendum
	 */
	public boolean hasAddendum()
	{
		if (this.addendum == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	
	
	public void setAddendum(Object addendum)
	{
		this.addendum = addendum;
	}

	
	public String getDescription()
	{
		return description;
	}

	
	public void setDescription(String description)
	{
		this.description = description;
	}

	
	public ICustomFormatter getFormatter()
	{
		return formatter;
	}

	
	public void setFormatter(ICustomFormatter formatter)
	{
		this.formatter = formatter;
	}

	
	public void setSolrQuery(String query)
	{
		solrQuery = query;
	}
	
	
	public String getSolrQuery()
	{
		return solrQuery;
	}
	
	
	public long checksum()
	{
		// A plain sum of two hashes, so different results can produce the same value.
		return checksumSet() + checksumDisplayText();
	}
	
	
	public long checksumDisplayText()
	{
		if (displayText != null)
		{
			long shift = 0;
			for (int i = 0; i < this.displayText.length(); i++)
			{
				// Each character is weighted by its position, so the first character adds nothing.
				// "ab" gives 97*0 + 98*1 = 98, while "b", "" and null all give 0.
				shift += displayText.charAt(i) * i;
			}
	
			return shift;
		}
		else
		{
			return 0;
		}
	}
	
	
	public long checksumSet()
	{
		if (this.set == null)
		{
			return 0;
		}
		else
		{
			return this.set.checksum();
		}
	}
	
}
