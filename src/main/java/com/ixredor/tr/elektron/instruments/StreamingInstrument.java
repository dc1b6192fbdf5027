package com.ixredor.tr.elektron.instruments;

import com.ixredor.common.filtertable.Workspace;
import com.ixredor.common.jobcontrol.IBondMarketEventBroadcaster;
import com.ixredor.common.mapping.IBondMarketEventAdapter;
import com.ixredor.common.mapping.adapters.thomsonreuters.BondMarketEvent;
import com.ixredor.common.marketdata.RicsOfInterest;
import com.ixredor.common.models.Result;
import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.filenames.FieldType;
import com.ixredor.bondmarket.addendum.BondMarketAddendumResult;
import com.ixredor.export.ConverterException;
import com.ixredor.export.DatedXmlConverter;
import com.ixredor.jobs.Command;
import com.ixredor.jobs.JobException;
import com.ixredor.jobs.JobSettings;
import com.ixredor.jobs.PrefixedTag;
import com.ixredor.jobs.SourceTag;
import com.ixredor.jobs.SubtypeTag;
import com.ixredor.jobs.broadcast.Broadcaster;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.ResponseField;
import com.ixredor.tr.elektron.ResponseFields;

import java.util.ArrayList;
import java.util.Date;
import java.util.Set;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents an instrument being delivered from the marketplace.  Manages the steps need
 * to go from a raw response message to a finished BondMarketEvent (or item) that is ready
 * for broadcast.
 * 
 * 
 */
public class StreamingInstrument {
	private static final Logger log = LoggerFactory.getLogger(StreamingInstrument.class);
	
	private InstrumentId id;
	private SourceTag source;
	private SubtypeTag subtype;
	private String instrGroupId; // instrument "group" id
	private JobSettings config;
	private Broadcaster broadcaster;
	
	public StreamingInstrument(InstrumentId id, SourceTag source, SubtypeTag subtype, String instrGroupId, JobSettings config, Broadcaster broadcaster) {
		this.id = id;
		this.source = source;
		this.subtype = subtype;
		this.instrGroupId = instrGroupId;
		this.config = config;
		this.broadcaster = broadcaster;
	}
	
	public InstrumentId getId() {
		return this.id;
	}
	public SourceTag getSource() {
		return this.source;
	}
	public SubtypeTag getSubtype() {
		return this.subtype;
	}
	public String getInstrGroupId() {
		return this.instrGroupId;
	}
	
	/**
	 * Processes data and broadcasts model translations (if any).
	 * @param msg Data packet containing information to be mapped.
	 * @param converter Converts the packet into uniform data structures.
	 */
	public void processResponseMsg(ElektronResponseMsg msg, DatedXmlConverter converter) {
		log.debug("Processing msg for instrument: " + this.getId());
		
		try {
			Item item = this.buildItem(converter);
			
			// Adds the subtype tag (if any).
			this.addSubtype(converter, item);
			
			// The subtype's prefix also applies to the msgtype, ric and seqnum tags.
			String prefix = null;
			if (this.subtype != null) {
				prefix = this.subtype.getPrefix();
			}
			this.addTag(converter, item, prefix, Tag.MSGTYPE, msg.typeAsString());
			this.addTag(converter, item, prefix, Tag.RIC, msg.getName());
			this.addTag(converter, item, prefix, Tag.SEQNUM, String.valueOf(msg.getSeqNum()));
			
			// Translates the entire item to a bond market event (if needed).
			TranslationResult result = this.translate(item, msg.getDataFields());
			
			// Adds the result of the entire translation (event is NOT added to the item).
			StreamingInstrument.addResult(converter, item, result);
			
			this.broadcastResult(result);
		}
		catch (JobException e) {
			log.error("Problem doing translations.", e);
		}
	}
	
	/**
	 * With a converter, the converter creates the item. Without one, a plain Item is built that
	 * carries the source tag.
	 */
	private Item buildItem(DatedXmlConverter converter) throws JobException {
		Item item;
		if (converter != null) {
			try {
				item = converter.createItem();
			}
			catch (ConverterException e) {
				throw new JobException("Problem processing data packet.", e);
			}
		}
		else {
			item = new Item();
			SourceTag src = this.getSource();
			if (src != null  && converter == null) {
				new NewTag(src.getPrefix(), src.getRootTag(), src.getValue()).addTo(item);
			}
		}
		return item;
	}
	private void addSubtype(DatedXmlConverter converter, Item item) throws JobException {
		if (this.subtype != null) {
			if (converter != null) {
				try {
					converter.addField(item, this.subtype.getTag(), this.subtype.getValue());
				}
				catch (ConverterException e) {
					throw new JobException("Problem adding subtype to item.", e);
				}
			}
			else {
				new NewTag(this.subtype.getPrefix(), this.subtype.getRootTag(), this.subtype.getValue()).addTo(item);
			}
		}
	}
	private void addTag(DatedXmlConverter converter, Item item, String prefix, Tag tag, String value) throws JobException {
		NewTag new_tag = new NewTag(prefix, tag.key, value);
		if (converter != null) {
			try {
				converter.addField(item, new_tag.getTag(), new_tag.getValue());
			}
			catch (ConverterException e) {
				throw new JobException("Problem adding data to item.", e);
			}
		}
		else {
			new_tag.addTo(item);
		}
	}
	
	/**
	 * Does nothing without a converter. Otherwise the result item's fields are copied into the
	 * converter item before endItem closes it. The event itself is never written.
	 */
	private static void addResult(DatedXmlConverter converter, Item item, TranslationResult result) throws JobException {
		if (converter != null) {
			try {
				// add result items (if any) to the Item
				Item append_item;
				if (result != null && (append_item = result.getItem()) != null) {
					String key, val;
					for (String k : append_item.keySet()) {
						key = k;
						val = append_item.get(key).toString();
						converter.addField(item, key, val);
					}
				}
				
				converter.endItem(item, true);				
			}
			catch (ConverterException e) {
				throw new JobException("Problem ending the item.", e);
			}
		}
	}
	
	/**
	 * Without settings, the result holds only the response fields with lowercased names, and the
	 * message tags are left out. With settings, suffixes are stripped from the item keys and the
	 * lowercased response fields are added after them.
	 */
	private TranslationResult translate(Item item, ResponseFields fields) throws JobException {
		TranslationResult result;
		
		Item response_item;
		
		if (config != null) {
			Item item_nosuffix = new Item();
			for (String key : item.keySet()) {	// strip suffixes
				item_nosuffix.put(Workspace.stripSuffix(key), item.get(key));
			}
			
			Item input_item = new Item();
			input_item.addAll(item_nosuffix); // base item is everything from the original item
			//  dump all the data fields in as well (all field names are lowercased)
			for (ResponseField fld : fields) {
				input_item.putString((fld.getName()).toLowerCase(), fld.getValue());
			}
			
			// add a timestamp if needed
			boolean has_timestamps_set = false;
			// A timestamp is only added when required and absent. has_timestamps_set makes sure it
			// is later removed only if it was added here.
			if (config.requiresItemTimestamps() && !input_item.hasMetaDataTimestamp()) {
				final Date timestamp = new Date();
				input_item.setMetaDataTimestamp(timestamp);
				has_timestamps_set = true;
			}

			//  adapter will filter out uninteresting market events (if configured)
			if (this.config.getAdapter() != null) {
				// A null result here means the message is dropped, and the model step is then
				// skipped.
				result = StreamingInstrument.translateWithAdapter(this.config.getAdapterInstance(), input_item);
			}
			else {
				result = new TranslationResult(input_item);
			}
			
			// model will create an item from a market event (if configured for one)
			if (result != null && this.config.getModel() != null) {
				result = StreamingInstrument.translateWithModel(this.config.getModel(), result.getEvent(), result.getItem());
			}
			
			// strip out any fields left over from the original item	
			if (result != null) {
				response_item = this.stripMetadata(result, item_nosuffix);
				if ((has_timestamps_set) && response_item.hasMetaDataTimestamp()) {
					response_item.removeTimestamp();
				}
				result.setItem(response_item);
			}
	
		}
		else {
			// simulate the results of the adapter
			Item tempItem = new Item();
			for (ResponseField f : fields) {
				tempItem.put(f.getName().toLowerCase(), f.getValue());
			}
			result = new TranslationResult(tempItem);
		}
		
		return result;
	}
	
	/**
	 * An item the adapter rejects passes through with no event. An accepted item whose event comes
	 * back null yields null, so nothing is broadcast.
	 */
	private static TranslationResult translateWithAdapter(IBondMarketEventAdapter adapter, Item item) {
		TranslationResult result;
		if (!adapter.accept(item)) {
			result = new TranslationResult(item);
		}
		else {
			BondMarketEvent event;
			if ((event = adapter.newEvent(item)) != null) {
				result = new TranslationResult(item, event);
			}
			else {
				result = null;
			}
		}
		return result;
	}
	/**
	 * Only the first item of the model's set is used, and extra items are warned about. An empty
	 * or missing set yields null.
	 */
	@SneakyThrows
	private static TranslationResult translateWithModel(Command model, BondMarketEvent event, Item item) {
		Item output_item = null;
		Result result;		
		try {	
			BondMarketAddendumResult addnlResult = new BondMarketAddendumResult(model, item, event, new RicsOfInterest());
			result = addnlResult.buildResult();
		}
		catch (Exception e) {
			throw new JobException("Problem translating via model: " + model.getName(), e);
		}
		
		MetricsSet data;
		if (result != null && (data = result.getSet()) != null && data.size() > 0) {
			output_item = data.get(0);
			if (data.size() > 1) {
				log.warn("Too many items returned from model: " + model.getName());
			}
		}
		
		// the original event is kept alongside the model's item
		TranslationResult translation = null;
		if (output_item != null) {
			translation = new TranslationResult(output_item, event);
		}
		return translation;	
	}
	
	/**
	 * When an event exists, the item is rebuilt from the event and no keys are removed. Otherwise,
	 * keys already in the original item are removed if configured. They are collected first so the
	 * key set is not changed while it is iterated.
	 */
	private Item stripMetadata(TranslationResult result, Item originalItem) {
		if (result.getItem() == null && result.getEvent() == null) {
			return null;
		}

		// Only call toItem if we have an adapter (the event would be null without one).
		Item strippedItem;
		if (result.getEvent() != null) {	
			strippedItem = result.getEvent().toItem();
		}
		else {
			strippedItem = result.getItem();
			Set<String> PCT = originalItem.keySet();
			
			if (config.isRemoveMetadataFromResultItem()) {
				ArrayList<String> toremove = new ArrayList<String>();
				for (String k : strippedItem.keySet()) {
					if (PCT.contains(k)) {
						toremove.add(k);
					}
				}
				for (String k : toremove) {
					strippedItem.remove(k);
				}
			}
		}
		
		return strippedItem;
	}
	
	private void broadcastResult(TranslationResult result) {
		if (result == null) {
			return;
		}
		
		boolean emitEvent = result.getEvent() != null;
		boolean emitItem = result.getItem() != null;

		// events need an adapter; items need a model unless they are always broadcast
		if (this.config != null) {
			emitEvent = emitEvent && (this.config.getAdapter() != null);
			// && binds before ||, so isAlwaysBroadcastItem alone sets emitItem, whether or not a
			// model or an item exists.
			emitItem = emitItem && (this.config.getModel() != null) || this.config.isAlwaysBroadcastItem();
		}
		
		// will result in a broadcast if anything is left after all this filtering
		if (emitEvent) {
			this.broadcastEvent(result.getEvent());
		}
		if (emitItem) {
			this.broadcastItem(result.getItem());
		}
	}
	
	private void broadcastEvent(Object event) {
		this.broadcaster.broadcast(IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_EVENT, event);
	}
	private void broadcastItem(Object item) {
		this.broadcaster.broadcast(IBondMarketEventBroadcaster.BondMarketEventMsg.NEW_ITEM, item);
	}
	
	/**
	 * Marks the point at which the instrument is done processing.  Specialized
	 * by snapshot instruments.
	 */
	public boolean doneProcessing() { return false; }
	
	/**
	 * addTo stores under PrefixedTag's getTag(); rootTag is only returned by getRootTag().
	 */
	class NewTag extends PrefixedTag {
		private String rootTag;
		
		public NewTag(String prefix, String tag, String value) {
			super(prefix, value);
			this.rootTag = tag;
		}
		
		public String getRootTag() { return this.rootTag; }
		
		protected final void addTo(Item item) {
			item.put(this.getTag(), this.getValue());
		}
	}
	
	public enum Tag {
		MSGTYPE("msgtype", FieldType.STRING),
		RIC("ric", FieldType.STRING),
		SEQNUM("seqnum", FieldType.INT);
		
		protected String key;
		private FieldType type;
		
		private Tag(String key, FieldType theType) {
			this.key = key;
			this.type = theType;
		}
		
		/**
		 * Matches the key exactly, case included; an unknown key returns null.
		 */
		public static FieldType lookupType(String tstr) {
			FieldType type = null;
			for (Tag t : Tag.values()) {
				if (t.key.equals(tstr)) {
					type = t.type;
					break;
				}
			}
			return type;
		}
		/**
		 * Appends the field-type suffix for the known tag keys; any other key is returned
		 * unchanged.
		 */
		public static String typedKey(String tstr) {
			String the_tstr = tstr;
			FieldType ft;
			if ((ft = Tag.lookupType(tstr)) != null) {
				the_tstr = Workspace.appendSuffix(tstr, ft);
			}
			return the_tstr;
		}
	}
}
