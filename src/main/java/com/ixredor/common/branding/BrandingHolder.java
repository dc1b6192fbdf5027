package com.ixredor.common.branding;

import com.ixredor.branding.Branding;

/**
 * Branding holder is a singleton used to access the branding properties. This is a convenience wrapper to make them
 * more easily accessible when needed.
 */
public final class BrandingHolder {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static BrandingHolder instance = null;
    private Branding branding;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private BrandingHolder() {
        // One Branding is built per holder and reused for every getAppName() call.
        this.branding = new Branding();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static BrandingHolder getInstance() {
        // Created on first call with no locking, so first use must come from one thread to get
        // exactly one instance.
        if (BrandingHolder.instance == null) {
            BrandingHolder.instance = new BrandingHolder();
        }

        return BrandingHolder.instance;
    }

    /**
     * Gets the app name.
     */
    public String getAppName() {
        return branding.getAppName();
    }
}
