/*
 * Reads the response body as a String and returns it for statuses below 300. Any status of 300 or
 * more, redirects included, is thrown as HttpResponseException so WsClient can map it.
 */
package com.ixredor.common.webservice;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.util.EntityUtils;

public class WsResponseHandler extends BasicResponseHandler {
	@Override
	public String handleResponse(HttpResponse response) throws HttpResponseException, IOException {
	    StatusLine statusLine = response.getStatusLine();
	    HttpEntity entity = response.getEntity();
	    // The body is read before the status is checked so it can go into the error message. A
	    // response without an entity yields null.
	    String entityString = entity == null ? null : EntityUtils.toString(entity);
	    
	    int statusCode = statusLine.getStatusCode();
	    if (statusCode >= 300) {
	    	// For example, a 404 with reason "Not Found" and body "missing" produces the message
	    	// "Not Found\nReason:\nmissing".
	    	StringBuilder sb = new StringBuilder();
	    	sb.append(statusLine.getReasonPhrase());
	    	if (entityString != null) {
		    	sb.append("\nReason:\n");
		    	sb.append(entityString);
	    	}
	        EntityUtils.consume(entity);
	        throw new HttpResponseException(statusCode,sb.toString());
	    }
	    return entityString;
	}
}
