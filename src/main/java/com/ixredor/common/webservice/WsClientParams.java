/*
 * Resolves what WsClient needs: the target URL, optional user and password, optional
 * ManagedSolrServer and response handler. It is built either from an explicit URL or from a
 * ManagedSolrServer plus a path. The host-based constructor first finds exactly one registered
 * server through ServerRegistry and then takes the server-plus-path route. The getters are read
 * once by WsClient's constructor.
 */
package com.ixredor.common.webservice;

import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.ServerRegistry;

import java.util.ArrayList;

public class WsClientParams {
	private String 						url;
	private String 						user = null;
	private String 						password = null;
	private WsResponseHandler 			responseHandler;
	private ManagedSolrServer			solrServer = null;
	
	public WsClientParams(String url, String user, String password, WsResponseHandler wrh) {
		this.url = url;
		this.user = user;
		this.password = password;
		this.responseHandler = wrh;
	}

	public WsClientParams(ManagedSolrServer solrServer, String path, WsResponseHandler wrh) {
		this.solrServer = solrServer;
		
		// The url will be a base url with the path added to the end
		this.url = solrServer.getUrl() + "/" + path.replaceAll("^/", "");
		
		DomainCredentials creds = null;
		
		// User and password stay null when the server has no credentials, which makes WsClient
		// skip authentication.
		if ((creds = solrServer.getCredentials()) != null) {
			this.user = creds.getUsername();
			this.password = creds.getPassword();
		}
		
		this.responseHandler = wrh;
	}
	
	/**
	 * Constructor that looks up the single registered server for the given host
	 * and appends the path to that server's base url.
	 * @param host
	 * @param path
	 * @param wrh
	 */
	public WsClientParams(String host, String path, WsResponseHandler wrh) throws WsException {
		this(findServerByHost(host), path, wrh);
	}
	
	/**
	 * The lookup insists on a single match: zero matches and two or more matches both throw
	 * WsException, naming the host and the count.
	 */
	private static ManagedSolrServer findServerByHost(String identity) throws WsException {
		ArrayList<ManagedSolrServer> servers = ServerRegistry.getInstance().findServersByHost(identity);
		int size = servers.size();
		
		if (size == 0) {
			throw new WsException("No server exists for host: " + identity);
		}
		
		if (size > 1) {
			throw new WsException("Unexpected # of servers (" + size + ") for host: " + identity);
		}
		return servers.get(0);
	}
	
	/**
	 * Matches servers by identity, ignoring case, over registry.getServers(false). It applies the
	 * same exactly-one rule and the same messages as findServerByHost.
	 */
	private static ManagedSolrServer findSingleServer(String identity) throws WsException {
		ServerRegistry registry = ServerRegistry.getInstance();
		ArrayList<ManagedSolrServer> servers = new ArrayList<ManagedSolrServer>();
		for (ManagedSolrServer server : registry.getServers(false)) {
			if (server.getIdentity().equalsIgnoreCase(identity)) {
				servers.add(server);
			}
		}
		int size = servers.size();
		
		if (size == 0) {
			throw new WsException("No server exists for host: " + identity);
		}
		
		if (size > 1) {
			throw new WsException("Unexpected # of servers (" + size + ") for host: " + identity);
		}
		return servers.get(0);
	}
	
	public String getUrl() {
		return this.url;
	}
	
	public String getUser() {
		return this.user;
	}
	
	public String getPwd() {
		return this.password;
	}
	
	public WsResponseHandler getRespHandler() {
		return this.responseHandler;
	}
	
	public ManagedSolrServer getSolrServer() {
		return this.solrServer;
	}
}
