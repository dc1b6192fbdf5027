/*
 * Runs a loopback HTTP server in front of the test Solr for the login tests. handle routes on the
 * raw path: /sso-login checks a posted form and sets the session cookie, /sso/ needs that cookie,
 * /basic/ needs a matching Basic header, and any other path gets 404. Accepted requests go through
 * forward, which replays the method, content type and body to Solr and returns its status and
 * body. Every response leaves through send, which closes the exchange. The loginPages and refusals
 * counters let tests see how often a login was demanded.
 */
package com.ixredor.common.auth;

import com.ixredor.common.sets.Item;
import com.ixredor.common.sets.MetricsSet;
import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.solr.SolrTestHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.solr.common.params.ModifiableSolrParams;

/**
 * A login gateway in front of the test Solr, on a loopback port. Under /sso a request without the
 * session cookie gets an HTML login form (status 200); posting the right user and password to
 * /sso-login sets the cookie and redirects to the page asked for. Under /basic a request without
 * the right basic credentials gets 401. Accepted requests are passed to Solr with the prefix
 * dropped.
 */
public final class LoginGateway implements AutoCloseable {
	/**
	 * The whole name=value pair is both set and searched for as a substring of the joined Cookie
	 * headers, so any cookie list that contains it passes.
	 */
	private static final String COOKIE = "gateway-session=ok";

	private final HttpServer server;
	private final String solrBase;
	private final String user;
	private final String password;
	/**
	 * These are atomic because the server's own dispatch thread increments them while the test
	 * thread reads them.
	 */
	public final AtomicInteger loginPages = new AtomicInteger();
	public final AtomicInteger refusals = new AtomicInteger();

	/**
	 * @param solrBase Solr's base URL, e.g. http://127.0.0.1:8983/solr
	 */
	public LoginGateway(String solrBase, String user, String password) throws IOException {
		this.solrBase = solrBase;
		this.user = user;
		this.password = password;
		// Port 0 lets the system pick a free port, which url reads back later, and a backlog of 0
		// takes the system default. The single context on / sends every path to handle.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * @return the URL under which the gateway serves a Solr core, e.g. http://127.0.0.1:P/sso/solr/items
	 */
	public String url(String prefix, String core) {
		// The scheme and host are cut from solrBase and its path is kept, so a base whose path is
		// /solr, with prefix basic and core items, gives /basic/solr/items on the gateway's port.
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + prefix
				+ solrBase.replaceFirst("^https?://[^/]+", "") + "/" + core;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getRawPath();
		String query = ex.getRequestURI().getRawQuery();
		if (path.equals("/sso-login")) {
			Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// Wrong or missing fields show the form again with the same target, not an error
			// status.
			if (user.equals(form.get("username")) && password.equals(form.get("password"))) {
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "; Path=/");
				// The target is the page first asked for, carried through the hidden field, so the
				// client comes back to it holding the cookie.
				ex.getResponseHeaders().add("Location", form.get("target"));
				send(ex, 302, "text/plain", new byte[0]);
			} else {
				loginPage(ex, form.get("target"));
			}
		} else if (path.startsWith("/sso/")) {
			List<String> cookies = ex.getRequestHeaders().get("Cookie");
			if (cookies != null && String.join(";", cookies).contains(COOKIE)) {
				forward(ex, path.substring("/sso".length()), query);
			} else {
				// The raw query is kept in the target, so the redirect after login repeats the
				// same request.
				loginPage(ex, path + (query == null ? "" : "?" + query));
			}
		} else if (path.startsWith("/basic/")) {
			// The expected header is rebuilt for every request, and only an exact string match
			// passes.
			String expected = "Basic " + Base64.getEncoder().encodeToString(
					(user + ":" + password).getBytes(StandardCharsets.UTF_8));
			if (expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				// The prefix is dropped so that Solr sees its own path, e.g.
				// /basic/solr/items/select becomes /solr/items/select.
				forward(ex, path.substring("/basic".length()), query);
			} else {
				refusals.incrementAndGet();
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"solr\"");
				send(ex, 401, "text/plain", "unauthorized".getBytes(StandardCharsets.UTF_8));
			}
		} else {
			send(ex, 404, "text/plain", new byte[0]);
		}
	}

	private void loginPage(HttpExchange ex, String target) throws IOException {
		loginPages.incrementAndGet();
		// The target is escaped for ampersand and double quote so that it stays intact as the
		// value of the hidden field.
		String html = "<html><head><title>Sign in</title></head><body><form method=\"post\" action=\"/sso-login\">"
				+ "<input type=\"hidden\" name=\"target\" value=\"" + target.replace("&", "&amp;").replace("\"", "&quot;") + "\"/>"
				+ "<input type=\"text\" name=\"username\"/><input type=\"password\" name=\"password\"/>"
				+ "<input type=\"submit\" value=\"Sign in\"/></form></body></html>";
		send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private void forward(HttpExchange ex, String path, String query) throws IOException {
		// Only the scheme, host and port are kept from solrBase, because the forwarded path
		// already starts with Solr's own path.
		String base = solrBase.replaceFirst("^(https?://[^/]+).*$", "$1");
		HttpURLConnection c = (HttpURLConnection) new URL(base + path + (query == null ? "" : "?" + query))
				.openConnection(Proxy.NO_PROXY);
		c.setRequestMethod(ex.getRequestMethod());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null) {
			c.setRequestProperty("Content-Type", type);
		}
		// The body is read for every method but is only written on when it is non-empty, because
		// setDoOutput makes HttpURLConnection send a body.
		byte[] body = ex.getRequestBody().readAllBytes();
		if (body.length > 0) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body);
			}
		}
		int status = c.getResponseCode();
		// HttpURLConnection throws from getInputStream on error statuses, so those bodies come
		// from getErrorStream, which can be null.
		InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
		byte[] answer = in == null ? new byte[0] : in.readAllBytes();
		send(ex, status, c.getContentType(), answer);
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			// Pairs without an equals sign, or with an empty name, are skipped; a repeated name
			// keeps its last value.
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		// A length of -1 tells HttpServer there is no body, whereas 0 would start a chunked one,
		// so empty bodies must be sent as -1.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	/**
	 * Empties the test Solr's main core and stores one item, name alpha, to be found through the
	 * gateway.
	 */
	public static void storeAlpha() throws Exception {
		ManagedSolrServer direct = new ManagedSolrServer(SolrTestHost.mainUrl());
		SolrTestHost.clear(direct);
		MetricsSet set = new MetricsSet();
		Item item = new Item();
		item.putString("name", "alpha");
		set.add(item);
		SolrTestHost.store(direct, set);
	}

	public static ModifiableSolrParams query(String q) {
		ModifiableSolrParams params = new ModifiableSolrParams();
		params.set("q", q);
		return params;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
