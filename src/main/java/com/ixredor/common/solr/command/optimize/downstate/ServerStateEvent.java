package com.ixredor.common.solr.command.optimize.downstate;

import com.ixredor.common.sets.Item;
import com.ixredor.common.solr.ServerState;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An event noting some state change for a server.
 *
 */
public class ServerStateEvent extends Item {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(ServerStateEvent.class);
	
	// Initialize constants
	private static String KEY_PREFIX = "trovomon_";
	
	/**
	 * These field names and values are written into stored events and also used by buildQuery.
	 * Changing them hides events that are already stored from the down-state search.
	 */
	private static String SOURCE_KEY = KEY_PREFIX + "source";
	private static String SUBTYPE_KEY = KEY_PREFIX + "subtype";
	
	private static String SERVER_KEY = KEY_PREFIX + "server";
	private static String STATE_KEY = KEY_PREFIX + "state";
	
	private static String CAUSE_KEY = KEY_PREFIX + "cause";
	
	private static String USER_KEY = KEY_PREFIX + "user";
	
	private static String USER_HOST_KEY = KEY_PREFIX + "user_host";
	private static String USER_HOST_ADDRESS_KEY = KEY_PREFIX + "user_host_address";
	private static String USER_HOST_NAME_KEY = KEY_PREFIX + "user_host_name";
	
	private static String SOURCE_VALUE = "mw";
	private static String SUBTYPE_VALUE = "server-state";
	
	/**
	 * Creates a <code>ServerStateEvent</code>
	 * @param server The server whose state has changed.
	 * @param state The new state of the server.
	 * @param cause The cause of the state change.
	 * @param user The user whose actions caused the state change.
	 */
	public ServerStateEvent(String server, ServerState.ErrorCategory state, Exception cause, String user) {
		// Initialize as an item
		super();
		
		// Save metadata denoting that this item is a server state event
		put(SOURCE_KEY, SOURCE_VALUE);
		put(SUBTYPE_KEY, SUBTYPE_VALUE);
		
		// Save the server on which the state change occurred
		put(SERVER_KEY, server);	
		
		// Save the new server state
		put(STATE_KEY, state.toString());
		
		// Save the cause
		Throwable currentCause = cause;
		// Only the innermost cause is recorded, and cause must not be null. For a
		// SolrServerException wrapping an IOException, the stored text is the IOException's class
		// name, ": ", and its message.
		while (currentCause.getCause() != null) {
			currentCause = currentCause.getCause();
		}
		put(CAUSE_KEY, currentCause.getClass().getName() + ": " +
				currentCause.getMessage());
		
		// Save the user
		put(USER_KEY, user);
		
		// Save the network info from the user's machine
		String localHostName = "";
		String address = "";
		String hostCanonicalName = "";
		// A failed host lookup is logged, not thrown. The three host fields are then stored empty.
		try {
			InetAddress host = InetAddress.getLocalHost();
			
			hostCanonicalName = host.getCanonicalHostName(); // Try to get FQDN
			
			address = host.getHostAddress();
			
			localHostName = host.getHostName();
			
		} catch (UnknownHostException e) {
			log.error("Problem getting network info from user's machine.", e);
		}
		
		put(USER_HOST_KEY, hostCanonicalName);
		put(USER_HOST_ADDRESS_KEY, address);
		put(USER_HOST_NAME_KEY, localHostName);
	}
	
	/**
	 * Copies every field of a stored item so the getters can read it. No check is made that it is
	 * a server-state event.
	 */
	public ServerStateEvent(Item rawEvent) {
		// Initialize
		super();
		
		// Save the event
		putAll(rawEvent);
	}
	
	/**
	 * Gets the source of the event.
	 * @return source.
	 */
	private String getSource() {
		return getString(SOURCE_KEY);
	}
	
	/**
	 * Gets the subtype of the event.
	 * @return subtype.
	 */
	private String getSubtype() {
		return getString(SUBTYPE_KEY);
	}
	
	/**
	 * Gets the server on which the state change occurred.
	 * @return The server identity.
	 */
	public final String getServer() {
		return getString(SERVER_KEY);		
	}

	/**
	 * Gets the new state of the server.
	 * @return The server's new state.
	 */
	public final ServerState getState() {
		// The stored value is whatever state.toString() produced in the constructor, parsed back
		// into a ServerState.
		return new ServerState(getString(STATE_KEY));
	}
	
	/**
	 * Gets the cause of the state change.
	 * @return The cause.
	 */
	private String getCause() {
		return getString(CAUSE_KEY);
	}
	
	/**
	 * Gets the user whose actions caused the state change.
	 * @return The user's identity.
	 */
	private String getUser() {
		return getString(USER_KEY);
	}
	
	/**
	 * Gets the host name for the user.
	 * @return The user's host name.
	 */
	private String getUserHost() {
		return getString(USER_HOST_KEY);
	}
	
	/**
	 * Gets the IP address for the user.
	 * @return The user's host address.
	 */
	private String getUserHostAddress() {
		return getString(USER_HOST_ADDRESS_KEY);
	}
	
	/**
	 * Gets the host name of the user's machine.
	 * @return The user's host name.
	 */
	private String getUserHostName() {
		return getString(USER_HOST_NAME_KEY);
	}
	
	@SuppressWarnings("unused")
	private static String describeCause(Exception cause) {
        // Walk until the cause is the root exception
        Throwable currentCause = cause;
        while (currentCause.getCause() != null) {
        	currentCause = currentCause.getCause();
        }
        String causeDescription = currentCause.getClass().getName() + ": " + currentCause.getMessage();
        return causeDescription;
	}
	
	@SuppressWarnings("unused")
	private void fillHostInfo() {
		String localHostName = "";
		String address = "";
		String hostCanonicalName = "";
        try {
            InetAddress host = InetAddress.getLocalHost();
            hostCanonicalName = host.getCanonicalHostName();
            address = host.getHostAddress();
            localHostName = host.getHostName();

        } catch (UnknownHostException e) {

            log.error("Problem getting network info from user's machine.", e);
        }
        put(USER_HOST_KEY, hostCanonicalName);
        put(USER_HOST_ADDRESS_KEY, address);
        put(USER_HOST_NAME_KEY, localHostName);
	}
	
	/**
	 * Builds a query to find documents matching the given state.
	 * @param state The desired usage state.
	 * @return The query.
	 */
	public static String buildQuery(ServerState.ErrorCategory state) {
		
		// Note that we don't restrict the server here.
		StringBuilder queryBuilder = new StringBuilder();
		
		// Specify state of server
		queryBuilder.append(SOURCE_KEY + ":" + SOURCE_VALUE);
		// Example: the result is "trovomon_source:mw AND trovomon_subtype:server-state AND
		// trovomon_state:" followed by state.toString(). The state is appended unquoted, so it
		// must match the stored string exactly.
		queryBuilder.append(" AND ");
		queryBuilder.append(SUBTYPE_KEY + ":" + SUBTYPE_VALUE);
		queryBuilder.append(" AND ");
		queryBuilder.append(STATE_KEY + ":" + state);
		
		return queryBuilder.toString();
	}

	/**
	 * Gets a description of the server state event.
	 * @return The description.
	 */
	@Override
	public String toString() {

		StringBuilder buffer = new StringBuilder();

		buffer.append(SOURCE_KEY + ": " + getString(SOURCE_KEY));
		buffer.append("\n");
		
		buffer.append(SUBTYPE_KEY + ": " + getString(SUBTYPE_KEY));
		buffer.append("\n");
		
		buffer.append(SERVER_KEY + ": " + getString(SERVER_KEY));
		buffer.append("\n");
		
		// Uses getState() so the state is printed through ServerState's toString rather than as
		// the raw stored string.
		buffer.append(STATE_KEY + ": " + getState());
		buffer.append("\n");
		
		buffer.append(CAUSE_KEY + ": " + getString(CAUSE_KEY));
		buffer.append("\n");
		
		buffer.append(USER_KEY + ": " + getString(USER_KEY));
		buffer.append("\n");
		
		buffer.append(USER_HOST_KEY + ": " + getString(USER_HOST_KEY));
		buffer.append("\n");
		
		buffer.append(USER_HOST_ADDRESS_KEY + ": " + getString(USER_HOST_ADDRESS_KEY));
		buffer.append("\n");
		
		buffer.append(USER_HOST_NAME_KEY + ": " + getString(USER_HOST_NAME_KEY));		

		return buffer.toString();
	}
}
