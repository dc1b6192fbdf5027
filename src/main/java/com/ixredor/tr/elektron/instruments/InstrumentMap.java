/*
 * Builds and holds a concurrent map from id string to instrument object, which callers fill
 * directly, through the client-only adders, or from a job's dependency definitions. addFromJob
 * maps each dependency's path to an instrument type. It gathers ids from explicit keys, from a set
 * fetched through SolrFetcher, and from a method invoked by reflection, then passes each id to
 * add. Incoming response messages are matched back to their instrument by message name in
 * lookupInstrument. Adding an id that is already present replaces the earlier instrument, because
 * every adder uses put.
 */
package com.ixredor.tr.elektron.instruments;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.solr.snapshot.SolrFetcher;
import com.ixredor.jobs.CaseInsensitiveKey;
import com.ixredor.jobs.Descriptor;
import com.ixredor.jobs.Job2;
import com.ixredor.jobs.JobDefinition;
import com.ixredor.jobs.JobSettings;
import com.ixredor.jobs.Pair;
import com.ixredor.jobs.SourceTag;
import com.ixredor.jobs.SubtypeTag;
import com.ixredor.jobs.broadcast.Broadcaster;
import com.ixredor.tr.elektron.ElektronException;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.client.ClientSnapshotInstrument;
import com.ixredor.tr.elektron.client.ClientStreamingInstrument;
import com.ixredor.tr.elektron.client.IElektronAppBroadcaster;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * A collection of instruments identified by their ids.
 *
 */
@SuppressWarnings("serial")
public class InstrumentMap extends ConcurrentHashMap<String, StreamingInstrument> {
	private static final Logger log = LoggerFactory.getLogger(InstrumentMap.class);
	
	/**
	 * Adds data for a particular instrument to the map.
	 */
	public void add(InstrumentType type, SourceTag source, SubtypeTag subtype, String instrGroupId, JobSettings config, Broadcaster broadcaster, short idType, String ...idStrVals) {
		InstrumentId id;
		
		// Each id string becomes its own instrument, keyed by that string and carrying the given
		// id type.
		for (String idStr : idStrVals) {
			StreamingInstrument instr = null;
			id = new InstrumentId(idStr, idType);
			switch (type) {
				case STREAMING: instr = new StreamingInstrument(id, source, subtype, instrGroupId, config, broadcaster); break;
				case SNAPSHOT:  instr = new SnapshotInstrument(id, source, subtype, instrGroupId, config, broadcaster); break;
				// CLIENT_STREAMING and CLIENT_SNAPSHOT reach this branch, so they are logged and
				// skipped, and nothing is stored for that id.
				default:
					log.error("Unknown instrument type: " + type);
					break;
			}
			if (instr != null) {
				this.put(idStr, instr);
			}
			
		}
		
	}
	public void add(InstrumentType type, SourceTag source, SubtypeTag subtype, String instrGroupId, JobSettings config, Broadcaster broadcaster, String ...idStrVals) {
		// Uses id type 1 when the caller gives none.
		this.add(type, source, subtype, instrGroupId, config, broadcaster, (short)1, idStrVals);
	}
	
	/**
	 * Low-level add of instruments (for use by client applications).
	 */
	public void addForClient(InstrumentType type, JobSettings config, IElektronAppBroadcaster broadcaster, short idType, String ...idStrVals) {
		InstrumentId id;
		
		// Client instruments go into this same map, so ClientStreamingInstrument must be a
		// StreamingInstrument subtype, and ClientSnapshotInstrument a ClientStreamingInstrument
		// subtype.
		for (String idStr : idStrVals) {
			ClientStreamingInstrument instr = null;
			id = new InstrumentId(idStr, idType);
			switch (type) {
				case CLIENT_STREAMING: instr = new ClientStreamingInstrument(id, config, broadcaster); break;
				case CLIENT_SNAPSHOT:  instr = new ClientSnapshotInstrument(id, config, broadcaster); break;
				// STREAMING and SNAPSHOT land here and are skipped, so server-side types cannot be
				// added through this method.
				default:
					log.error("Unknown client instrument type: " + type);
					break;
			}
			if (instr != null) {
				this.put(idStr, instr);
			}
		}
	}
	public void addForClient(InstrumentType type, JobSettings config, IElektronAppBroadcaster broadcaster, String ...idStrVals) {
		this.addForClient(type, config, broadcaster, (short)1, idStrVals);
	}
	
	/**
	 * Adds instruments as a part of a job.
	 * @param job Job definition for retrieving streaming data.
	 */
	public void addFromJob(Job2 job, Broadcaster broadcaster) {
		// A job without dependencies adds nothing.
		if (!job.hasDependencies()) {
			return;
		}
		
		InstrumentType type;
		SourceTag source;
		SubtypeTag subtype;
		JobSettings config;
		ArrayList<CaseInsensitiveKey> instruments;
		
		for (JobDefinition jobDef : job.getDependencies()) {
			// An unrecognised path makes lookup throw, which ends the loop; instruments added for
			// earlier dependencies stay in the map.
			type = InstrumentType.lookup(jobDef.getPath());
			// The source tag comes from the parent job and is shared by all dependencies, while
			// the subtype and settings come from each dependency.
			source = job.getSourceTag();
			subtype = jobDef.getSubtype();
			config = jobDef.getSettings();
			
			instruments = this.collectInstruments(jobDef);
			
			for (CaseInsensitiveKey id : instruments) {
				// The dependency's name becomes each instrument's group id, and ids are added one
				// at a time with the default id type.
				this.add(type, source, subtype, jobDef.getName(), config, broadcaster, id.getValue());
			}
		}
	}
	
	/**
	 * Ids are collected in this order: explicit keys, then set results, then method results.
	 * Duplicates are kept in the list, but they collapse to one map entry when added.
	 */
	private ArrayList<CaseInsensitiveKey> collectInstruments(JobDefinition job) {
		ArrayList<CaseInsensitiveKey> id_list = new ArrayList<CaseInsensitiveKey>();
		
		// Add in any explicitly specified keys.
		for (CaseInsensitiveKey ky : job.getKeys()) {
			id_list.add(ky);
		}
		
		// Add in any keys coming from a criteria.
		if (job.getCriteria() != null) {
			id_list.addAll(fetchInstrumentsFromSet(job.getCriteria()));
		}
		
		// Add in any keys coming from a class/method specified in the job.
		if (job.getOutput() != null) {
			id_list.addAll(fetchInstrumentsFromMethod(job.getOutput()));
		}
		
		return id_list;
	}

	@SneakyThrows
	private static ArrayList<CaseInsensitiveKey> fetchInstrumentsFromSet(Descriptor d)
	{
		ArrayList<CaseInsensitiveKey> id_list = new ArrayList<CaseInsensitiveKey>();
		SolrFetcher set_fetcher = new SolrFetcher(d);
		
		MetricsSet set;
		try {
			set = set_fetcher.fetch(false);
		}
		catch (Exception e) {
			throw new ElektronException("Problem fetching instrument set.", e);
		}
		// A null set yields an empty list, not an error.
		if (set == null) {
			return id_list;
		}
		
		if (log.isDebugEnabled()) {
			log.debug(set.toString(30));
		}
		
		int tag_count;
		for (Item item : set) {
			String id_tag = null;
			
			tag_count = item.getTags().size();
			// Each result item must carry one or two tags. With one tag, that tag names the id
			// field. With two, the tag not equal to "author" (ignoring case) is used; for example,
			// tags {author, ric} read the id from "ric".
			if (tag_count > 2) {
				throw new ElektronException("Too many tags (" + tag_count + ") found in instrument id search results.");
			}
			
			for (String t : item.getTags()) {
				if (tag_count == 1) {
					id_tag = t;
				}
				else {
					if (!t.equalsIgnoreCase("author")) {
						id_tag = t;
					}
				}
			}
			
			id_list.add(new CaseInsensitiveKey(item.getString(id_tag)));
		}
		
		return id_list;
	}
	@SneakyThrows
	private static ArrayList<CaseInsensitiveKey> fetchInstrumentsFromMethod(Pair output) {
		ArrayList<CaseInsensitiveKey> id_list = new ArrayList<CaseInsensitiveKey>();
		
		String method_class_fqn = output.getKey();
		Class<?> method_class;
		Object method_object;
		Set<String> instr_ids;
		
		try {
			method_class = Class.forName(method_class_fqn);
			method_object = method_class.newInstance();
			
			if (log.isDebugEnabled()) {
				log.debug("Methods for class: " + method_class_fqn);
				for (Method m : method_class.getMethods()) {
					log.debug("method: " + m);
				}
			}
			
			Method method = method_class.getMethod(output.getValue());
			@SuppressWarnings("unchecked")
			Set<String> temp = (Set<String>)method.invoke(method_object);
			instr_ids = temp;
			
			for (String id : instr_ids) {
				id_list.add(new CaseInsensitiveKey(id));
			}
				
		}
		catch (Exception e) {
			// A failure anywhere above is wrapped in one ElektronException, including a missing
			// class or method, a failed construction, or a return value that is not a Set of
			// strings.
			throw new ElektronException("Problem getting instruments from specified class/method.", e);
		}
		
		return id_list;
	}
	
	/**
	 * Removes an instrument from the internal collection.
	 */
	public void remove(StreamingInstrument instr) {
		// The two-argument remove deletes the entry only while the id still maps to this exact
		// instrument, so a replacement stored under the same id survives.
		this.remove(instr.getId().getVal(), instr);
	}
	
	/**
	 * Removes all instruments.
	 */
	public void removeAll() {
		this.clear();
	}
	
	/**
	 * Returns instrument associated with an update message.
	 * @param msg Data packet containing instrument id and its values.
	 * @return StreamingInstrument associated with msg (`null` if no instrument could be found).
	 */
	public StreamingInstrument lookupInstrument(ElektronResponseMsg msg) {
		StreamingInstrument instr = null;
		String id;
		// A message with no name yields null rather than a lookup on a null key.
		if ((id = msg.getName()) != null) {
			instr = this.get(id);
		}
		return instr;
	}
	
	/**
	 * True if this collection contains ONLY snapshot instruments.
	 */
	public boolean containsSnapshotInstrumentsOnly() {
		// An empty map reports true.
		boolean only = true;
		for (StreamingInstrument i : this.values()) {
			if (!(i instanceof SnapshotInstrument)) {
				only = false;
				break;
			}
		}
		return only;
	}
	
	// Models how the consumer wishes to receive instrument data from the market
	public enum InstrumentType {
		STREAMING,
		SNAPSHOT,
		CLIENT_STREAMING,
		CLIENT_SNAPSHOT;
		
		@SneakyThrows
		public static InstrumentType lookup(String name) {
			InstrumentType type = null;
			for (InstrumentType x : InstrumentType.values()) {
				if (x.name().equalsIgnoreCase(name)) {
					type = x;
					break;
				}
			}
			if (type == null) {
				throw new ElektronException("Invalid instrument type: " + name);
			}
			return type;
		}
	}
}
