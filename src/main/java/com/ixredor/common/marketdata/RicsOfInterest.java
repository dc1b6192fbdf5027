package com.ixredor.common.marketdata;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 *  Static collection of identities that must be monitored.  The collection is
 *  not persisted and is held in memory only.
 */

public class RicsOfInterest
{
	private static volatile HashSet<String> rics = new HashSet<String>();

    public static final synchronized void addRics(Set<String> x)
    {    	
    	rics.addAll(x);
    }
    
    /**
     * Clear and add run under one lock, so other synchronized callers never see the empty set in
     * between.
     */
    public static final synchronized void replaceRics(Set<String> x)
    {    	
    	rics.clear();
    	addRics(x);
    }
    
    public static final synchronized void removeRics(Set<String> x)
    {    	
    	rics.removeAll(x);
    }
    
    /**
     * A read-only snapshot of the set, taken under the lock; later changes do not show through it.
     */
    public static final synchronized Set<String> getRics()
    {
    	return Collections.unmodifiableSet(new HashSet<String>(rics));
    }
}
