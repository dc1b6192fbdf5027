package com.ixredor.tr.elektron;

import com.reuters.rfa.dictionary.DictionaryException;
import com.reuters.rfa.dictionary.FieldDictionary;

import java.io.File;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages dictionary usage across the entire system.
 * 
 */
public class DictionaryManager {
	private static final Logger log       = LoggerFactory.getLogger(DictionaryManager.class);
	private static DictionaryManager instance = null;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static DictionaryManager getInstance() {
        if (instance == null) instance = new DictionaryManager();
        return instance;
	}

	private HashMap<Short,FieldDictionary> dictionaries = new HashMap<Short,FieldDictionary>();

	private DictionaryManager() {}

	/**
	 * Initialize this dictionary manager with a
	 * field dictionary file and an enum type
	 * definition file.
	 */
	public void initialize(File fieldDictFile , File enumDictFile) {
		// Field definitions are read before enum types, into one dictionary. It is registered only
		// if both reads succeed.
		FieldDictionary dict = FieldDictionary.create();
		try {
			FieldDictionary.readRDMFieldDictionary (dict,fieldDictFile.getAbsolutePath());
			log.info("Field dictionary read from: " + fieldDictFile);
			FieldDictionary.readEnumTypeDef(dict,enumDictFile.getAbsolutePath());
			log.info("Enum dictionary read from: " + enumDictFile);
			register(dict);
		} catch(DictionaryException dXcptn) {
			// Rethrown with a message and the cause kept. It must be unchecked, since initialize
			// declares no throws.
			throw new DictionaryException("Problem reading dictionary files.",dXcptn);
		}
	}

	private synchronized void register(FieldDictionary dict) {
        // A dictionary with id 0 is stored under 1, and a later one with the same normalized id
        // replaces it.
        dictionaries.put(normalizeDictId(dict.getDictId()),dict);
	}

	/**
	 * Normalizes a <code>dictId</code> value for lookup.
	 * 
	 * @param dictId a dictionary id value
	 * 
	 * @return a <code>short</code> value doctored for hash lookup
	 */
	private static short normalizeDictId(short dictId) {
		// 0 and 1 map to the same key; every other id is unchanged.
		return (short)((dictId == 0) ? 1 : dictId);
	}

	/**
	 * Returns a <code>FieldDictionary</code> instance
	 * for the <code>dictId</code> provided. A
	 * <code>dictId</code> of <code>0</code> is looked
	 * up as <code>1</code>.
	 * 
	 * @param dictId a hash code for looking up the specific
	 * dictionary by its id
	 */
	public FieldDictionary getDictionary(short dictId) {
		return dictionaries.get(normalizeDictId(dictId));
	}	
}
