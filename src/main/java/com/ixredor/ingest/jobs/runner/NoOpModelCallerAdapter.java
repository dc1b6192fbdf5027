/*
 * Fills the model-caller role for unattended runs: both broadcast variants and addCommandToHistory
 * discard their input. getCommandHistory, getEditableServerProvider and getCredsProvider each
 * return null. A model that uses command history, a server provider or credentials therefore
 * receives null.
 */
package com.ixredor.ingest.jobs.runner;

import com.ixredor.common.broadcast.EventBroadcaster.AlertType;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.models.ModelCallerSearchAdapter;
import com.ixredor.common.solr.ServerLister;

import java.util.ArrayList;

/**
 * Model caller that ignores all callbacks.
 */
public final class NoOpModelCallerAdapter extends ModelCallerSearchAdapter
{

    @Override
    public final void broadcast(AlertType status, Object payload)
    {
    }

    @Override
    public final void broadcast(AlertType type, Object payload,
            boolean forceRaw)
    {
    }

    @Override
    public final ArrayList<String> getCommandHistory()
    {
        return null;
    }

    @Override
    public final ServerLister getEditableServerProvider()
    {
        return null;
    }

    @Override
    public final void addCommandToHistory(String info)
    {
    }

    @Override
    public final AuthEntry getCredsProvider()
    {
        return null;
    }
}
