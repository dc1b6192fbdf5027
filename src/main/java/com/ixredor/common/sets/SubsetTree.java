package com.ixredor.common.sets;

import com.ixredor.common.sets.MetricsSet.SortDirection;

import java.util.LinkedHashMap;

/**
 * SubsetTree is a map of sub-MetricsSets of a parent MetricsSet.
 * No uniqueness of subsets is specified in this class, but
 * implementation usually provides for it.
 * 
 * To provide a hierarchy, SubsetMap must be allowed to fasten
 * children to each other.  To distinguish between children, the
 * LinkedHashMap allows for a numeric id, and this field currently 
 * has the same meaning: a unique numeric id for each subset in 
 * the tree.
 */
@SuppressWarnings("serial")
public class SubsetTree extends LinkedHashMap<Integer, SubsetTree> {
	
	public static final String ROOT_LABEL = "root";
	private MetricsSet source = null;
	private String label = null;

	/**
	 * Shared by every tree and never reset, so child ids keep rising from tree to tree. The first
	 * child of a later tree does not get id 1.
	 */
	private static int nodeCounter = 0;

	/**
	 * Create a tree from a set and one or 
	 * more tags for sub-divisions
	 * @param set parent set (recursive)
	 * @param tags list of tags to subdivide data for children
	 */
	public SubsetTree(MetricsSet set, String ... tags) 
		throws ValidationException {
		this(set, null, tags, 0, ROOT_LABEL);
	}


	/**
	 * Create a tree from a set and one or
	 * more tags for sub-divisions, along with sort directions
	 * (must match tags length)
	 * @param set set to subdivide
	 * @param sortDirections directions for sorting the children
	 * @param tags list of tags; must be same length as directions
	 * @throws ValidationException if directions and tags do not match
	 */
	public SubsetTree(MetricsSet set, SortDirection [] sortDirections, String ... tags) 
		throws ValidationException {
		this(set, sortDirections, tags, 0, ROOT_LABEL);
	}
	
	
	/**
	 * depth indexes tags, and a node at depth tags.length is a leaf. Null sortDirections means
	 * ascending at every level.
	 */
	private SubsetTree(MetricsSet set, 
			SortDirection [] sortDirections, String [] tags, int depth, String label) 
		throws ValidationException {
		// check sort directions match tags
		if (sortDirections != null && sortDirections.length != tags.length) {
			throw new ValidationException ("Sort directions and tags must have the same length.");
		}

		// store source and label
		this.source = set;
		this.label = label;
		
		// get subsets and recurse to build children
		if (depth < tags.length) {
			SubsetMap map = set.getSubsets(tags[depth]);

			// sort subsets
			if (sortDirections == null) map.sort(SortDirection.ASCENDING);
			else map.sort(sortDirections[depth]);

			for (Object o : map.keySet()) {
				// keys are unique as they come from a global counter
				put(new Integer(++nodeCounter), 
						new SubsetTree(map.get(o), sortDirections, tags, depth + 1, 
								DataFormatter.getInstance().format(o)));
			}
		}
	}

	public String getLabel() {
		return label;
	}
	
	public MetricsSet getSource() {
		return source;
	}

	/**
	 * Count leaves in the tree (a node without children counts as one)
	 * @return leaf count
	 */
	public int getRowCount() {
		// A node with no children counts as one. A root whose two children have three leaves and
		// none gives 3 + 1 = 4.
		int leafCount = 0;
		for (Integer n : keySet()) {
			SubsetTree subTree = get(n);
			leafCount += subTree.getRowCount();
		}
		return leafCount + (keySet().size() == 0 ? 1 : 0);
	}

	private int leafRowCount() {
		if (keySet().size() == 0) return 1;
		return 0;
	}

	private int countRows(int leafCount) {
		for (Integer n : keySet()) {
			SubsetTree subTree = get(n);
			leafCount += subTree.getRowCount();
		}
		return leafCount + (keySet().size() == 0 ? 1 : 0);
	}

	/**
	 * Recursively expand tree and match id with object id
	 * @param treeId id to match
	 * @return source set of the node that matches, null if none found
	 */
	public MetricsSet getMetricsSet(int treeId) {
		// Depth-first search over descendants only, since the node's own id is never compared.
		for (Integer objectId : keySet()) {
			SubsetTree subTree = get(objectId);
			if (objectId == treeId) return subTree.getSource();
			MetricsSet result = get(objectId).getMetricsSet(treeId);
			if (result != null) return result;
		}
		return null;
	}

	/**
	 * Find a direct child whose label matches
	 * @param treeLabel label to match
	 * @return node that matches, null if none found
	 */
	public SubsetTree getMetricsSet(String treeLabel) {
		// Searches direct children only, in their sorted order, and returns the first match.
		for (Integer objectId : keySet()) {
			SubsetTree subTree = get(objectId);
			if (subTree.getLabel().equals(treeLabel)) return subTree;
		}
		return null;
	}
}
