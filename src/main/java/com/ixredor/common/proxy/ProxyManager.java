/*
 * Holds the process-wide proxy configuration and pushes it into two targets: the JVM system
 * properties with the default Authenticator, and the Eclipse proxy service when running inside
 * OSGi. setConfig saves the config through ProxyServerConfig, loadConfig reads it from a file, and
 * both then call applyProxy. applyProxy applies or clears both targets depending on whether the
 * config is enabled, then passes the config, possibly null, to ServerRegistry. The proxy service
 * tracker is created on first use and kept open for later calls.
 */
package com.ixredor.common.proxy;

import com.ixredor.common.config.ConfigException;
import com.ixredor.common.config.ProxyServerConfig;
import com.ixredor.common.endpoint.DomainCredentials;
import com.ixredor.common.solr.ServerRegistry;

import java.io.File;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.Properties;

import lombok.SneakyThrows;

import org.eclipse.core.internal.net.ProxyData;
import org.eclipse.core.net.proxy.IProxyData;
import org.eclipse.core.net.proxy.IProxyService;
import org.eclipse.core.runtime.CoreException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.util.tracker.ServiceTracker;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProxyManager {
	private static final Logger log = LoggerFactory.getLogger(ProxyManager.class);
	/**
	 * These are standard JDK networking property names, and the same host, port and domain values
	 * are written under both the http and https keys.
	 */
	private static String httpHostKey = "http.proxyHost";
	private static String httpPortKey = "http.proxyPort";
	private static String httpNtlmDomainKey = "http.auth.ntlm.domain";
	private static String httpsHostKey = "https.proxyHost";
	private static String httpsPortKey = "https.proxyPort";
	private static String httpsNtlmDomainKey = "https.auth.ntlm.domain";
	private static ProxyManager instance = null;
	
	private ProxyConfig2 config = null;
	
	private ServiceTracker proxyServiceTracker = null;
	
	private ProxyManager() {}
	
	public static ProxyManager getInstance() {
		log.debug("Getting instance.");
		if (instance == null) {
			log.debug("Instantiating instance.");
			instance = new ProxyManager();
			log.debug("Done instantiating instance.");
		}
		log.debug("Done getting instance.");
		return instance;
	}
	
	public final void setConfig(ProxyConfig2 config) throws ConfigException {
		// The field is replaced before saving, so a ConfigException from save leaves the new
		// config held but skips applyProxy.
		this.config = config;
		ProxyServerConfig.getInstance().save(config);
		applyProxy();
	}
	
	public final void loadConfig(File file) throws ConfigException {
		config = ProxyServerConfig.getInstance().loadFile(file);
		applyProxy();
	}
	
	public final ProxyConfig2 getConfig() {
		return config;
	}
	
	private void applyProxy() {
		// A null config counts as disabled, so both targets are cleared.
		if (config != null && config.isEnabled()) {
			applySystemProxy();
			applyEclipseProxy();
		} else {
			clearSystemProxy();
			clearEclipseProxy();
		}
		log.debug("Setting proxy settings for solr servers.");
		// This runs in both branches, so servers are also notified when the proxy is turned off,
		// with a null argument when no config is held.
		ServerRegistry.getInstance().onEvent(config);
	}
	
	private void applySystemProxy() {
		log.debug("Setting system proxy settings.");
		Properties props = System.getProperties();
		
		props.setProperty(httpHostKey, config.getHost());
		props.setProperty(httpPortKey, config.getPort());
		props.setProperty(httpsHostKey, config.getHost());
		props.setProperty(httpsPortKey, config.getPort());

		// With login, a domain in the credentials goes into the NTLM domain properties; without
		// one those properties are removed, so a domain from an earlier config does not linger.
		if (config.isRequiresLogin()) {
			final DomainCredentials credentials = config.getCredentials();
			
			if (credentials.hasDomain()) {
				props.setProperty(httpNtlmDomainKey, credentials.getDomain());
				props.setProperty(httpsNtlmDomainKey, credentials.getDomain());
			} else {
				props.remove(httpNtlmDomainKey);
				props.remove(httpsNtlmDomainKey);
			}
			// The anonymous Authenticator captures this credentials object and keeps answering
			// with its values until applyProxy runs again and replaces or clears the default.
			Authenticator.setDefault(
					new Authenticator() {
						protected final PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(
									credentials.getUsername(), credentials.getPassword().toCharArray());
						}
					}
					);
		} else {
			props.remove(httpNtlmDomainKey);
			props.remove(httpsNtlmDomainKey);
			Authenticator.setDefault(null);
		}
		System.setProperties(props);
	}
	
	private static void clearSystemProxy() {
		log.debug("Clearing system proxy settings.");
		Properties props = System.getProperties();
		
		props.remove(httpHostKey);
		props.remove(httpPortKey);
		props.remove(httpNtlmDomainKey);
		props.remove(httpsHostKey);
		props.remove(httpsPortKey);
		props.remove(httpsNtlmDomainKey);
		System.setProperties(props);
		Authenticator.setDefault(null);
	}
	
	@SneakyThrows
	private void applyEclipseProxy() {
		log.debug("Setting eclipse proxy settings.");
		
		IProxyService proxyService = getProxyService();
		
		if (proxyService == null) {
			log.debug("Couldn't get eclipse proxy service. Likely not in an eclipse environment.");
		} else {
			// With system proxies turned off, the service uses the manual HTTP and HTTPS entries
			// set below rather than the operating system's settings.
			proxyService.setSystemProxiesEnabled(false);
			IProxyData[] proxies = new IProxyData[2];
			
			proxies[0] = createProxyData(IProxyData.HTTP_PROXY_TYPE, false);
			proxies[1] = createProxyData(IProxyData.HTTPS_PROXY_TYPE, false);
			try {
				proxyService.setProxyData(proxies);
			} catch (CoreException e) {
				// The CoreException is replaced by a ConfigException, and @SneakyThrows lets this
				// checked exception leave a method that does not declare it.
				throw new ConfigException("Problem configuring proxy settings for software update.");
			}
		}
	}
	
	private IProxyService getProxyService() {
		// Outside an OSGi framework no bundle is found and null is returned, which callers treat
		// as not running in Eclipse.
		Bundle bundle = FrameworkUtil.getBundle(this.getClass());
		
		if (bundle != null) {
			BundleContext bundleContext = bundle.getBundleContext();
			// The tracker is built and opened only once and then reused, and getService can still
			// return null when no IProxyService is registered.
			if (proxyServiceTracker == null) {
				proxyServiceTracker = new ServiceTracker(
						bundleContext, IProxyService.class.getName(), null);
				
				proxyServiceTracker.open();
			}
			return (IProxyService) proxyServiceTracker.getService();
		} else {
			log.debug("Unable to identify bundle for class. Likely not in an eclipse environment.");
			return null;
		}
	}
	
	private IProxyData createProxyData(String type, boolean clear) {
		IProxyData proxyData;
		
		// With clear=false the entry gets the config's host, parsed port and login flag; with
		// clear=true it carries only the type.
		if (!clear) {
			proxyData = new ProxyData(
					type, config.getHost(), config.getPortNumber(), config.isRequiresLogin(), null);
		} else proxyData = new ProxyData(type);
		// The null check covers the clear path, which can run with no config held; whenever a
		// config requiring login is held, its username and password are attached.
		if (config != null && config.isRequiresLogin()) {
			proxyData.setUserid(config.getCredentials().getUsername());
			proxyData.setPassword(config.getCredentials().getPassword());
		}
		return proxyData;
	}
	
	@SneakyThrows
	private void clearEclipseProxy() {
		log.debug("Setting eclipse proxy settings.");
		
		IProxyService proxyService = getProxyService();
		
		if (proxyService == null) {
			log.debug("Couldn't get eclipse proxy service. Likely not in an eclipse environment.");
			return;
		}
		// As in applyEclipseProxy, manual entries are used, but these two type-only entries
		// replace any host and port set earlier.
		proxyService.setSystemProxiesEnabled(false);
		IProxyData[] proxies = new IProxyData[2];
			
		proxies[0] = createProxyData(IProxyData.HTTP_PROXY_TYPE, true);
		proxies[1] = createProxyData(IProxyData.HTTPS_PROXY_TYPE, true);
		try {
			proxyService.setProxyData(proxies);
		} catch (CoreException e) {
			throw new ConfigException("Problem configuring proxy settings for software update.");
		}
	}
}
