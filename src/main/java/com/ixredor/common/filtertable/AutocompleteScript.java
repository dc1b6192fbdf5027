/*
 * Builds an HTML fragment that attaches a jQuery UI autocomplete to a text input. A script block
 * stores the suggestions in a global array keyed by the target id and, on document ready, wires
 * the autocomplete to the element with that id. A label-wrapped input follows, and pressing Enter
 * in it goes to a "run:" URL built from the source name. Each value passes through escapeJs or
 * escapeHtml, chosen by where it lands in the markup.
 */
package com.ixredor.common.filtertable;

final public class AutocompleteScript
{
	

	private String targetId;
	private String sourceName;
	private static String jqueryIncludes = "<link rel=\"stylesheet\" href=\"http://code.jquery.com/ui/1.10.3/themes/smoothness/jquery-ui.css\" /> "+
	                                        
                                            "<script src=\"http://code.jquery.com/jquery-1.9.1.js\"></script> "+
                                            "<script src=\"http://code.jquery.com/ui/1.10.3/jquery-ui.js\"></script>";
	
	private final static String escapeCharactersKey = "escapeCharacters";
	private final static String quote="\"";
	
    private AutocompleteScript(final String targetId,final String[] sources,final String sourceName)
    {
            buildAutocompleteHtml(targetId,sources,sourceName);
    }  
    
    public AutocompleteScript()
    {
    	
    }
    /**
     * With targetId "q" and sources {"a","b"}, the script begins window["q"]= ["a",\n"b"]; an
     * empty array gives []. sources must not be null.
     */
    public static String buildAutocompleteHtml(final String targetId,final String[] sources,final String sourceName)
    {
    			StringBuffer stringBuffer = new StringBuffer();

    			stringBuffer.append("<script>");
    			final String scriptTargetId = escapeJs(targetId);
    			final String htmlTargetId = escapeHtml(targetId);
    			stringBuffer.append("window["  + quote + scriptTargetId + quote + "]= [");
    			for (String a:sources)
    			{
    				stringBuffer.append(quote+escapeJs(a)+quote+",\n");
    			}
    			// drop the trailing ",\n" of the last entry
    			if (sources.length > 0)
    			{
    				// The length check keeps an empty array from cutting into the "[".
    				stringBuffer.setLength(stringBuffer.length() - 2);
    			}
    			stringBuffer.append("];");
    			stringBuffer.append("\n$(document).ready( function () { $( "+ quote+ "#"+scriptTargetId+quote+ " ).autocomplete({ source:window["+ quote + scriptTargetId + quote + "], autoFocus: true});});");
   			    stringBuffer.append("</script>");

    			// The source name is escaped for JS first because it sits in a single-quoted
    			// string, then for HTML because that string sits in a double-quoted attribute.
    			stringBuffer.append("<label for="+quote+htmlTargetId+quote+"><input  id="+quote+htmlTargetId+quote+" onkeydown=\" if (event.keyCode == 13) {window.location.href=encodeURI('run:"+escapeHtml(escapeJs(sourceName)) + "'); return false; }"+  "\"></label>");

                return stringBuffer.toString();
  
    }

    private static String escapeJs(final String value)
    {
    	final String text = String.valueOf(value);
    	final StringBuilder escaped = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++)
    	{
    		final char c = text.charAt(i);
    		if (c == '\\' || c == '"' || c == '\'' || c == '<' || c == '>' || c == '&' || c == '/' || c < 0x20 || c == 0x2028 || c == 0x2029)
    		{
    			escaped.append(String.format("\\u%04x", (int) c));
    		}
    		else
    		{
    			escaped.append(c);
    		}
    	}
    	return escaped.toString();
    }

    /**
     * Replaces the five markup characters with entities (for example a"b becomes a&quot;b); null
     * becomes "null".
     */
    private static String escapeHtml(final String value)
    {
    	final String text = String.valueOf(value);
    	final StringBuilder escaped = new StringBuilder(text.length());
    	for (int i = 0; i < text.length(); i++)
    	{
    		final char c = text.charAt(i);
    		switch (c)
    		{
    			case '&': escaped.append("&amp;"); break;
    			case '<': escaped.append("&lt;"); break;
    			case '>': escaped.append("&gt;"); break;
    			case '"': escaped.append("&quot;"); break;
    			case '\'': escaped.append("&#39;"); break;
    			default: escaped.append(c);
    		}
    	}
    	return escaped.toString();
    }

}
