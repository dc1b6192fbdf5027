/*
 * An ArrayList of collection elements, each a named server-id list.
 */
package com.ixredor.common.config.xml;

import java.util.ArrayList;

public final class CollectionElements extends ArrayList<CollectionElement> {}
