package com.ixredor.tr.elektron.mapping;

/**
 * <p/>
 * Description: Reuters Elektron event listener interface - interested parties register for event streaming
 * and will receive callbacks via this interface
 */

public interface IElektronEventListener
{
    /**
     * Callback for each event delivered by a broadcaster this listener is registered with.
     */
    public void listen(final ElektronEvent event);
}
