/*
 * Keeps a lazily created list of event listeners and delivers each broadcast message, with its
 * data, to every registered listener in the order they were added. Adding, removing and
 * broadcasting all synchronize on the same private lock object, so the list cannot change while a
 * broadcast is walking it. Each listener's listen method runs on the broadcasting thread while
 * that lock is held.
 */
package com.ixredor.jobs.broadcast;

import com.ixredor.jobs.BroadcastingJobRunner;
import com.ixredor.common.jobcontrol.IBondMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IBondMarketEventListener;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Something which can send messages to interested listeners.
 * 
 * 
 */
public abstract class Broadcaster extends BroadcastingJobRunner implements IBondMarketEventBroadcaster
{
    private static final Logger logger = LoggerFactory.getLogger(Broadcaster.class);

    /**
     * Null until the first addListener call, so every method checks it before use.
     */
    private ArrayList<IBondMarketEventListener> listeners2;
    private Object lock2;

    // -----------------------------------------------------------------------------------------------------------------

    public Broadcaster()
    {
        super();
        // Created here so that the lock exists before any method can synchronize on it.
        this.lock2 = new Object();
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void addListener(IBondMarketEventListener listener)
    {
        synchronized (this.lock2)
        {
            if (this.listeners2 == null)
                this.listeners2 = new ArrayList<IBondMarketEventListener>();

            // ArrayList.contains uses equals, so a listener equal to one already present is not
            // added again and gets one callback per broadcast.
            if (!this.listeners2.contains(listener))
                this.listeners2.add(listener);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void removeListener(IBondMarketEventListener listener)
    {
        synchronized (this.lock2)
        {

            // Removing before any listener was ever added does nothing.
            if (this.listeners2 == null)
                return;

            this.listeners2.remove(listener);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public void broadcast(BondMarketEventMsg msg, Object data)
    {
        synchronized (this.lock2)
        {
            logger.debug("Broadcasting: " + msg);

            if (this.listeners2 != null)
            {
                for (final IBondMarketEventListener l : this.listeners2)
                {
                    logger.debug("Broadcasting to listener.");
                    // An exception thrown by a listener leaves this loop, so the listeners after
                    // it do not receive this message.
                    l.listen(msg, data);
                    logger.debug("Done broadcasting to listener.");
                }
            }

            logger.debug("Broadcast Complete: " + msg);
        }
    }

}
