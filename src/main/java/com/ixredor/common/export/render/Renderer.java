package com.ixredor.common.export.render;

import com.ixredor.common.filtertable.KeyProvider;
import com.ixredor.common.sets.MetricsSet;

import java.io.File;

/**
 * Renders a set into a file of one type; MetricsSet.render picks the renderer by type name.
 */
public interface Renderer {

	/**
	 * Renders the set.
	 * 
	 * @param set the set to render
	 * @param xmlMap the fields to render and their labels, or null for all fields under their own names
	 * @return the file rendered
	 */
	public File render(MetricsSet set, KeyProvider xmlMap);
}
