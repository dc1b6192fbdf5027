/*
 * Renders items as an HTML table with one row each, holding name then description; an empty array
 * gives an empty table.
 */
package com.ixredor.common.filtertable;

public final class TableRenderer
{
	  
    public static String renderTable(Item2[] items, String tableAttributes)
    {
        StringBuilder s = new StringBuilder();
        // tableAttributes is inserted into the opening tag as given.
        s.append("<table "+ tableAttributes+">");
        for  (Item2 item:items)
        {
        	s.append("<tr>");
        	    s.append("<td>");
        	        s.append(item.getName());
        	    s.append("</td><td>");
                    s.append(item.getDescription());
                s.append("</td></tr>");

        }
        
        s.append("</table>");
        return s.toString();
    }
}
