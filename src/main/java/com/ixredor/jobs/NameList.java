package com.ixredor.jobs;

import java.util.ArrayList;

/**
 * A list of child jobs.
 */
public final class NameList extends ArrayList<ChildJob>
{
    /**
     * Determine if the name exists in this list, ignoring case.
     */
    public final boolean containsName(final String name) {
        boolean contains = false;

        // Stops at the first match. A null name never matches, because equalsIgnoreCase returns
        // false for null.
        for (final ChildJob aChildJ : this) {
            if (aChildJ.getName().equalsIgnoreCase(name)) {
                contains = true;
                break;
            }
        }

        return contains;
    }
}
