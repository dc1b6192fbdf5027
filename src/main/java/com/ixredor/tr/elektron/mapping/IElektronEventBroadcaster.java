/*
 * Declares how listeners register and unregister, and how an event is pushed to them tagged as new
 * or as a terminated connection.
 */
package com.ixredor.tr.elektron.mapping;

/**
 * <p/>
 * Description: Reuters Elektron event broadcast interface
 */

public interface IElektronEventBroadcaster
{
    public enum ElektronEventStatus {
        NEW_EVENT,
        CONNECTION_TERMINATED;
    }

    public void addListener(IElektronEventListener l);
    public boolean removeListener(IElektronEventListener l);

    public void broadcast(final ElektronEventStatus s, final ElektronEvent e);
}
