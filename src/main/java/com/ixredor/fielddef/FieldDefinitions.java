/*
 * Builds a map from numeric field ids to the TF_FIELD macro names declared in a C header on the
 * classpath, and answers lookups from it. A single instance is created on the first getInstance
 * call. Its constructor reads the resource line by line through parseLine and register, so the map
 * is filled before any lookup can run. If the resource is absent the map stays empty and every
 * lookup throws FieldDefException.
 */
package com.ixredor.fielddef;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FieldDefinitions represents the names for the field value identifiers.  The field definitions are
 * preloaded from the API header file.
 */
public class FieldDefinitions {
	
	private static final Logger log = LoggerFactory.getLogger(FieldDefinitions.class);
	
	private static final String resourcePath = "/tapidef.h";
	
	private static final Pattern definePattern = Pattern.compile("(#define TF_FIELD_[^\\s]+)\\s+(.*)\\s+//\\s*([\\d]+)(.*)");
	
	private HashMap<Integer, String> fieldNames = new HashMap<Integer, String>();

	private static FieldDefinitions instance = null;
	
	private FieldDefinitions() {
		load();
		if (log.isDebugEnabled()) {
			for (Map.Entry<Integer, String> entry : fieldNames.entrySet()) {
				log.debug(entry.getKey() + " : " + entry.getValue());
			}
		}
	}
	
	public static FieldDefinitions getInstance() {
		if (instance == null) {
			instance = new FieldDefinitions();
		}
		return instance;
	}
	
	/**
	 * SneakyThrows lets the checked FieldDefException from a read failure escape without a throws
	 * clause, so it reaches the caller of getInstance.
	 */
	@SneakyThrows
	private void load() {
		InputStream in = this.getClass().getResourceAsStream(resourcePath);

		if (in != null) {

			log.info("Parsing API field definitions.");
			try {
				InputStreamReader inStream = new InputStreamReader(in);
				try {
					BufferedReader buf = new BufferedReader(inStream);
					String line;

					while ((line = buf.readLine()) != null) {
						parseLine(line);
					}
				} catch (IOException e) {
					throw new FieldDefException("Problem parsing " + resourcePath);
				}

			} finally {
				try {
					in.close();
				} catch (IOException closex) {
					// Quietly ignore.
				}
			}

		} else {
			// The header file is missing; only log it.
			log.error("API field definitions not found. Can't find: " + resourcePath);
		}
	}
	
	private void parseLine(String line) {
		String tokens[] = line.split("\\s+");
		// A line with leading whitespace splits into an empty first token and is skipped. The
		// third token is tried first as a plain integer.
		if (tokens.length >= 3 && tokens[0].equals("#define") && tokens[1].startsWith("TF_FIELD")) {
			try {
				register(tokens[2], tokens[1]);
			} catch (NumberFormatException nfe) {
				// This is the fallback for non-numeric values: the digits after a trailing //
				// comment become the id. For example, "#define TF_FIELD_X (BASE+2) // 42" fails on
				// "(BASE+2)" and registers 42 as TF_FIELD_X. Lines that match neither form are
				// dropped.
				Matcher definedMatcher = definePattern.matcher(line);
				if (definedMatcher.matches() && definedMatcher.groupCount() >= 3) {
					try {
						register(definedMatcher.group(3), tokens[1]);
					} catch (NumberFormatException ignored) {}
				}
			}
		}
	}
	
	private void register(String id, String name) {
		Integer key = Integer.parseInt(id);
		// A repeated id replaces the earlier name.
		fieldNames.put(key, name);
	}
	
	/**
	 * An unknown id throws rather than returning null.
	 */
	public final String getFieldName(int id) throws FieldDefException {
		String definedName = fieldNames.get(id);
		if (definedName == null) {
			throw new FieldDefException("Field with id " + id + " not found");
		}
		return definedName;
	}
}
