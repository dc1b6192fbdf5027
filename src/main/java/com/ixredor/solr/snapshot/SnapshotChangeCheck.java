package com.ixredor.solr.snapshot;

import com.ixredor.export.StreamHandler;
import com.ixredor.ingest.FileProcessor;
import com.ixredor.common.sets.MetricsSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Determine if the dataset in question has changed based on most recent
 * timestamps, or if the number of rows has changed.  Notice that this class
 * overrides FileProcessor and returns no streams for an output, and also
 * overrides the processFiles() method which is where the bulk of the work is
 * done.
 */
public class SnapshotChangeCheck extends FileProcessor {
	
	private static final Logger LOG = LoggerFactory.getLogger(SnapshotChangeCheck.class);
	
	public SnapshotChangeCheck() {
	}
	
	@Override
	public final StreamHandler saveProcessedFiles() {
		return null;
	}
	
	@Override
	protected final boolean processFiles() {
		
		SolrFetcher solrFetcher = new SolrFetcher(job.getTrigger());
		// Passing true requests the timestamp column and stamps each item before the snapshot
		// takes its most recent timestamp.
		MetricsSet currentMetrics = solrFetcher.fetch(true);
		
		if (currentMetrics != null && LOG.isDebugEnabled()) {
			LOG.debug(currentMetrics.toString(30));
		}
		
		String snapshotName = job.getTrigger().getName();
		MetricsSetSnapshot newSnapshot = new MetricsSetSnapshot(snapshotName,
			currentMetrics);
		
		// With no saved state, the previous snapshot has size 0 and no timestamp. A first
		// non-empty fetch therefore counts as a change, while an empty one does not.
		MetricsSetSnapshot prevSanpshot = new MetricsSetSnapshot(snapshotName)
			.loadState();
		
		boolean isDifferent = newSnapshot.differsFrom(prevSanpshot);
		// State is saved only when a change is found.
		if (isDifferent) {
			newSnapshot.saveState();
		}
		
		return isDifferent;
	}
}
