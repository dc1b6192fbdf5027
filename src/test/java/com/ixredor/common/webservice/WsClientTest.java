/*
 * Tests WsClient against a local web site whose /ws path accepts only form POSTs with Basic
 * credentials svc:pw. The handler answers 401 with a Basic challenge for other credentials and 400
 * for any other method or content type. Otherwise it answers 200 with the received body after
 * "got".
 */
package com.ixredor.common.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ixredor.common.web.LoopbackWebSite;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.Test;

class WsClientTest {

	/**
	 * The exact Authorization header the handler compares against.
	 */
	static final String AUTH = "Basic " + Base64.getEncoder().encodeToString("svc:pw".getBytes(StandardCharsets.UTF_8));

	static LoopbackWebSite site() throws Exception {
		return new LoopbackWebSite().handle("/ws", exchange -> {
			if (!AUTH.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				LoopbackWebSite.send(exchange, 401, Map.of("WWW-Authenticate", "Basic realm=\"ws\""), "who are you");
			} else if (!exchange.getRequestMethod().equals("POST")
					|| !exchange.getRequestHeaders().getFirst("Content-Type").startsWith("application/x-www-form-urlencoded")) {
				LoopbackWebSite.send(exchange, 400, Map.of(), "form posts only");
			} else {
				LoopbackWebSite.send(exchange, 200, Map.of(), "got " + LoopbackWebSite.body(exchange));
			}
		});
	}

	@Test
	void postsTheFormAndReturnsTheBody() throws Exception {
		try (LoopbackWebSite site = site()) {
			WsClient client = new WsClient(site.url("/ws"), "svc", "pw");
			try {
				// The arguments are sent as name and value pairs joined by &, with the space in "a
				// b" encoded as +.
				assertEquals("got action=ping&name=a+b", client.request("action", "ping", "name", "a b"));
			} finally {
				client.close();
			}
		}
	}

	@Test
	void unauthorizedAndOtherFailuresAreToldApart() throws Exception {
		try (LoopbackWebSite site = site()) {
			WsClient wrong = new WsClient(site.url("/ws"), "svc", "nope");
			// No context serves /nothing, so the JDK server answers 404.
			WsClient elsewhere = new WsClient(site.url("/nothing"), "svc", "pw");
			try {
				assertThrows(WsUnauthorizedException.class, () -> wrong.request("action", "ping"));
				WsException e = assertThrows(WsException.class, () -> elsewhere.request("action", "ping"));
				// The exact class is checked, so a failure other than a refused login must not be
				// reported as WsUnauthorizedException or any other subtype.
				assertEquals(WsException.class, e.getClass());
			} finally {
				wrong.close();
				elsewhere.close();
			}
		}
	}
}
