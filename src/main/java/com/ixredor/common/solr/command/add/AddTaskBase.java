package com.ixredor.common.solr.command.add;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.filenames.FieldType;
import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.UuidGenerator;
import com.ixredor.common.solr.command.CommandException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.solr.common.SolrInputDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the items of a set to one server. Items already stored on that server are skipped, items
 * from another server are stored again as duplicates, and the policy decides whether to go on when
 * either kind is present.
 *
 */
public class AddTaskBase {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(AddTaskBase.class);

	private static final String SOLRID_FIELD = Item.MetaTags.SOLRID.getMetaTagWithType();

	// Initialize variables
	private AddPolicy policy = null;
	private AuthEntry credentials = null;
	private BaseSolrServer server = null;

	/**
	 * Creates an <code>AddTaskBase</code>.
	 * @param policy The policy to be applied upon encountering any problems.
	 * @param credentials The settings to use for the add.
	 * @param server The server to which to add the docs.
	 */
	public AddTaskBase(AddPolicy policy, AuthEntry credentials, BaseSolrServer server) {
		this.policy = policy;
		this.credentials = credentials;
		this.server = server;
	}

	/**
	 * Adds the set to the server and commits it.
	 * @param set The items to add.
	 * @param keepIds True to store items under the solr ids they already carry (as MultiServerWriter
	 * assigns them, so that every server holds the same id); false to give every stored item a new id.
	 * @return The items added and the items skipped.
	 * @throws CommandException Thrown if the server rejects the add.
	 */
	public AddResult add(MetricsSet set, boolean keepIds) throws CommandException {
		List<Item> all = new ArrayList<Item>(set);
		List<Item> onTarget = new ArrayList<Item>();
		List<Item> fromOtherServer = new ArrayList<Item>();
		List<Item> toAdd = new ArrayList<Item>();

		for (Item item : set) {
			if (item.fromServer() && server.equals(item.getSolrServer())) {
				onTarget.add(item);
			} else {
				if (item.fromServer()) {
					fromOtherServer.add(item);
				}
				toAdd.add(item);
			}
		}

		// Nothing is written when the policy says stop.
		if ((onTarget.size() > 0 || fromOtherServer.size() > 0)
				&& !policy.continuePartialAdd(all, onTarget, fromOtherServer)) {
			log.info("Add to server cancelled by policy: " + server.getIdentity());
			return new AddResult(new ArrayList<Item>(), all);
		}

		DomainCredentials creds = server.getCredentials();
		String author = creds != null ? creds.getUsername() : null;

		ArrayList<SolrInputDocument> docs = new ArrayList<SolrInputDocument>();
		List<String> ids = new ArrayList<String>();
		for (Item item : toAdd) {
			String id = (keepIds && item.getSolrId() != null && item.getSolrId().length() > 0)
					? item.getSolrId() : UuidGenerator.newUuid();
			ids.add(id);
			if (author != null && author.length() > 0 && item.getAuthor().length() == 0) {
				item.putAuthor(author);
			}
			SolrInputDocument doc = new SolrInputDocument();
			for (Map.Entry<String, Object> field : item.entrySet()) {
				doc.addField(solrName(set, field.getKey(), field.getValue()), field.getValue());
			}
			doc.setField(SOLRID_FIELD, id);
			docs.add(doc);
		}

		if (docs.size() > 0) {
			log.debug("Adding " + docs.size() + " items to server: " + server.getIdentity());
			server.addDocuments(credentials, docs);
			try {
				server.getConnection().commit();
			} catch (Exception e) {
				throw new CommandException("Committing docs failed.", e);
			}
		}

		// The stored items now belong to the target server.
		for (int i = 0; i < toAdd.size(); i++) {
			toAdd.get(i).setMetaData(ids.get(i), server);
		}

		return new AddResult(toAdd, onTarget);
	}

	/**
	 * Same as add.
	 */
	public AddResult execute(MetricsSet set, boolean keepIds) throws CommandException {
		return add(set, keepIds);
	}

	/**
	 * The Solr field for a tag: a tag with a known suffix is used as is, any other gets the suffix
	 * of the type the set holds for it, or of its value's type (text for any other).
	 */
	private static String solrName(MetricsSet set, String tag, Object value) {
		if (Workspace.hasKnownSuffix(tag)) {
			return tag;
		}
		FieldType type = set.getType(tag);
		if (type == null) {
			type = FieldType.forValue(value);
		}
		if (type == null) {
			type = FieldType.STRING;
		}
		return tag + type.suffix;
	}

	/**
	 * Gets the server the items are added to.
	 * @return The server.
	 */
	public final BaseSolrServer getServer() {
		return server;
	}

	/**
	 * The outcome of an add: the items stored and the items left out.
	 */
	public static final class AddResult {
		private final List<Item> added;
		private final List<Item> skipped;

		public AddResult(List<Item> added, List<Item> skipped) {
			this.added = added;
			this.skipped = skipped;
		}

		public final List<Item> getAdded() {
			return added;
		}

		public final List<Item> getSkipped() {
			return skipped;
		}
	}
}
