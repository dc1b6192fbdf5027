package com.ixredor.jobs;

import java.util.ArrayList;

/**
 * The name and the output formats take no part in equality.
 */
public final class JobDefinition {
	private String name;
	private String path;
	private SubtypeTag subtype;
	private ArrayList<CaseInsensitiveKey> keys;
	private Descriptor criteria;
	private Pair output;
	private JobSettings settings;

	/**
	 * Creates a new instance.
	 * 
	 * @param name
	 *            The job name.
	 * @param path
	 *            The job path.
	 */
	JobDefinition(String name, String path) {
		this.name = name;
		this.path = path;
		// Keys start empty, never null. getKeys returns this live list, so changes made by callers
		// affect equality.
		keys = new ArrayList<CaseInsensitiveKey>();
	}

	/**
	 * Gets the name.
	 * 
	 * @return The name.
	 */
	public final String getName() {
		return name;
	}

	private void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the path.
	 * 
	 * @return The path.
	 */
	public final String getPath() {
		return path;
	}

	private void setPath(String path) {
		this.path = path;
	}

	/**
	 * Gets the (optional) subtype tag.
	 * 
	 * @return The subtype tag or <code>null</code>.
	 */
	public final SubtypeTag getSubtype() {
		return subtype;
	}

	void setSubtype(SubtypeTag subtype) {
		this.subtype = subtype;
	}

	/**
	 * Gets the keys.
	 * 
	 * @return The keys.
	 */
	public final ArrayList<CaseInsensitiveKey> getKeys() {
		return keys;
	}

	void addKey(CaseInsensitiveKey key) {
		keys.add(key);
	}

	/**
	 * Gets the (optional) criteria.
	 * 
	 * @return The criteria.
	 */
	public final Descriptor getCriteria() {
		return criteria;
	}

	void setCriteria(Descriptor criteria) {
		this.criteria = criteria;
	}

	/**
	 * Gets the output format(s).
	 * 
	 * @return The output formats.
	 */
	public final Pair getOutput() {
		return output;
	}

	void setOutput(Pair pair) {
		output = pair;
	}

	/**
	 * Gets the setting.
	 * 
	 * @return The settings.
	 */
	public final JobSettings getSettings() {
		return settings;
	}

	void setSettings(JobSettings settings) {
		this.settings = settings;
	}

	/**
	 * Two nulls are equal; a null and a non-null are not.
	 */
	private static boolean criteriaEquals(Descriptor c1, Descriptor c2) {
		boolean equals;

		if (c1 == null && c2 == null) {
			equals = true;
		} else {
			if (c1 != null && c2 != null) {
				equals = c1.equals(c2);
			} else {
				// At least one of the arguments are null.
				equals = false;
			}
		}

		return equals;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object o)
	{
		JobDefinition to_compare = (JobDefinition)o;
		
		if(this.path.equals(to_compare.path))
		{
			// SubtypeTag equality compares only prefix and value.
			if(this.subtype == null ? to_compare.subtype == null : this.subtype.equals(to_compare.subtype))
			{
				// ArrayList.equals compares in order using CaseInsensitiveKey equality, so
				// ["a","B"] equals ["A","b"] but not ["B","a"].
				if(this.keys.equals(to_compare.keys))
				{
					if(criteriaEquals(this.criteria, to_compare.criteria))
					{
						// JobSettings equality covers only adapter id and model.
						if(this.settings == null ? to_compare.settings == null : this.settings.equals(to_compare.settings))
						{
							return true;
						}
					}
				}
			}
		}
		
		return false;
	}
}
