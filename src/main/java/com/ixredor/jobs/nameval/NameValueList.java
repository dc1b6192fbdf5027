/*
 * Holds name-value pairs in insertion order and allows duplicate names; lookups and removals match
 * names without regard to case. findValue scans the whole list and keeps the last match, so adding
 * a name that is already present overrides it for lookups. The earlier entry still shows up when
 * iterating.
 */
package com.ixredor.jobs.nameval;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * A collection of symbols and values which can be scraped from a template or applied to a template to create a document
 * or string.
 * 
 * @see com.ixredor.jobs.format.FormatPart
 * @see com.ixredor.jobs.format.FormatTemplate
 * 
 */
public final class NameValueList implements Iterable<NameValue>
{

    private ArrayList<NameValue> entries;

    // -----------------------------------------------------------------------------------------------------------------

    public NameValueList()
    {
        this.entries = new ArrayList<NameValue>();
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void add(String name, String value)
    {
        this.entries.add(new NameValue(name, value));
    }

    // -----------------------------------------------------------------------------------------------------------------

    public final void removeByName(String name)
    {
        // Matches are collected first and removed in a second loop, because removing from entries
        // inside the for-each would throw ConcurrentModificationException.
        ArrayList<NameValue> discards = new ArrayList<NameValue>();

        for (final NameValue nv : this.entries)
            if (nv.getName().equalsIgnoreCase(name))
                discards.add(nv);

        for (final NameValue nv : discards)
            this.entries.remove(nv);
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public final Iterator<NameValue> iterator()
    {
        return this.entries.iterator();
    }

    public final String findValue(String name)
    {
        String result = null;

        // The loop does not stop at the first match: with ("Date","a") then ("date","b"),
        // findValue("DATE") returns "b". It returns null when nothing matches.
        for (final NameValue nv : this.entries)
            if (nv.getName().equalsIgnoreCase(name))
                result = nv.getValue();

        return result;
    }

}
