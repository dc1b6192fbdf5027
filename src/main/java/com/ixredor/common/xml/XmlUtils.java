/*
 * Static helpers for text-level XML: merging two files around a section tag and building tag
 * strings. No XML parser is involved, so tags are recognised only when one sits alone on a line.
 * Attribute values are inserted unescaped. Two helpers delegate element building to
 * ServerXmlHelper.buildElement, while buildTag builds the string itself.
 */
package com.ixredor.common.xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import com.ixredor.common.export.ServerXmlHelper;

public final class XmlUtils {
	private static String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static String rootTag = "mtrxml";
	private static String itemTag = "metrics-item";

	/**
	 * Overwrites xmlFile with every line of xmlFileToMerge except those whose trimmed text equals
	 * the closing section tag, ignoring case. It then appends every line of xmlFileSection that
	 * follows the first line equal to the opening section tag. Those appended lines normally
	 * include the section's own closing tag. Every output line ends in "\n", whatever the input
	 * used.
	 */
	public static void mergeXmlFiles(File xmlFileToMerge, File xmlFileSection, File xmlFile, String sectionTag) throws IOException {
		
        BufferedReader br = null;
        BufferedWriter wr = null;
        
        BufferedReader brs = null;
        
        boolean beginSection = false;
        String line = null;
        
        try {

            br = new BufferedReader(new FileReader(xmlFileToMerge));
            wr = new BufferedWriter(new FileWriter(xmlFile, false));
        
        	while ((line = br.readLine()) != null) {
        		// A tag carrying attributes or sharing a line with other markup never matches, so
        		// it is copied through unchanged.
        		if (!line.trim().toLowerCase().equals("</" + sectionTag.toLowerCase() + ">")) {
        			wr.write(line + "\n");
        		}
        	}
        
            br.close();
            br = null;
            
            brs = new BufferedReader(new FileReader(xmlFileSection));
            
            while ((line = brs.readLine()) != null) {
	        	if (beginSection) {
	        		wr.write(line + "\n");
	        	} else {
	        		// If xmlFileSection never contains a bare opening tag, nothing from it is
	        		// appended.
	        		if (line.trim().toLowerCase().equals("<" + sectionTag.toLowerCase() + ">")) {
	        			beginSection = true;
	        		}
	        	}
        	}
        } finally {
           // Each stream is closed only if it is still open, since br is set to null once it has
           // been closed normally.
           if (br != null) { br.close(); }
           if (brs != null) { brs.close(); }
           if (wr != null) { wr.close(); }
        }
	}
	
	public static void writeXmlHeader(BufferedWriter wr) throws IOException {
		// No newline is written after the declaration.
		wr.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}
	
	public static String openTag(String name) {
		return "<" + name + ">";
	}
	
	public static String openTagWithAttributes(String name, ArrayList<String> attribNames, ArrayList<String> attribValues) {
		return ServerXmlHelper.buildElement(name, attribNames, attribValues, false);
	}
	
	public static String closeTag(String name) {
		return "</" + name + ">";
	}
	
	/**
	 * Attribute names and values are paired by index, so attribValues must be at least as long as
	 * attribNames. buildTag("a", [x], [1], true) returns <a x="1"/>, and with false it returns <a
	 * x="1">.
	 */
	public static String buildTag(String name, ArrayList<String> attribNames, ArrayList<String> attribValues, boolean closeTag) {
		StringBuilder sb = new StringBuilder();
		sb.append("<" + name);
		for (int i = 0; i < attribNames.size(); i++) {
			sb.append(" " + attribNames.get(i));
			sb.append("=\"");
			sb.append(attribValues.get(i));
			sb.append("\"");
		}
		if (closeTag) sb.append("/>");
		else sb.append(">");		
		return sb.toString();
	}
	
	public static String buildEmptyTag(String name, ArrayList<String> attribNames, ArrayList<String> attribValues) {
		return ServerXmlHelper.buildElement(name, attribNames, attribValues, true);
	}
}
