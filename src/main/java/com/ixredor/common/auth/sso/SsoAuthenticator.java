/*
 * Logs into a Solr server behind a single sign-on page by driving an HtmlUnit browser. It fetches
 * a Solr select query, then fills and submits each HTML login form returned until an XML Solr
 * response arrives. Finally it hands the browser's cookie manager to the server connection. A
 * rejected login, detected as too many pages, may be tolerated depending on the inherited
 * shouldFailOnBadCredentials and handleBadCredentials. The WebClient belongs to the instance, so
 * its cookie manager persists across logins.
 */
package com.ixredor.common.auth.sso;

import com.gargoylesoftware.htmlunit.BrowserVersion;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;
import com.gargoylesoftware.htmlunit.html.HtmlForm;
import com.gargoylesoftware.htmlunit.html.HtmlPage;
import com.gargoylesoftware.htmlunit.xml.XmlPage;
import com.ixredor.common.endpoint.AuthEntry;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.BaseSolrServer;
import com.ixredor.common.auth.Authenticator2;
import com.ixredor.common.solr.command.CommandException;

import java.util.List;

import lombok.SneakyThrows;

import org.apache.solr.common.SolrException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoAuthenticator extends Authenticator2 {
	private static final Logger LOG = LoggerFactory.getLogger(SsoAuthenticator.class);

	/** How many "response pages" we are willing to traverse before giving up. */
	private static int maxPages = 3;

	/**
	 * Its cookie manager is what the server connection reads from after a successful login,
	 * through CookieStoreAdapter.
	 */
	private WebClient webClient = new WebClient(BrowserVersion.INTERNET_EXPLORER_11);

	/**
	 * Is the given solr exception most likely due to non-xml data in the response... think html response.
	 */
	public static boolean isHtmlResponseError(SolrException e) {
		// Only UNKNOWN-coded exceptions are examined. The message must mention "expected", then
		// application/octet-stream, then text/html, in that order, and it may span lines.
		switch(SolrException.ErrorCode.getErrorCode(e.code())) {
		case UNKNOWN:
			LOG.debug("Unknown SolrException message: " + e.getMessage());
			if (e.getMessage().matches("(?is).*expected.*application/octet-stream.*text/html.*")) { return true; };
		}
		return false;
	}

	public SsoAuthenticator(BaseSolrServer solrServer, AuthEntry authInfo) {
		super(solrServer, authInfo);
	}

	@Override
	protected final void authenticate(BaseSolrServer solrServer) {
		// Uses the credentials stored on the server, which may be null; that only fails if a form
		// has empty fields to fill.
		authenticate(solrServer, solrServer.getCredentials());
	}

	@Override
	@SneakyThrows
	protected final void authenticate(BaseSolrServer solrServer, DomainCredentials creds) {
		try {
			LOG.info("Attempting SSO authentication.");
			submitLogin(solrServer, creds);
			LOG.info("SSO authentication complete.");
		} catch (AuthException e) {
			// a page loop means the provided creds were rejected; that failure may be recoverable
			boolean failed = true;
			if (e instanceof SsoLoopException) {
				LOG.info("SSO authentication failed with the provided creds.");
				// The loop failure is excused when bad credentials should not fail, or when
				// handleBadCredentials recovers. Any other AuthException always becomes a
				// CommandException.
				failed = shouldFailOnBadCredentials() && !handleBadCredentials();
			};
			if (failed) throw new CommandException("Problem with SSO authentication.", e);
		};
	}

	@SneakyThrows
	private void submitLogin(BaseSolrServer solrServer, DomainCredentials creds) throws AuthException {
		String initialUrl = buildSelectUrl(solrServer);
		try {
			Page page;
			try {
				page = webClient.getPage(initialUrl);
			} catch (Exception e) { throw new AuthException("Problem fetching page: " + initialUrl, e); };
			if (page == null) { throw new AuthException("Page not fetched: " + initialUrl); };

			// keep submitting login forms until solr's xml response comes back
			int pageCount = 0;
			// With maxPages 3, at most two forms are submitted. Initial page non-XML gives count 1
			// and a submit, the next gives count 2 and a submit, and a third non-XML page reaches
			// 3 and throws SsoLoopException. An XML response ends the loop immediately.
			while (!isXmlResponse(page) && pageCount < maxPages) {
				if (!(page instanceof HtmlPage)) { throw new AuthException("Unexpected page fetched: " + page.toString()); };
				HtmlPage htmlPage = (HtmlPage) page;

				pageCount++;
				if (pageCount == maxPages) {
					LOG.debug("Too many pages have been fetched during SSO authentication.  Here's the most recently returned page:\n\n" + htmlPage.asXml());
					throw new SsoLoopException();
				};

				page = submitForm(htmlPage, creds);
			};
		} finally {
			// Windows are closed even on failure; the cookie manager and its cookies remain.
			webClient.closeAllWindows();
		};
		// Only reached on success, so the connection gets the SSO session cookies only after the
		// XML response arrived.
		solrServer.getConnection().setCookieStore(new CookieStoreAdapter(webClient.getCookieManager()));
	}

	@SneakyThrows
	private static Page submitForm(HtmlPage pageWithForm, DomainCredentials creds) {
		LOG.info("Examining HTML page for form to submit.");
		List<HtmlForm> forms = pageWithForm.getForms();
		if (forms.size() == 0) { throw new AuthException("Page has no form. Not sure how to proceed."); };
		if (forms.size() > 1) { throw new AuthException("Too many forms found on page. Don't know which to process."); };
		FormHandler handler = new FormHandler(forms.get(0));
		if (handler.hasMissingCredentials()) {
			if (creds == null) { throw new AuthException("Credentials are required but are missing."); };
			handler.setUser(creds.getUsername());
			handler.setPassword(creds.getPassword());
		};
		LOG.info("Submitting form.");
		return handler.submit();
	}

	/* solr query fetched to reach the SSO login pages and, once logged in, the xml response. */
	private static final String hardcodedUrl = "/select?q=*:*&rows=1&wt=xml";

	private static String buildSelectUrl(BaseSolrServer solrServer) {
		return solrServer.getLabel(true) + hardcodedUrl;
	}

	private static boolean isXmlResponse(Page page) {
		// Only an XmlPage whose text ends with a literal <response>…</response> element, apart
		// from trailing whitespace, counts as success. Any other page is treated as another SSO
		// step.
		return ((page instanceof XmlPage) &&
				((XmlPage)page).asXml().matches("(?ism).*<response>.*</response>\\s*"));
	}

}
