/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a message is about: service, item or user name, name type, and (for a login request) its
 * element entries.
 */
public class OMMAttribInfo
{
	public static final int HAS_SERVICE_NAME = 1;

	public static final int HAS_NAME = 2;

	private final String serviceName;

	private final String name;

	private final short nameType;

	private final Map<String, Object> elements = new LinkedHashMap<String, Object>();

	public OMMAttribInfo(String serviceName, String name, short nameType)
	{
		this.serviceName = serviceName;
		this.name = name;
		this.nameType = nameType;
	}

	public boolean has(int flag)
	{
		switch (flag)
		{
		case HAS_SERVICE_NAME:
			return serviceName != null;
		case HAS_NAME:
			return name != null;
		default:
			return false;
		}
	}

	public String getServiceName()
	{
		return serviceName;
	}

	public String getName()
	{
		return name;
	}

	public short getNameType()
	{
		return nameType;
	}

	public Map<String, Object> getElements()
	{
		return Collections.unmodifiableMap(elements);
	}

	void putElement(String elementName, Object value)
	{
		elements.put(elementName, value);
	}

	OMMAttribInfo copy()
	{
		OMMAttribInfo copy = new OMMAttribInfo(serviceName, name, nameType);
		copy.elements.putAll(elements);
		return copy;
	}

	@Override
	public String toString()
	{
		return "AttribInfo[service=" + serviceName + ", name=" + name + ", nameType=" + nameType
				+ (elements.isEmpty() ? "" : ", " + elements) + "]";
	}
}
