/*
 * Names and values come from two separate getFields() calls, so they line up by index only if a
 * subclass returns its fields in the same order on every call.
 */
package com.ixredor.parse.file;

import java.util.ArrayList;

public abstract class FieldSet {

	public abstract ParsedField[] getFields();
	
	public final ArrayList<String> getNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (ParsedField field : getFields()) {
			names.add(field.getName());
		}
		return names;
	}

	public final ArrayList<String> extractAll(String line) {
		ArrayList<String> values = new ArrayList<String>();
		for (ParsedField field : getFields()) {
			values.add(field.extract(line));
		}
		return values;
	}

}
