package com.ixredor.common.models;

/**
 * Marks an addendum that is not part of a Result's run history: clone() of a Result carrying
 * such an addendum returns null.
 */
public interface INonHistoricalAddendum
{

}
