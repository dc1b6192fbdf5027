/*
 * Builds the .metrics directory under the user's home the first time getInstance() is called, and
 * creates it on disk if it is absent. Later calls return the same instance, and the script-author,
 * plugins, proxy and servers holders all resolve their paths from it.
 */
package com.ixredor.common.config;

import java.io.File;

/**
 * Holder for the root metrics dir, ie: ~/.metrics/.
 *
 */
public final class MetricsDir {

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static MetricsDir instance = null;
    private File dir;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private MetricsDir() throws ConfigException {
        dir = new File(System.getProperty("user.home") + File.separator + ".metrics");
        // mkdirs() returns false when it created nothing, so exists() is checked first so that an
        // existing directory is not treated as a failure.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new ConfigException("Unable to create metrics dir: " + dir.getAbsolutePath());
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static MetricsDir getInstance() throws ConfigException {
        if (instance == null) {
            // If the constructor throws, instance stays null, so the next call tries the creation
            // again.
            instance = new MetricsDir();
        }

        return instance;
    }

    /**
     * Gets the dir.
     */
    public final File getDir() {
        return dir;
    }
}
