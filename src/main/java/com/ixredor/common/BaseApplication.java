package com.ixredor.common;

import org.eclipse.equinox.app.IApplication;

/**
 * Base app launcher - launch classes derive from this.
 */
public abstract class BaseApplication implements IApplication {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    public boolean relaunch = false;

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Set relaunch.
     */
    public final void setRelaunch(boolean relaunch) {
        this.relaunch = relaunch;
    }

    /**
     * Exit code for the given code; 1 means restart.
     */
    protected Integer exitCodeFor(int id) {
        // Only id 1 asks for a restart; every other value, zero and negatives included, maps to
        // EXIT_OK. relaunch chooses EXIT_RELAUNCH over EXIT_RESTART.
        Integer exit = IApplication.EXIT_OK;
        if (id == 1) {
            exit = relaunch ? IApplication.EXIT_RELAUNCH : IApplication.EXIT_RESTART;
        }

        return exit;
    }
}
