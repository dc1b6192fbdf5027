package com.ixredor.tr.elektron;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/** 
 * Holds the bundle context while the bundle
 * is started.
 */
public class Activator implements BundleActivator {
	/**
	 * Static, so all instances share it. It is null before start and after stop.
	 */
	private static BundleContext context;

	private static BundleContext getContext() { return context; }

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) { Activator.context = context; }

	/*
	 * (non-Javadoc)
	 * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) { Activator.context = null; }
}
