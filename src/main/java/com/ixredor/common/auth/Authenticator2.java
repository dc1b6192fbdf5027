package com.ixredor.common.auth;

import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.solr.command.CommandException;
import com.ixredor.common.solr.command.UnauthorizedException;

import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs a server back in after it refused a command. The first attempt hands the server the
 * credentials of the auth entry, when it has some the server does not hold yet; later attempts log
 * in again with the server's own credentials. Once the attempts are used up the credentials count
 * as bad.
 */
public abstract class Authenticator2 {
	private static final Logger log = LoggerFactory.getLogger(Authenticator2.class);

	/**
	 * Logins tried for one command before its credentials count as bad.
	 */
	private static final int MAX_ATTEMPTS = 2;

	private BaseSolrServer solrServer;
	private AuthEntry authInfo;
	private int attempts = 0;

	public Authenticator2(BaseSolrServer solrServer, AuthEntry authInfo) {
		this.solrServer = solrServer;
		this.authInfo = authInfo;
	}

	/**
	 * Logs the server in again after a refusal with the given code.
	 * @throws CommandException UnauthorizedException once the credentials count as bad
	 */
	public final void authenticate(SolrException.ErrorCode code) throws CommandException {
		log.debug("Authenticating after refusal: " + code);
		attempts++;
		if (attempts > MAX_ATTEMPTS) {
			if (shouldFailOnBadCredentials() && !handleBadCredentials()) {
				throw new UnauthorizedException(solrServer.getConfig());
			}
			attempts = 1;
		}
		DomainCredentials given = authInfo != null ? authInfo.getCredentials(solrServer.getConfig()) : null;
		if (given != null && given != solrServer.getCredentials()) {
			authenticate(solrServer, given);
		} else {
			authenticate(solrServer);
		}
	}

	/**
	 * Logs in with the credentials the server holds.
	 */
	protected abstract void authenticate(BaseSolrServer solrServer);

	/**
	 * Logs in with the given credentials.
	 */
	protected abstract void authenticate(BaseSolrServer solrServer, DomainCredentials creds);

	/**
	 * @return true when rejected credentials end the command
	 */
	protected boolean shouldFailOnBadCredentials() {
		return true;
	}

	/**
	 * Gives a subclass the chance to get other credentials, e.g. by asking the user.
	 * @return true when new credentials are in place and another login may be tried
	 */
	protected boolean handleBadCredentials() {
		return false;
	}
}
