package com.ixredor.jobs;

import com.ixredor.common.broadcast.Broadcaster.ExportEvent;
import com.ixredor.common.events.ExportListener;
import com.ixredor.common.index.BuilderException;
import com.ixredor.common.index.IndexBuilder;
import com.ixredor.common.index.IndexBuilderFactory;
import com.ixredor.common.index.IndexException;
import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.ServerRegistry;

/**
 * Indexes the items a job broadcasts into the job's Solr server: each NEW_ITEM goes to the
 * server's index builder, and DONE sends the items still pending. The job's batch size and flush
 * frequency options, when set, apply to that builder.
 */
final class IndexingListener implements ExportListener
{
	private final IndexBuilder builder;

	IndexingListener(Job2 job, String serverUrl) throws Exception
	{
		builder = IndexBuilderFactory.getBuilder(ServerRegistry.getInstance().findOrAddServer(serverUrl), null);
		if(job.getValidator() != null)
		{
			builder.setBatchSize(job.getValidator().parseBatchSize(job.getParameters()));
		}
		if(job.getObserver() != null)
		{
			builder.setFlushFrequency(job.getObserver().parseFlushFrequency(job.getParameters()));
		}
	}

	@Override
	public void handle(ExportEvent event, Object eventDetails) throws BuilderException
	{
		try
		{
			if(event == ExportEvent.NEW_ITEM)
			{
				builder.addItem((Item)eventDetails);
			}
			else if(event == ExportEvent.DONE)
			{
				builder.finish();
			}
		}
		catch(IndexException e)
		{
			final BuilderException failure = new BuilderException();
			failure.initCause(e);
			throw failure;
		}
	}
}
