package com.ixredor.jobs;

import com.ixredor.common.mapping.IBondMarketEventAdapter;

/**
 * Per-job options: the adapter id, the model and three item flags.
 */
public class JobSettings {
	private AdapterId adapter;
	private IBondMarketEventAdapter adapterInstance = null;
	private Command model;
	private boolean requiresItemTimestamps;
	private boolean removeMetadataFromResultItem = true;
	private boolean alwaysBroadcastItem = false;

	/**
	 * Creates a new instance.
	 * 
	 * @param requiresItemTimestamps
	 *            <code>true</code> if items from the job require timestamps.
	 * @param removeMetadataFromResultItem
	 *            <code>true</code> if metadata should be removed from the
	 *            result item.
	 * @param alwaysBroadcastItem
	 *            <code>true</code> if items should always be broadcast.
	 */
	public JobSettings(boolean requiresItemTimestamps, boolean removeMetadataFromResultItem, boolean alwaysBroadcastItem) {
		this.requiresItemTimestamps = requiresItemTimestamps;
		this.removeMetadataFromResultItem = removeMetadataFromResultItem;
		this.alwaysBroadcastItem = alwaysBroadcastItem;
	}

	/**
	 * Creates a new instance.
	 * 
	 * @param requiresItemTimestamps
	 *            <code>true</code> if it requires item timestamps.
	 */
	public JobSettings(boolean requiresItemTimestamps) {
		this(requiresItemTimestamps, true, false);
	}

	/**
	 * Creates a new instance.
	 */
	public JobSettings() {
		// Defaults: no item timestamps, metadata removed, no forced broadcast.
		this(false);
	}

	/**
	 * Gets the adapter.
	 * 
	 * @return The adapter.
	 */
	public AdapterId getAdapter() {
		return adapter;
	}

	/**
	 * Gets the adapter instance.
	 * 
	 * @return The adapter instance.
	 */
	public IBondMarketEventAdapter getAdapterInstance() throws JobException {
		// With no adapter id, null is returned and nothing is instantiated.
		IBondMarketEventAdapter instance;
		if (adapter == null) {
			instance = null;
		} else {
			// The adapter class is loaded by name and built with its no-arg constructor on first
			// use. Later calls return that same cached object.
			if (adapterInstance == null) {
				try {
					// A missing class, an inaccessible or missing no-arg constructor, or a class
					// of the wrong type all become JobException.
					adapterInstance = (IBondMarketEventAdapter) Class.forName(getAdapter().getName()).newInstance();
				} catch (Exception e) {
					throw new JobException("Problem instantiating adapter.", e);
				}
			}
			instance = adapterInstance;
		}

		return instance;
	}

	/**
	 * Sets the adapter id.
	 * 
	 * @param adapter
	 *            The adapter id.
	 */
	public void setAdapter(AdapterId adapter) {
		// Changing the id does not clear a cached instance, so getAdapterInstance keeps returning
		// the adapter built for the earlier id.
		this.adapter = adapter;
	}

	/**
	 * Gets a model.
	 * 
	 * @return The model.
	 */
	public Command getModel() {
		return model;
	}

	/**
	 * Sets a model.
	 * 
	 * @param model
	 *            The model.
	 */
	public void setModel(Command model) {
		this.model = model;
	}

	/**
	 * Determines whether or not the job requires item timestamps.
	 * 
	 * @return <code>true</code> if the job requires item timestamps.
	 */
	public boolean requiresItemTimestamps() {
		return requiresItemTimestamps;
	}

	/**
	 * Sets whether or not the job requires item timestamps.
	 * 
	 * @param requiresItemTimestamps
	 *            <code>true</code> if the job requires item timestamps.
	 */
	public void setRequiresItemTimestamps(boolean requiresItemTimestamps) {
		this.requiresItemTimestamps = requiresItemTimestamps;
	}

	/**
	 * Determines whether or not metadata should be removed from the result
	 * item.
	 * 
	 * @return <code>true</code> if metadata should be removed.
	 */
	public boolean isRemoveMetadataFromResultItem() {
		return removeMetadataFromResultItem;
	}

	/**
	 * Sets whether or not metadata should be removed from the result item.
	 * 
	 * @param removeMetadataFromResultItem
	 *            <code>true</code> if metadata should be removed.
	 */
	public void setRemoveMetadataFromResultItem(boolean removeMetadataFromResultItem) {
		this.removeMetadataFromResultItem = removeMetadataFromResultItem;
	}

	/**
	 * Determines whether or not the job should always broadcast items.
	 * 
	 * @return <code>true</code> if it should broadcast items.
	 */
	public boolean isAlwaysBroadcastItem() {
		return alwaysBroadcastItem;
	}

	/**
	 * Sets whether or not the job should always broadcast items.
	 * 
	 * @param alwaysBroadcastItem
	 *            <code>true</code> if it broadcasts items.
	 */
	public void setAlwaysBroadcastItem(boolean alwaysBroadcastItem) {
		this.alwaysBroadcastItem = alwaysBroadcastItem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o) {
		// Only adapter id and model decide equality. The three flags and any cached instance are
		// ignored.
		if (!(o instanceof JobSettings)) {
			return false;
		}
		JobSettings to_compare = (JobSettings) o;
		if (getAdapter() == null ? to_compare.getAdapter() == null : getAdapter().equals(to_compare.getAdapter())) {
			if (getModel() == null ? to_compare.getModel() == null : getModel().equals(to_compare.getModel())) {
				return true;
			}
		}

		return false;
	}
}
