/*
 * Keeps the OSGi bundle context in a static field so any code can reach it through getContext().
 * The framework's start() sets it and stop() clears it.
 */
package com.ixredor.common;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Bundle activator; keeps the bundle context.
 */
public final class Activator implements BundleActivator {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static BundleContext context;

    //~ Methods --------------------------------------------------------------------------------------------------------

    public static BundleContext getContext() {
        // Returns null before start() has run and after stop() has run.
        return context;
    }

    /**
     * Start.
     */
    public final void start(BundleContext context) {
        // The parameter hides the static field, so the "this." prefix is what makes this line
        // write the field.
        this.context = context;
    }

    /**
     * Stop.
     */
    public final void stop(BundleContext context) {
        this.context = null;
    }
}
