/*
 * Pairs an instrument id string with a short type code; toString returns only the string, so an id
 * prints as its value.
 */
package com.ixredor.tr.elektron.instruments;

public class InstrumentId {
	private String value;
	private short type;
	
	public InstrumentId(String val, short type) {
		this.value = val;
		this.type = type;
	}
	public String getVal() {
		return this.value;
	}
	public short getType() {
		return this.type;
	}
	public String toString() {
		return this.value;
	}
}
