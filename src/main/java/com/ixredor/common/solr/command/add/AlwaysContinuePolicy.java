package com.ixredor.common.solr.command.add;

import com.ixredor.common.sets.Item;

import java.util.List;

/**
 * A policy that ALWAYS continues with the add whether or not there was
 * any problem.
 *
 */
public final class AlwaysContinuePolicy implements AddPolicy {
	@Override
	public final boolean continuePartialAdd(List<Item> success, List<Item> failed, List<Item> remaining) {
		// All three lists are ignored, so failures never stop a partial add.
		return true;
	}
}
