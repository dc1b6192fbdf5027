package com.ixredor.ingest.jobs.placeholder;

/**
 * Marker class with no members.
 */
public final class PlaceholderHolder
{

}
