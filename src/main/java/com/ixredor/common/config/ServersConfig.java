/*
 * Saves the collection of managed servers to servers.xml in the metrics directory, using the same
 * backup-then-replace steps as the proxy config. An existing file is first copied to a timestamped
 * backup. An empty collection then deletes the file, while a non-empty one is written by
 * ConfigWriter to a temp file that replaces the original. Afterwards the backups are pruned so
 * that only the last five in name order remain.
 */
package com.ixredor.common.config;

import com.ixredor.common.solr.ManagedSolrServer;
import com.ixredor.common.fileutils.FileUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides saving of the servers.xml file. Saving keeps backups of the previous file.
 *
 */
public class ServersConfig {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger(ServersConfig.class);
    private static final String SERVERS_FILE_NAME = "servers.xml";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static ServersConfig instance = null;
    private File file;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private ServersConfig() throws ConfigException {
        // Resolving MetricsDir here creates ~/.metrics if needed, and its failure propagates out
        // of getInstance().
        this(new File(MetricsDir.getInstance().getDir(), SERVERS_FILE_NAME));
    }

    /**
     * Private, so getInstance(), which always passes the default path, is the only way to reach
     * this constructor.
     */
    private ServersConfig(File file) {
        this.file = file;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static ServersConfig getInstance() throws ConfigException {
        if (instance == null) {
            instance = new ServersConfig();
        }

        return instance;
    }

    /**
     * Gets the file.
     */
    private File getFile() {
        return file;
    }

    /**
     * Save. An empty collection deletes the file.
     */
    public final void save(Collection<ManagedSolrServer> coll) {
        try {
            if (file.exists()) {
                try {
                    // The copy happens before any change, so an empty collection, which deletes
                    // the file, still leaves a backup of the old content.
                    FileUtils.copyFile(file, FileUtilities.nextTimestampedFile(file));
                } catch (IOException e) {
                    throw new ConfigException("Problem backing up servers.xml.", e);
                }
            }

            // A null collection throws a NullPointerException here, and the outer catch rethrows
            // it unchanged.
            if (coll.size() == 0) {
                file.delete();
            } else {
                // Write to temp file first.
                File temp = null;
                try {
                    temp = File.createTempFile(SERVERS_FILE_NAME, "new");
                    temp.deleteOnExit();
                    // ConfigWriter adds each server as a ServerEntry and saves through ConfigFile.
                    // Its config2 ConfigException is converted in the catch below.
                    new ConfigWriter(temp, coll).write();
                } catch (IOException e) {
                    throw new ConfigException("Problem creating temp file for: " + SERVERS_FILE_NAME, e);
                } catch (com.ixredor.common.config2.ConfigException e) {
                    // temp is set by this point because the writer runs only after createTempFile
                    // has returned.
                    throw new ConfigException("Problem writing servers config to: " + temp.getAbsolutePath(), e);
                }

                // Delete the old file, then move the temp into place.
                if (file.exists() && !file.delete()) {
                    // moveFile refuses an existing destination, so the old file has to be removed
                    // before the temp file is moved in.
                    throw new ConfigException("Problem deleting: " + file.getAbsolutePath());
                }

                try {
                    FileUtils.moveFile(temp, file);
                } catch (IOException e) {
                    throw new ConfigException("Problem moving temp file into place at: " + file.getAbsolutePath(), e);
                }
            }

            // Get rid of old backups
            File[] oldFiles = MetricsDir.getInstance().getDir().listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            if (name.startsWith(SERVERS_FILE_NAME) && !name.equals(SERVERS_FILE_NAME)) {
                                return true;
                            }

                            return false;
                        }
                    });
            Arrays.sort(oldFiles);
            // Keeps the last five names in sorted order. For example, with 7 backups, indexes 0
            // and 1 are deleted.
            for (int ix = 0; ix < (oldFiles.length - 5); ix++) {
                log.info("Deleting old backup: " + oldFiles[ix].getAbsolutePath());
                oldFiles[ix].delete();
            }
        } catch (Throwable t) {
            // Rethrows any failure unchanged, checked ones included, even though save() declares
            // no exceptions.
            throw sneakyThrow(t);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
