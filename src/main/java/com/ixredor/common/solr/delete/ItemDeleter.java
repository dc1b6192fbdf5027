package com.ixredor.common.solr.delete;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.ServerRegistry;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Deletes items from a fixed set of Solr servers, either by the items' own ids or by one query
 * sent to every server.
 */
public class ItemDeleter {
	private static final Logger logger = LoggerFactory.getLogger(ItemDeleter.class);
	
	private AuthEntry config;
	private List<? extends BaseSolrServer> servers;
	
	/**
	 * Constructor
	 * @param config AuthEntry
	 * @param servers the servers items may be deleted from
	 */
	public ItemDeleter(AuthEntry config, List<? extends BaseSolrServer> servers) {
		this.config = config;
		this.servers = servers;
	}

	/**
	 * Method partitionItems.
	 * Deletes the eligible items from their servers and sorts the rest by the reason they were skipped.
	 * @param iSet MetricsSet
	 * @return ItemPartition
	 */
	public final ItemDeleter.ItemPartition partitionItems(MetricsSet iSet) {
		Map<BaseSolrServer,List<Item>> itemsByServer = new HashMap<BaseSolrServer,List<Item>>();
		List<Item> foreignItems = new ArrayList<Item>();
		List<Item> nonServerItems = new ArrayList<Item>();
		List<Item> ineligibleItems = new ArrayList<Item>();
		// Each item lands in exactly one list. The tests run in this order, so an item not from a
		// server is never checked for membership or permission.
		for(Item item: iSet) {
			if(!item.fromServer()) {
				nonServerItems.add(item);
			} else if(!this.servers.contains(item.getSolrServer())) {
				foreignItems.add(item);
			} else if(ServerRegistry.getInstance().isItemAllowed(item)) {
				BaseSolrServer server = item.getSolrServer();
				// Grouping by server means each server gets a single delete call carrying all of
				// its ids.
				List<Item> items = itemsByServer.get(server);
				if(items == null) {
					items = new ArrayList<Item>();
					itemsByServer.put(server, items);
				}
				items.add(item);
			} else {
				ineligibleItems.add(item);
			}
		}

		List<Item> deleted = new ArrayList<Item>();
		// An empty set, or one with no eligible items, makes no server call. Items count as
		// deleted once their ids are sent, because the outcome of deleteByIds is not inspected
		// here.
		for (BaseSolrServer server: itemsByServer.keySet()) {
			List<String> ids = new ArrayList<String>();
			for (Item item: itemsByServer.get(server)) {
				ids.add(item.getSolrId());
				deleted.add(item);
			}
			logger.info("Deleting items from server: " + server.getIdentity());
			server.deleteByIds(this.config, ids);
		}
		
		return new ItemPartition(deleted, foreignItems, nonServerItems, ineligibleItems);
	}

	/**
	 * Method deleteByQuery.
	 * @param query String - the query selecting the items to delete.
	 */
	public final void deleteByQuery(String query) {
		// The same query goes to every server, and no isItemAllowed check applies on this path.
		for (BaseSolrServer server: this.servers) {
			logger.info("Deleting items from server: " + server.getIdentity() + " via query: " + query);
			server.deleteByQuery(this.config, query);
		}
	}
	
	/**
	 * Inner Class ItemPartition.
	 */
	public final class ItemPartition {
		private List<Item> deleted, foreignItems, nonServerItems, ineligibleItems;

		/**
		 * Constructor
		 * @param deleted List<Item> - Items that were deleted
		 * @param foreignItems List<Item> - Items that were not deleted because their server is not one of this deleter's servers
		 * @param nonServerItems List<Item> - Items that were not deleted because they did not come from a server
		 * @param ineligibleItems List<Item> - Items that were not deleted because they were not allowed to be deleted
		 */
		public ItemPartition(List<Item> deleted, List<Item> foreignItems, List<Item> nonServerItems, List<Item> ineligibleItems) {
			super();
			this.deleted = deleted;
			this.foreignItems = foreignItems;
			this.nonServerItems = nonServerItems;
			this.ineligibleItems = ineligibleItems;
		}

		/**
		 * Accessor
		 *
		 * @return List<Item> - all items that were not deleted
		 */
		private List<Item> getSkipped() {
			// A new list is built on each call, ordered foreign, then non-server, then ineligible.
			List<Item> skipped = new ArrayList<Item>();
			skipped.addAll(this.foreignItems);
			skipped.addAll(this.nonServerItems);
			skipped.addAll(this.ineligibleItems);
			return skipped;
		}

		/**
		 * Accessor
		 *
		 * @return List<Item>
		 */
		private List<Item> getDeleted() {
			return this.deleted;
		}
		
		/**
		 * Accessor
		 *
		 * @return List<Item>
		 */
		private List<Item> getForeignItems() {
			return this.foreignItems;
		}
		
		/**
		 * Accessor
		 *
		 * @return List<Item>
		 */
		private List<Item> getNonServerItems() {
			return this.nonServerItems;
		}
		
		/**
		 * Accessor
		 *
		 * @return List<Item>
		 */
		private List<Item> getIneligibleItems() {
			return this.ineligibleItems;
		}
	}
}
