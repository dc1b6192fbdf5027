/*
 * Collects name/value pairs that WsClient.request sends as a URL-encoded form body, in the order
 * they were added.
 */
package com.ixredor.common.webservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WsParams {
	private ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
	
	public WsParams(String... nvPairs) {
		addParams(nvPairs);
	}
	
	public WsParams() {
		this(new String[0]);
	}

	public void addParam(String name, String value) {
		pairs.add(new BasicNameValuePair(name,value));
	}
	
	/**
	 * Strings are read in turn as name, value, name, value. A trailing name without a value is
	 * dropped: ("a","1","b") adds only a=1.
	 */
	public void addParams(String... nvPairs) {
		String name = null;
		for (String s : nvPairs) {
			if (name == null) {
				name = s;
			} else {
				pairs.add(new BasicNameValuePair(name,s));
				name = null;
			}
		}
	}
	
	/**
	 * The internal list itself is returned, so changes made by the caller show up in this object.
	 */
	public ArrayList<NameValuePair> asNvPairs() {
		return pairs;
	}
}
