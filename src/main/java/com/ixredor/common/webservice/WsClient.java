/*
 * Sends form-encoded POST requests to one fixed URL and returns the response body as a String.
 * Every constructor funnels into the WsClientParams one, which resolves the URL, optional
 * credentials, optional ManagedSolrServer and response handler. It then builds a single
 * CloseableHttpClient that all requests share until close(). Error statuses come back from the
 * response handler as HttpResponseException. request() maps these to WsUnauthorizedException for
 * 401 and to WsException for any other status.
 */
package com.ixredor.common.webservice;

import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.endpoint.HttpClientFactory;
import com.ixredor.common.endpoint.UrlWrapper;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.web.domain.UrlException;

import java.io.IOException;

import lombok.SneakyThrows;

import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;

public class WsClient {
	private String 					url;
	private WsResponseHandler 		responseHandler;
	private ManagedSolrServer		solrServer;
	private CloseableHttpClient 	httpClient;
	
	public WsClient(WsClientParams params) throws WsException {
		url = params.getUrl();
		// Without a supplied handler, WsResponseHandler turns every status of 300 or more into an
		// HttpResponseException, which request() relies on to classify failures.
		responseHandler = (params.getRespHandler() != null) ? params.getRespHandler() : new WsResponseHandler();
		solrServer = params.getSolrServer();
		
		HttpClientFactory factory = new HttpClientFactory();
		
		// Credentials are registered only when a user is given, and they are scoped to the host
		// and port parsed from the URL. A URL that cannot be parsed fails construction with
		// WsException.
		if (params.getUser() != null) {
			try {
				factory.addCredentials(UrlWrapper.getHostFromUrl(url), 
									   UrlWrapper.getPortFromUrl(url), 
									   new DomainCredentials(params.getUser(), params.getPwd()));
			} catch (UrlException ue) {
				throw new WsException("Problem adding authentication to client factory.", ue);
			}
		}
		
		httpClient = factory.createClient();
	}
	
	public WsClient(String url, String user, String password, WsResponseHandler wrh) throws WsException {
		this(new WsClientParams(url, user, password, wrh));
	}
	
	public WsClient(String url, String user, String password) throws WsException {
		this(new WsClientParams(url, user, password, null));
	}
	
	public WsClient(String url) throws WsException { 
		this(new WsClientParams(url, null, null, null));
	}
	
	public WsClient(ManagedSolrServer solrServer, String path, WsResponseHandler wrh) throws WsException {
		this(new WsClientParams(solrServer, path,wrh));
	}
	
	public WsClient(ManagedSolrServer solrServer, String path) throws WsException {
		this(new WsClientParams(solrServer, path, null));
	}
	
	/**
	 * The identity is looked up as a host in the server registry through WsClientParams.
	 * Construction fails with WsException unless exactly one server matches.
	 */
	public WsClient(String identity, String path, WsResponseHandler wrh) throws WsException {
		this(new WsClientParams(identity, path, wrh));
	}
	
	public WsClient(String identity, String path) throws WsException {
		this(new WsClientParams(identity, path, null));
	}
	
	/**
	 * An IOException while closing is swallowed, so close() never reports failure.
	 */
	public void close() {
		try {
			this.httpClient.close();
		} catch (IOException ioe) {}
	}
	
	@SneakyThrows
	public String request(WsParams params) {
		HttpPost post = new HttpPost(url);
		
		try {
			post.setEntity(new UrlEncodedFormEntity(params.asNvPairs()));
			return this.httpClient.execute(post,this.responseHandler);
		} catch (HttpResponseException hre) {
			// Status 401 gets its own exception type so callers can react to bad credentials
			// separately from other error statuses.
			if (hre.getStatusCode() == 401) throw new WsUnauthorizedException(hre);
			else								  throw new WsException("Problem with request.", hre);
		} catch (Exception e) {
			// Any other failure is wrapped the same way, such as building the entity, a connection
			// error or I/O while reading the body.
			throw new WsException("Problem issuing request.", e);
		}
	}
	
	/**
	 * Arguments alternate name and value; for example, request("q","x","rows","10") posts
	 * q=x&rows=10.
	 */
	public String request(String... args) {
		return request(new WsParams(args));
	}
	
	public ManagedSolrServer getSolrServer() {
		return this.solrServer;
	}
}
