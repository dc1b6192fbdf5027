/*
 * Stand-in for the proprietary market-data client library com.reuters.rfa, which no public
 * registry serves. Written from the calls the tr.elektron code makes; only those members exist.
 */
package com.reuters.rfa.omm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * An ordered list of field entries, to be read with the dictionary of its dictionary id.
 */
public class OMMFieldList extends OMMData implements OMMIterable
{
	private final short dictId;

	private final List<OMMFieldEntry> entries = new ArrayList<OMMFieldEntry>();

	public OMMFieldList(short dictId)
	{
		this.dictId = dictId;
	}

	public void add(OMMFieldEntry entry)
	{
		entries.add(entry);
	}

	public short getDictId()
	{
		return dictId;
	}

	@Override
	public short getType()
	{
		return OMMTypes.FIELD_LIST;
	}

	@Override
	public boolean isBlank()
	{
		return false;
	}

	@Override
	public Iterator<OMMFieldEntry> iterator()
	{
		return Collections.unmodifiableList(entries).iterator();
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("FieldList[");
		for (OMMFieldEntry entry : entries)
		{
			sb.append(' ').append(entry.getFieldId()).append('=').append(entry.getData());
		}
		return sb.append(" ]").toString();
	}
}
