package com.ixredor.common.export;

import com.ixredor.common.config.ConfigException;
import com.ixredor.common.config2.ServerEntry;
import com.ixredor.common.filtertable.Item2;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerException;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.solr.ui.ServerActionException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Helper to assist in generation of HTML.
 */
public class ServerXmlHelper {
	private static String separator = "<font color='#A8A8A8'> | </font>";

	private Item2[] items;
	private HashSet<Item2> selected;
	
	/**
	 * Items in the selected set are rendered as grey text with no link. All other items become
	 * run: links. A separator follows only the items that are open.
	 */
	private String buildLinks() {
		StringBuilder b = new StringBuilder();

		b.append("<div style='font-family:Arial,Helvetica,sans-serif;font-weight:bold;font-size:12px;'>");

		for (Item2 item: items) {
			if (selected.contains(item)) {
				appendDisabledLink(item, b);
			} else {
				appendLink(item, b);
			}
			
			if (item.isOpen()) { 
				b.append(separator);
			}
		}
		
		b.append("</div>");
		
		return b.toString();
	}
	
	private static void appendLink(Item2 item, StringBuilder b) {
		b.append("<a href='run:");
		b.append(item.getSubtitle());
		b.append(" -mode ");
		b.append(item.getStatus());
		b.append("'>");
		b.append(item.getSource());
		b.append("</a>");
		b.append(" ");
	}
	
	private static void appendDisabledLink(Item2 item, StringBuilder b) {
		b.append("<font color='#A8A8A8'>");
		b.append(item.getSource());
		b.append("</font>");
		b.append(" ");
	}
	
	private static String xmlHeader = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static String rootTag = "mtrxml";
	private static String itemTag = "metrics-item"; 
	
	/**
	 * @param item the item to set
	 */
	private void setSelected(Item2 item, boolean select) {
		// Selecting removes the item from the set, which makes it render as a link. Deselecting
		// adds it, which makes it render disabled.
		if (select) {
			selected.remove(item);
		} else {
			selected.add(item);
		}
	}
	
	private void clearSelection() {
		selected.clear();
	}
	
	/**
	 * After this call every item is in the set, so every item renders disabled.
	 */
	private void selectAll() {
		for (Item2 item : items) {
			selected.add(item);
		}
	}
	
	/**
	 * Only this constructor creates the selected set. Instances built any other way have null
	 * items and selected.
	 */
	private ServerXmlHelper(Item2[] items) {
		this.items = items;
		selected = new HashSet<Item2>();
	}

	/** Shell reference */
	public Shell shell;
	
	/** A collection of servers to connect to. */
	public ArrayList<ManagedSolrServer> servers;
	
	/**
	 * This constructor leaves items and selected null, so buildLinks cannot be used on such an
	 * instance.
	 */
	public ServerXmlHelper(Shell shell, ArrayList<ManagedSolrServer> servers)  {
		this.shell = shell;
		this.servers = servers;
	}

	/**
	 * Disconnect from the selected servers.
	 */
	public void disconnect(boolean disable) {
		try {
			// An empty list returns at once, with no prompt and no change.
			if (servers.size() == 0) {
				return;
			}

			StringBuilder b = new StringBuilder();

			if (servers.size() == 1) {
				b.append("Are you sure you want to disconnect from " + servers.get(0).getLabel(true) + "?");
			} else {
				b.append("Are you sure you want to disconnect from these servers?\n");
				for (ManagedSolrServer server : servers) {
					b.append("\n");
					b.append(server.getLabel(true));
				}
			}

			boolean doit = MessageDialog.openQuestion(shell, "Confirm", b.toString());

			// When disable is true each server is re-added with the true flag; otherwise each one
			// is removed. startChecks runs only after every server has been handled.
			if (doit) {
				ServerRegistry registry = ServerRegistry.getInstance();

				// A ServerException stops the loop partway. Servers already handled stay changed,
				// and startChecks is not reached.
				try {
					for (final ManagedSolrServer server : servers) {
						if (disable) {
							registry.addServer(new ServerEntry(server), true);
						} else {
							registry.removeServer(server);
						}
					}
				} catch (ServerException e) {
					throw new ServerActionException("Problem removing server.", e);
				}

				try {
					registry.startChecks();
				} catch (ConfigException e) {
					throw new ServerActionException("Problem updating servers.xml", e);
				}
			}
		} catch (Throwable t) {
			// Rethrows ServerActionException and other checked exceptions unwrapped.
			throw sneakyThrow(t);
		}
	}

	public ServerXmlHelper() {
	}
	
	/**
	 * Replace the specified section by matching the name.
	 * 
	 * @param source
	 * @param replacement
	 * @throws IOException 
	 */
	public static void replaceSection(File source, File replacement, File fileToWrite, String sectionName) throws IOException {
		// The output file is overwritten, and every line is ended with "\n" whatever the platform.
		BufferedReader rdr = null;
		BufferedReader repl = null;
		BufferedWriter writer = null;
		
		try {
			rdr = new BufferedReader(new FileReader(source));
			writer = new BufferedWriter(new FileWriter(fileToWrite, false));
			String buffer;
			
			while((buffer = rdr.readLine()) != null) {
				// Lines equal to the closing tag, after trimming and ignoring case, are dropped
				// from the source. The replacement section's own closing tag then closes the
				// section.
				if(!buffer.trim().toLowerCase().equals("</"+sectionName.toLowerCase()+">"))
					writer.write(buffer+"\n");
			}
			
			// Only the replacement lines after the first opening tag are copied. If that tag never
			// appears, nothing from the replacement is written.
			repl = new BufferedReader(new FileReader(replacement));
			boolean startFound = false;
			
			while((buffer = repl.readLine()) != null) {
				if(!startFound) {
					if(buffer.trim().toLowerCase().equals("<"+sectionName.toLowerCase()+">"))
						startFound = true;
				} else
					writer.write(buffer+"\n");
			}
		}
		finally {
			if (rdr != null) rdr.close();
			if (repl != null) repl.close();
			if (writer != null) writer.close();
		}
	}
	
	/**
	 * Write the XML header code.
	 * 
	 * @param writer
	 * @throws IOException 
	 */
	public static void writeXmlHeader(BufferedWriter writer) throws IOException {
		// No line break is written after the declaration.
		writer.write(xmlHeader);
	}
	
	/**
	 * Open a tag.
	 * 
	 * @param tagName
	 * @return
	 */
	public static String openTag(String tagName) {
		return "<" + tagName + ">";
	}
	
	/**
	 * Start a new element.
	 * 
	 * @param elementName
	 * @param attributeNames
	 * @param values
	 * @return
	 */
	public static String startElement(String elementName, ArrayList<String> attributeNames, ArrayList<String> values) {
		return buildElement(elementName, attributeNames, values, false);
	}
	
	/**
	 * Close an open tag. This method should be used only for elements that haven't been closed in an startElement()
	 * method call.
	 * 
	 * @param tagName
	 * @return
	 */
	public static String closeTag(String tagName) {
		return "</" + tagName + ">";
	}
	
	/**
	 * Build an empty element.
	 * 
	 * @param elementName
	 * @param attributeNames
	 * @param values
	 * @return
	 */
	public static String emptyElement(String elementName, ArrayList<String> attributeNames, ArrayList<String> values) {
		return buildElement(elementName, attributeNames, values, true);
	}
	
	/**
	 * Build an individual element. If empty is true then the element
	 * will be an empty element.
	 * 
	 * @param elementName
	 * @param attributeNames
	 * @param values
	 * @param empty
	 * @return
	 */
	public static String buildElement(String elementName, ArrayList<String> attributeNames, ArrayList<String> values, boolean empty) {
		// Names and values are paired by index, so values needs at least as many entries as
		// attributeNames. Values are written exactly as given. For example, "item", [id], [7] with
		// empty set to true gives <item id="7"/>.
		StringBuilder sb = new StringBuilder();
		
		sb.append("<" + elementName);
		
		for (int i = 0; i < attributeNames.size(); i++) {
			sb.append(" " + attributeNames.get(i));
			sb.append("=\"");
			sb.append(values.get(i));
			sb.append("\"");
		}
		
		if (empty) {
			sb.append("/>");
		} else {
			sb.append(">");
		}
		
		return sb.toString();
	}

	// Rethrows any throwable without wrapping it, checked or not.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
