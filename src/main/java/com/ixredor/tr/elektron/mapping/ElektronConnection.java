/*
 * Keeps one shared bridge between an ElektronClient and market-event listeners. The request
 * methods pass instrument names to the client and record streaming names in streamingRequests, so
 * repeated names are not resubscribed. Client messages arrive through listen: a NEW_RESPONSE_MSG
 * is turned into an ElektronEvent and broadcast to the priority listeners and then the ordinary
 * ones, while STOP_APP terminates and drops only the priority listeners. stopApp stops the client
 * and clears both listener sets.
 */
package com.ixredor.tr.elektron.mapping;

import com.ixredor.common.jobcontrol.IMarketEventBroadcaster;
import com.ixredor.common.jobcontrol.IMarketEventListener;
import com.ixredor.common.mapping.IMarketEvent;
import com.ixredor.common.sets.ValidationException;
import com.ixredor.tr.elektron.ElektronResponseMsg;
import com.ixredor.tr.elektron.client.ElektronClient;
import com.ixredor.tr.elektron.client.IElektronAppBroadcaster;
import com.ixredor.tr.elektron.client.IElektronAppListener;
import com.ixredor.tr.elektron.instruments.InstrumentMap;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ElektronConnection implements IMarketEventBroadcaster, IElektronAppListener
{
    private static final Logger                       logger               = LoggerFactory
                                                                                   .getLogger( ElektronConnection.class );

    /**
     * The single shared instance, created lazily under the class lock in getInstance.
     */
    private static ElektronConnection                 instance;

    /**
     * Null when the client could not be acquired; addStreamingRequests then throws
     * ValidationException.
     */
    private ElektronClient                            client;

    /**
     * Names already subscribed for streaming, used to skip duplicate stream requests and to filter
     * snapshot requests; only the synchronized request methods touch it.
     */
    private HashSet< String >                         streamingRequests;

    /**
     * Priority listeners receive each event before the ordinary ones and are the only ones told to
     * terminate on STOP_APP.
     */
    private HashSet< IMarketEventListener >           priorityListeners;
    private HashSet< IMarketEventListener >           ordinaryListeners;

    private ElektronConnection( String userName )
    {
        try
        {
            streamingRequests = new HashSet< String >();

            priorityListeners = new HashSet< IMarketEventListener >();
            ordinaryListeners = new HashSet< IMarketEventListener >();

            // Passes this connection, an IElektronAppListener, to the client; the sets are created
            // before this call, so they exist even when it fails.
            client = ElektronClient.getInstance( userName, this );
        }
        catch( Exception e )
        {
            logger.error( "Could not acquire Elektron Client.", e );
            client = null;
        }
    }

    /**
     * 
     * Get the shared ElektronConnection, creating it on first use
     */
    public static synchronized ElektronConnection getInstance( String iname )
    {
        // Only the first call's name is used; later calls return the existing instance whatever
        // name they pass.
        if( instance == null )
            instance = new ElektronConnection( iname );

        return instance;
    }

    /**
     * 
     * Get the shared ElektronConnection, creating it on first use
     */
    public static synchronized ElektronConnection getInstance()
    {
        // If this is the first call, the client is requested with a null user name.
        return getInstance( null );
    }

    @Override
    public synchronized void addStreamingRequests( String... requests )
    {
        addStreamingRequests( false, requests );
    }

    @SneakyThrows
    public synchronized void addStreamingRequests( boolean force, String... requests )
    {
        if( client == null )
            throw new ValidationException( "No Elektron connection." );

        int before = streamingRequests.size();

        HashSet< String > reqs = new HashSet< String >();

        for( String s : requests )
            reqs.add( s );

        // req counts distinct names: A, B, A gives 2; if B already streams, after is 1, the log
        // reports already existing=1, and final is one more than before.
        int req = reqs.size();

        /*
         * Remove requests that are already streaming
         */
        reqs.removeAll( streamingRequests );

        // force sends the request even when every name already streams, and in that case the
        // client receives an empty array.
        if( force || reqs.size() > 0 )
        {
            int after = reqs.size();

            client.addInstruments( InstrumentMap.InstrumentType.CLIENT_STREAMING, reqs.toArray( new String[ reqs.size() ] ) );

            // Names are recorded only after the client call returns, so a call that throws leaves
            // them unrecorded and a retry sends them again.
            streamingRequests.addAll( reqs );

            logger.info( "Added streaming requests; existing=" + before + "; requested=" + req + "; new=" + after
                    + "; already existing=" + ( req - after ) + "; final=" + streamingRequests.size() );
        }
    }

    @Override
    public synchronized void removeStreamingRequests( String... requests )
    {
        // Unlike addStreamingRequests, names not in streamingRequests are still passed to the
        // client.
        client.removeInstruments( requests );

        // Removed names may be streamed again later.
        streamingRequests.removeAll( Arrays.asList( requests ) );
    }

    @Override
    public synchronized void addSnapshotRequests( String... requests )
    {
        // A name already streaming is left alone: its snapshot would replace the stream, which
        // then ends after one message.
        HashSet< String > reqs = new HashSet< String >( Arrays.asList( requests ) );

        reqs.removeAll( streamingRequests );

        // Snapshot names are not recorded, so each call requests them again.
        client.addInstruments( InstrumentMap.InstrumentType.CLIENT_SNAPSHOT, reqs.toArray( new String[ reqs.size() ] ) );
    }

    /**
     * 
     * Adds a priority listener for Reuters events
     */
    @Override
    public void addPriorityListener( IMarketEventListener listener )
    {
        priorityListeners.add( listener );
    }

    /**
     * 
     * Remove market event listener
     */
    @Override
    public boolean removeListener( IMarketEventListener listener )
    {
        // The non-short-circuit | removes the listener from both sets; the result is true if it
        // was in at least one of them.
        return priorityListeners.remove( listener ) | ordinaryListeners.remove( listener );
    }

    /**
     * 
     * Broadcast to the priority listeners first, then to the ordinary listeners
     */
    @Override
    public void broadcast( IMarketEvent event )
    {
        // Every priority listener is called before any ordinary one; an exception from a listener
        // stops the remaining ones and propagates to the caller.
        broadcastTo( event, priorityListeners );

        broadcastTo( event, ordinaryListeners );
    }

    private static void broadcastTo( IMarketEvent event, Set< IMarketEventListener > listeners )
    {
        /*
         * Iterate over a copy so the listener set may change meanwhile
         */
        HashSet< IMarketEventListener > copy = new HashSet< IMarketEventListener >( listeners );

        for( IMarketEventListener listener : copy )
        {
            listener.listen( event );
        }
    }

    @Override
    public void listen( IElektronAppBroadcaster.ElektronMessageType type, Object content )
    {
        switch( type )
        {
        case NEW_RESPONSE_MSG:

            if( content instanceof ElektronResponseMsg )
            {
                ElektronEvent event = null;

                try
                {
                    // The inner try separates a parse failure, logged at info and dropping the
                    // message, from a listener failure during broadcast, logged as a warning.
                    try
                    {
                        event = ElektronEvent.getInstance( ( ElektronResponseMsg )content );
                    }
                    catch( Exception e )
                    {
                        logger.info( "Could not parse elektron event for: " + ( ( ElektronResponseMsg )content ).getName() );
                    }

                    if( event != null )
                        broadcast( event );
                }
                catch( Exception e )
                {
                    logger.warn( "Broadcast error.", e );
                }
            }
            else
                logger.warn( "Unknown message content type: " + content.getClass().getName() );

            break;

        case STOP_APP:

            // Only priority listeners are terminated, each in its own try so one failure does not
            // skip the rest; ordinary listeners stay registered.
            for( IMarketEventListener l : priorityListeners )
            {
                try
                {
                    l.terminate( this );
                }
                catch( Exception e )
                {
                    logger.error( "Error while terminating broadcast.", e );
                }
            }

            priorityListeners.clear();

            break;

        default:
            break;
        }

    }

    @Override
    public void addOrdinaryListener( IMarketEventListener listener )
    {
        ordinaryListeners.add( listener );
    }

    /**
     * Clears both listener sets without calling terminate on them, unlike STOP_APP;
     * streamingRequests is left as it is.
     */
    public void stopApp()
    {
        if( client != null )
            client.stopApp();

        ordinaryListeners.clear();
        priorityListeners.clear();
    }

}
