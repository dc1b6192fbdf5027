package com.ixredor.common.models;

import com.ixredor.common.args.ArgumentException;
import com.ixredor.common.args.ArgumentParser;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Provides extended functionality to argument parsing for use with models.<br /><br />
 * 
 * Provides the following functionality above the ArgumentParser Base class:<br />
 * 	Help requests through the first argument<br />
 *  Arguments written as key:value, with double quotes removed from the value<br />
 *  
 */
public class ModelArgs extends ArgumentParser
{	
	/**
	 * Both are matched case-insensitively as substrings of the first argument only. "-HELP", "/?"
	 * or "helpful" all request help.
	 */
	public static final String[] HELP = new String[] {"help", "?"};
	
	public ModelArgs()
	{
		super();
	}
	
	
	/**
	 * Parse the arguments passed into the class
	 * @param args The command line arguments to parse
	 * @param minNumArgs The minimum number of arguments that must be supplied
	 * @throws ArgumentException Throws an exception if a HELP argument is passed in or if an unexpected and unknown pattern is 
	 *                           encountered 
	 */
	@Override
	public ArgumentParser parse(String[] args, int minNumArgs) throws ArgumentException
	{
		// First, we must choke off normal param parsing for the help sub-functions
		if (args.length > 0)
		{
			for (String param : HELP)
			{
				if (args[0].toLowerCase().contains(param.toLowerCase()))
				{
					// Thrown before any parsing, so nothing is stored when help is requested.
					throw new ModelHelpRequestedException();
				}
			}
		}
		
		// Iterate through list of supplied arguments and provide the same parsing functionality from the normal ArgumentParser.
		// In this class, however, key:value arguments are turned into a "-key" and a "value" string
		ArrayList<String> results = new ArrayList<String>();
		
		for (int index = 0; index < args.length; index++)
		{
			if (args[index].startsWith("-"))
			{
				results.add(args[index]);
				
				// A flag takes the next argument as its value only if that argument does not start
				// with "-". "-a -b x" yields "-a", "-b", "x", and a value such as "-5" is read as
				// another flag.
				if (index < args.length - 1)
				{
					if (!args[index + 1].startsWith("-"))
					{
						index++;
						results.add(args[index]);
					}
				}
			}
			else
			{
				if (!args[index].contains(":"))
				{
					throw new ArgumentException("Found an argument in an unknown format: " + args[index]);
				}
				else
				{
					String[] argSegments = args[index].split(":", 2);
					// "key:" has an empty value and is rejected, just like an argument
					// with no colon.
					if (argSegments.length < 2 || argSegments[1].isEmpty())
					{
						throw new ArgumentException("Found an argument in an unknown format: " + args[index]);
					}
					else
					{
						results.add("-" + argSegments[0]);
						// Every double quote in the value is dropped, not only surrounding ones:
						// say:"a"b" gives ab.
						results.add(argSegments[1].replace("\"", ""));
					}
				}
			}
		}
		
		String[] oldStyleArgs = new String[results.size()];
		
		results.toArray(oldStyleArgs);
	
		// minNumArgs is checked against the keys of the rewritten array.
		return super.parse(oldStyleArgs, minNumArgs);
	}
	
	public String describe()
	{
		// Builds ' -key "value"' for each parsed entry. Null values produce the key alone.
		if (this.values.size() == 0) return "";
		
		StringBuilder sb = new StringBuilder();

		for (Map.Entry<String, String> value : values.entrySet())
		{
			sb.append(" -");
			sb.append(value.getKey());
			sb.append(" ");
			
			Object obj;
			if ((obj = value.getValue()) != null)
			{
				if (obj instanceof String)
				{
					sb.append("\"");
					sb.append(obj);
					sb.append("\"");
				}
				else
					sb.append(value.getValue());
			}
		}
		
		return sb.toString();
	}
	
	public Set<String> getKeys()
	{
		return this.values.keySet();
	}
}
