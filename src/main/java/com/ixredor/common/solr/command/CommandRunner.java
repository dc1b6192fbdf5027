package com.ixredor.common.solr.command;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.auth.Authenticator2;
import com.ixredor.common.auth.DefaultStepHandler;
import com.ixredor.common.auth.sso.SsoAuthenticator;

import java.net.UnknownHostException;

import org.apache.http.ParseException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a server command. Upon encountering common errors, the
 * command will be re-run or abort as appropriate.
 *
 */
public class CommandRunner {

	// Initialize logger
	private static final Logger log = LoggerFactory.getLogger(CommandRunner.class);

	// Initialize variables
	private ServerCommand command = null;
	private BaseSolrServer server = null;
	private AuthEntry settings = null;
	
	/**
	 * Initializes a <code>CommandRunner</code>.
	 * @param server The server on which to run the command.
	 * @param command The command to run.
	 * @param settings The credentials and domain to add into the query.
	 */
	public CommandRunner(BaseSolrServer server, ServerCommand command, AuthEntry settings) {
		this.server = server;
		this.command = command;
		this.settings = settings;
	}

	/**
	 * Runs the command.
	 * @throws CommandException Thrown upon an error.
	 */
	public final void run() throws CommandException {
		
		// Each pass re-executes the whole command from scratch, so a command may run more than
		// once after a re-authentication.
		boolean commandComplete = false;
		// Created on the first auth failure and then reused for every later retry, whichever kind
		// comes first, basic or SSO.
		Authenticator2 authHandler = null;
	
		while(!commandComplete) {
			try {
				
				log.debug("Running command.");
				
				// Attempt to run the command
				command.execute(server);
				
				log.debug("Done running command.");
				
				// We were successful, and thus we know we're
				// connected. Mark the server as authenticated.
				commandComplete = true;
				// Set only after execute returns normally; a failing pass leaves the flag as it
				// was.
				server.setAuthenticated(true);
				
				// We're done
				break;
			} catch (SolrServerException e) {
				
				// This catch comes before the Exception catch, so a SolrServerException always
				// aborts and never reaches the re-authentication logic below.
				log.debug("SolrServerException while running command.", e);
				
				// Check if there was a connection problem
				if (e.getCause() instanceof HttpHostConnectException) {
					
					log.debug("Exception due to HttpHostConnectException.", e.getCause());
					
					// Abort, because we can't connect from the command runner
					throw new CommandException("Problem connecting to server at " + server.getUrl(), e);
				} else if (e.getCause() instanceof UnknownHostException) {
					
					log.debug("Exception due to UnknownHostException.", e.getCause());
					
					// Abort, because we can't connect from the command runner
					throw new CommandException("Problem connecting to server: " + e.getCause().getMessage());
				} else {
					
					log.debug("SolrServerException for unknown reason.", e);
					
					// Abort
					throw new CommandException("Server command failed.", e);
				}
			} catch (Exception e) {
				
				log.debug("Exception while running command.", e);

				// Check if this is a basic auth issue
				// that needs to be resolved
				boolean invalidBasicAuth = false;
				if (e instanceof ParseException) {
					
					// Grab the message
					String message = e.getMessage();
					
					log.debug("Encountered ParseException with message: " + message, e);				
					
					// (?i) makes the match case-insensitive and (?s) lets the tail span newlines,
					// so any message starting "Invalid content type" counts as a basic-auth
					// failure.
					if ((message != null) && (message.matches("(?is)Invalid content type.*"))) {
						
						log.debug("ParseException indicates invalid content type.");
						
						invalidBasicAuth = true;
					}
				} else if (e instanceof SolrException) {
					// Figure out the error code
		            SolrException.ErrorCode code = SolrException.ErrorCode.getErrorCode(((SolrException)e).code());
		            
					log.debug("SolrException with error code: " + code);
		            
		            // An HTTP 401 reported by Solr is also treated as a basic-auth failure.
		            if (code == SolrException.ErrorCode.UNAUTHORIZED) {
		            	
		            	log.debug("SolrException indicates unauthorized.");
		            	
		            	invalidBasicAuth = true;
		            }
				}
				
				if (invalidBasicAuth) {
					
					// Oh, this is just a basic auth error. We'll
					// prompt if we can.
					if (authHandler == null) {
						
						log.debug("Setting up basic authenticator.");
						
						authHandler = new DefaultStepHandler(server, settings);
					}
					
					// This flag indicates the cause of interrupt is invalid auth
					authHandler.authenticate(SolrException.ErrorCode.UNAUTHORIZED);
					
					// We need to make another run
					continue;
				}
				
				// Only exceptions not treated as basic-auth failures reach here. The HTML-response
				// check runs first, so it triggers SSO whatever the code is, and FORBIDDEN is
				// checked only after it.
				if (e instanceof SolrException) {
					// Figure out the error code
		            SolrException.ErrorCode code = SolrException.ErrorCode.getErrorCode(((SolrException)e).code());
				
					if (SsoAuthenticator.isHtmlResponseError((SolrException) e)) {
		                		
		            		log.debug("SolrException error code indicates: SSO");
		                
		            		// If a basic authenticator already exists, it is reused here in place
		            		// of an SsoAuthenticator.
		            		if (authHandler == null) {
		            			authHandler = new SsoAuthenticator(server, settings);
		            		}
		            		
		            		// This flag indicates the cause of interrupt is
		                // invalid SSO session
		            		authHandler.authenticate(code);
		                
		                // We need to make another run
		                continue;
		            		
		             } else if (code == SolrException.ErrorCode.FORBIDDEN) {
		            	 
		            	 // Forbidden is not retried. Callers can catch ForbiddenException, a
		            	 // CommandException subtype, to tell it apart from other failures.
		            	 log.debug("SolrException error code indicates: forbidden");
		            	 
		            	 // Throw this as a special exception
		            	 throw new ForbiddenException(server.getConfig());
		             } else {
		            	 
		            	 log.debug("SolrException for unknown reason (code = " + code + ").");
		            	 
		            	 // We don't know how to handle this error. Just report
		            	 throw new CommandException("Server command failed with SolrException.", e);
		             }
				} else {
					
					log.debug("Unexpected exception.", e);
					
					// This is an unexpected problem. Just stop.
					throw new CommandException("Server command failed with unexpected exception.", e);
				}
			} catch (Throwable e) {
				
				log.debug("Throwable while running command.", e);
				
				// Let errors propagate to the caller instead of re-running the command
				if (e instanceof Error) {
					throw (Error) e;
				}
				throw new CommandException("Server command failed with unexpected throwable: " + e);
			}	// try
		}	// while
		
	}	// run
	
}
