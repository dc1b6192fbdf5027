package com.ixredor.branding;

import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.Platform;

/**
 * The branding of the running product, as the Eclipse platform names it.
 */
public class Branding {

    /**
     * Gets the app name: the name of the running Eclipse product, or null when no product runs.
     */
    public String getAppName() {
        IProduct product = Platform.getProduct();
        return product == null ? null : product.getName();
    }
}
