/*
 * Holds the plugins directory, which sits in script-author, which sits in .metrics. The first
 * getInstance() call resolves that chain and creates any level that is missing. Later calls return
 * the cached instance.
 */
package com.ixredor.common.config;

import java.io.File;

/**
 * Singleton holder for the plugins directory (under script-author).
 *
 */
public final class PluginsDir {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final String PLUGINS_DIR_NAME = "plugins";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static PluginsDir instance = null;
    private File dir;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private PluginsDir() throws ConfigException {
        // Forces the script-author and metrics directories to exist first. A ConfigException from
        // either one propagates out and leaves instance unset.
        File scriptAuthorDir = ScriptAuthorDir.getInstance().getDir();
        dir = new File(scriptAuthorDir, PLUGINS_DIR_NAME);
        // A path that already exists is accepted as it is. Only a failed mkdirs() on a missing
        // path raises the exception.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new ConfigException("Unable to create plugins dir: " + dir.getAbsolutePath());
        }
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static PluginsDir getInstance() throws ConfigException {
        if (instance == null) {
            // A failed construction leaves instance null, so a later call retries the whole chain.
            instance = new PluginsDir();
        }

        return instance;
    }

    /**
     * Gets the dir.
     */
    public File getDir() {
        return dir;
    }
}
