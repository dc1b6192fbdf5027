package com.ixredor.common.sets;

/**
 * Interface mimic Java filter interface for Item objects
 */
public interface ItemFilter {

    /**
     * Returns true when the item passes the filter.
     */
    public boolean accept(Item item);
}
