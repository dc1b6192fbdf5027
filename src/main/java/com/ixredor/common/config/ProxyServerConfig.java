/*
 * Reads and writes proxy-server.xml in the metrics directory. loadFile() parses a file with a SAX
 * handler that collects the settings and an enabled flag; it stores the flag on this shared
 * instance and wraps the settings in a ProxyConfig2. save() first copies any existing file to a
 * timestamped backup. It then either deletes the file when the proxy is null, or writes the new
 * content to a temp file and moves that over the old one. Finally it prunes the backups down to
 * the last five in name order.
 */
package com.ixredor.common.config;

import com.ixredor.common.proxy.ProxyConfig2;
import com.ixredor.common.proxy.ProxyConfigHandler;
import com.ixredor.common.fileutils.FileUtilities;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides saving & loading of the proxy-server.xml file. Saving keeps backups of the previous file.
 *
 */
public class ProxyServerConfig {

    //~ Static fields/initializers -------------------------------------------------------------------------------------

    private static final Logger log = LoggerFactory.getLogger(ProxyServerConfig.class);
    /**
     * This name is also the prefix used to recognise backups when pruning: any other file in the
     * metrics directory whose name starts with it counts as a backup.
     */
    private static final String PROXY_FILE_NAME = "proxy-server.xml";

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private static ProxyServerConfig instance = null;
    private File file;
    /**
     * Set only by loadFile(), from the parsed handler, and false until a file has been loaded.
     */
    private boolean enabled = false;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    private ProxyServerConfig() throws ConfigException {
        // Resolving MetricsDir here creates ~/.metrics if needed, and a failure there propagates
        // out of getInstance().
        this.file = new File(MetricsDir.getInstance().getDir(), PROXY_FILE_NAME);
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    /**
     * Gets the instance.
     */
    public static ProxyServerConfig getInstance() throws ConfigException {
        if (instance == null) {
            instance = new ProxyServerConfig();
        }

        return instance;
    }

    /**
     * Sets the file.
     */
    private void setFile(File file) {
        this.file = file;
    }

    /**
     * Gets the file.
     */
    private File getFile() {
        return file;
    }

    /**
     * Checks if enabled.
     *
     * @return  Boolean.
     */
    private boolean isEnabled() {
        return enabled;
    }

    /**
     * Load file.
     */
    public final ProxyConfig2 loadFile(File configFile) throws ConfigException {
        ProxyConfigHandler cfgHandler = new ProxyConfigHandler();

        // Parse the config file
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Turning off both features stops the parser from resolving external entities declared
            // in the file, so only the file's own content is read.
            spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser parser = spf.newSAXParser();
            // The handler gathers state while parsing, and that state is read only after parse()
            // returns without error.
            parser.parse(configFile, cfgHandler);
        } catch (Exception e) {
            // Any failure, a missing file or malformed XML included, becomes a ConfigException
            // that carries only the message text. In that case enabled keeps its previous value.
            throw new ConfigException("Problem parsing cfg file: " + configFile.getAbsolutePath() + "; " +
                e.getMessage());
        }

        // Updates the shared instance's flag, so loading any file, not only the default one,
        // changes the recorded enabled state.
        this.enabled = cfgHandler.isEnabled();
        ProxyConfig2 proxy = new ProxyConfig2(cfgHandler.getSettings());

        return proxy;
    }

    /**
     * Load default.
     */
    private ProxyConfig2 loadDefault() throws ConfigException {
        return this.loadFile(this.file);
    }

    /**
     * Save. A null proxy deletes the file.
     */
    public final void save(ProxyConfig2 proxy) {
        try {
            // The backup is taken before any change, so even a null proxy, which deletes the file,
            // leaves a copy of the old content.
            if (this.file.exists()) {
                try {
                    FileUtils.copyFile(file, FileUtilities.nextTimestampedFile(file));
                } catch (IOException e) {
                    throw new ConfigException("Problem backing up proxy-server.xml.", e);
                }
            }

            if (proxy == null) {
                // A null proxy removes the live file, and backup pruning still runs afterwards.
                this.file.delete();
            } else {
                // Write to temp file first.
                File temp = null;
                try {
                    // Creates the temp file in the system temp directory, using the file name as
                    // prefix and "new" as suffix. deleteOnExit removes it at JVM exit if it was
                    // never moved into place.
                    temp = File.createTempFile(PROXY_FILE_NAME, "new");
                    temp.deleteOnExit();
                    writeConfig(temp, proxy);
                } catch (IOException e) {
                    throw new ConfigException("Problem creating temp file for: " + PROXY_FILE_NAME, e);
                } catch (com.ixredor.common.config2.ConfigException e) {
                    // temp is non-null at this point because writeConfig runs only after
                    // createTempFile has succeeded.
                    throw new ConfigException("Problem writing proxy server config to: " + temp.getAbsolutePath(), e);
                }

                // Delete the old file, then move the temp into place.
                if (file.exists() && !file.delete()) {
                    // The old file has to be gone first, because Commons IO moveFile fails when
                    // the destination already exists.
                    throw new ConfigException("Problem deleting: " + file.getAbsolutePath());
                }

                try {
                    // If the move fails, the old file is already deleted, so the previous content
                    // survives only in the backup copy.
                    FileUtils.moveFile(temp, file);
                } catch (IOException e) {
                    throw new ConfigException("Problem moving temp file into place at: " + file.getAbsolutePath(), e);
                }
            }

            // Get rid of old backups
            File[] oldFiles = MetricsDir.getInstance().getDir().listFiles(new FilenameFilter() {
                        public boolean accept(File dir, String name) {
                            // Matches backups by prefix and leaves out the live file itself.
                            if (name.startsWith(PROXY_FILE_NAME) && !name.equals(PROXY_FILE_NAME)) {
                                return true;
                            }

                            return false;
                        }
                    });
            // Sorting Files compares their path names, so the pruning loop removes those that come
            // first in name order.
            Arrays.sort(oldFiles);
            // Deletes all but the last five entries. For example, with 8 backups, indexes 0 to 2
            // are removed. With five or fewer, the bound is zero or negative and nothing is
            // deleted.
            for (int ix = 0; ix < (oldFiles.length - 5); ix++) {
                log.info("Deleting old backup: " + oldFiles[ix].getAbsolutePath());
                oldFiles[ix].delete();
            }
        } catch (Throwable t) {
            // Every failure, checked ConfigException included, leaves save() unwrapped even though
            // save() declares no exceptions.
            throw sneakyThrow(t);
        }
    }

    /**
     * Write config.
     */
    private static void writeConfig(File to, ProxyConfig2 proxy) throws com.ixredor.common.config2.ConfigException {
        FileOutputStream fos = null;
        try {
            try {
                fos = new FileOutputStream(to);
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                // Writes an XML declaration, the opening PROXY_SERVERS tag, a tab, the proxy's own
                // serialisation and then the closing tag. The UTF-8 stream encoding matches the
                // declaration.
                writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                writer.newLine();
                writer.write(ProxyConfigHandler.ProxyXmlTags.PROXY_SERVERS.getOpenTag());
                writer.newLine();
                writer.write("\t");
                proxy.write(writer);
                writer.newLine();
                writer.write(ProxyConfigHandler.ProxyXmlTags.PROXY_SERVERS.getCloseTag());
                // The finally block closes only fos, not the BufferedWriter, so without this flush
                // any buffered text would never reach the file.
                writer.flush();
            } catch (Exception e) {
                // Any failure, IOException included, is rethrown as the config2 ConfigException,
                // which save() then converts to this package's ConfigException.
                throw new com.ixredor.common.config2.ConfigException("Problem writing to: " + to.getAbsolutePath(), e);
            }
        } finally {
            if (fos != null) {
                try {
                    // A close error is ignored because the content was already flushed.
                    fos.close();
                } catch (IOException e) {
                    // Nothing
                }
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure, so the original throwable is thrown unchanged.
        // The RuntimeException return type lets callers write "throw sneakyThrow(t)", but the
        // method never actually returns.
        throw (T) thrown;
    }
}
