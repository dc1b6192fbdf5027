/*
 * Holds the script-author directory inside .metrics. It is resolved and created on disk the first
 * time getInstance() runs, and later calls return the cached instance. PluginsDir builds its own
 * path on this one.
 */
package com.ixredor.common.config;

import java.io.File;

/**
 * Singleton holder for the script-author directory (under metrics).
 *
 */
public final class ScriptAuthorDir {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String SCRIPT_AUTHOR_DIR_NAME = "script-author";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static ScriptAuthorDir instance = null;
    private File dir;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private ScriptAuthorDir() throws ConfigException {
        // Getting the parent first makes sure ~/.metrics exists, or throws, before this
        // subdirectory is attempted.
        File metricsDir = MetricsDir.getInstance().getDir();
        dir = new File(metricsDir, SCRIPT_AUTHOR_DIR_NAME);
        // mkdirs() also creates missing parents. The exists() check keeps an existing directory
        // from counting as a failure, since mkdirs() returns false when it creates nothing.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new ConfigException("Unable to create script-author dir: " + dir.getAbsolutePath());
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static ScriptAuthorDir getInstance() throws ConfigException {
        if (instance == null) {
            // A constructor that throws leaves instance null, so a later call retries the
            // creation.
            instance = new ScriptAuthorDir();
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
