/*
 * A SAX handler that builds the server entries, server groups and collections of a servers file as
 * the parser reports its elements. Each opening tag is matched to an Element by upper-casing its
 * name, and an unknown tag ends the parse. The field currentList is set while a group or
 * collection is open and cleared when it closes, so a server tag is read as an id reference inside
 * one and as a full entry outside. The getters are meant to be read once parsing has finished.
 */
package com.ixredor.common.config2;

import com.ixredor.common.config.xml.CollectionElement;
import com.ixredor.common.config.xml.CollectionElements;
import com.ixredor.common.config.xml.NamedServerList;
import com.ixredor.common.config.xml.ServerGroupElement;
import com.ixredor.common.config.xml.ServerGroupElements;
import com.ixredor.common.report.crypto.AesCrypto;
import com.ixredor.common.report.version.VersionOrder;
import com.ixredor.common.solr.ServerId;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler for servers.xml:
 * <pre>
 * &lt;servers version="2.0"&gt;
 *   &lt;server id="a" url="http://host:8983/solr/items" role="editor" user="u" pwd="(AES)" enabled="true"/&gt;
 *   &lt;server id="b" url="..." credssameas="a"/&gt;
 *   &lt;groups&gt;&lt;group name="read"&gt;&lt;server id="a"/&gt;&lt;server id="b"/&gt;&lt;/group&gt;&lt;/groups&gt;
 *   &lt;collections&gt;&lt;collection name="write"&gt;&lt;server id="a"/&gt;&lt;/collection&gt;&lt;/collections&gt;
 * &lt;/servers&gt;
 * </pre>
 * A server inside a group or collection names a member by id. Write collections in the file turn
 * on the use of collections.
 */
public final class ConfigReader extends DefaultHandler {

	/**
	 * Element names are the lower-case constant names.
	 */
	public enum Element {
		/**
		 * Tag names match in any case: "Server" and "SERVER" both upper-case to SERVER.
		 */
		SERVERS, SERVER, GROUPS, GROUP, COLLECTIONS, COLLECTION
	}

	public enum Attribute {
		VERSION, ID, URL, ROLE, CREDSSAMEAS, USER, PWD, ENABLED, NAME;

		/**
		 * For example, CREDSSAMEAS is read from the attribute "credssameas".
		 */
		public final String getName() {
			return name().toLowerCase();
		}
	}

	/**
	 * Only top-level server tags land here, in document order.
	 */
	private ArrayList<ServerEntry> servers = new ArrayList<ServerEntry>();
	private VersionOrder version = null;
	private ServerGroupElements groups = null;
	private CollectionElements collections = null;
	private NamedServerList currentList = null;

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		Element element;
		try {
			element = Element.valueOf(qName.toUpperCase());
		} catch (IllegalArgumentException e) {
			throw new SAXException("Unknown element: " + qName);
		}
		switch (element) {
		case SERVERS:
			// A servers tag without a version leaves version null.
			String v = value(attributes, Attribute.VERSION);
			if (v != null) {
				version = new VersionOrder(v);
			}
			break;
		case GROUPS:
			// A second groups tag replaces the earlier list and drops its groups.
			groups = new ServerGroupElements();
			break;
		case COLLECTIONS:
			collections = new CollectionElements();
			break;
		case GROUP:
			// A group must come after a groups tag, since it is added to the list that tag
			// creates; collections below follow the same rule.
			ServerGroupElement group = new ServerGroupElement(value(attributes, Attribute.NAME));
			groups.add(group);
			currentList = group;
			break;
		case COLLECTION:
			CollectionElement collection = new CollectionElement(value(attributes, Attribute.NAME));
			collections.add(collection);
			currentList = collection;
			break;
		case SERVER:
			// A server tag inside an open group or collection adds only its id, and its other
			// attributes are ignored.
			if (currentList != null) {
				currentList.addServerId(new ServerId(value(attributes, Attribute.ID)));
			} else {
				servers.add(readServer(attributes));
			}
			break;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Matched in any case, like the opening tags, so currentList is cleared for "Group" as
		// well as "group".
		if (qName.equalsIgnoreCase(Element.GROUP.name()) || qName.equalsIgnoreCase(Element.COLLECTION.name())) {
			currentList = null;
		}
	}

	private static ServerEntry readServer(Attributes attributes) throws SAXException {
		String pwd = value(attributes, Attribute.PWD);
		// An absent enabled attribute counts as true, but any value other than "true" in some
		// case, such as "yes", counts as false.
		String enabled = value(attributes, Attribute.ENABLED);
		try {
			return new ServerEntry(value(attributes, Attribute.ID), value(attributes, Attribute.URL),
					value(attributes, Attribute.ROLE), value(attributes, Attribute.USER),
					pwd == null ? null : AesCrypto.decrypt(pwd), value(attributes, Attribute.CREDSSAMEAS),
					enabled == null || Boolean.parseBoolean(enabled));
		} catch (Exception e) {
			// A failure while decrypting or building the entry ends the parse, keeping its message
			// and cause.
			throw new SAXException(e.getMessage(), e);
		}
	}

	private static String value(Attributes attributes, Attribute attribute) {
		return attributes.getValue(attribute.getName());
	}

	public ArrayList<ServerEntry> getServers() {
		return servers;
	}

	public VersionOrder getVersion() {
		return version;
	}

	public ServerGroupElements getGroups() {
		return groups;
	}

	public CollectionElements getCollections() {
		return collections;
	}

	/**
	 * True once a collections tag has been seen, even if it holds no collection.
	 */
	public boolean isUseCollections() {
		return collections != null;
	}
}
