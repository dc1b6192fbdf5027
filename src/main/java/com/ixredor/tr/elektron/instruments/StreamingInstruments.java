/*
 * Holds the instruments an application needs, keyed by InstrumentId object and iterable over its
 * instruments; addAll and removeAll rely on that iteration. InstrumentId defines no equals or
 * hashCode, so keys match by object identity: two ids with the same string are separate entries.
 */
package com.ixredor.tr.elektron.instruments;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * Collection of StreamingInstrument objects that an application needs.
 *
 */
@SuppressWarnings("serial")
public class StreamingInstruments extends ConcurrentHashMap<InstrumentId, StreamingInstrument> implements Iterable<StreamingInstrument> {
	
	public StreamingInstruments() {
		super();
	}
	
	public void add(StreamingInstrument instr) {
		this.put(instr.getId(), instr);
	}
	public void addAll(StreamingInstruments instrs) {
		for (StreamingInstrument i : instrs) {
			this.add(i);
		}
	}
	public void remove(StreamingInstrument instr) {
		// Removes whatever entry is stored under this instrument's id object, even if another
		// instrument was put there later.
		this.remove(instr.getId());
	}
	public void removeAll(StreamingInstruments instrs) {
		for (StreamingInstrument i : instrs) {
			this.remove(i);
		}
	}
	
	public InstrumentId[] getIdsAsArray() {
		return this.keySet().toArray(new InstrumentId[this.size()]);
	}
	
	public Iterator<StreamingInstrument> iterator() {
		return this.values().iterator();
	}
}
