package com.ixredor.common.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Initializes logging from log4j.properties files.
 */
public class LoggerInitializer {
    private static final String CONFIG_FILE = "log4j.properties";

    // slf4j logger
    private static final Logger LOG = LoggerFactory.getLogger(LoggerInitializer.class);
    
    /**
     * Looks up log4j.properties at the class path root through the given type. If it is absent and
     * defaultOnFailure is false, log4j is left as it was.
     */
    public static void init(Class<?> type, boolean defaultOnFailure) {
        // attempt to load log4j.properties right off class path
        InputStream is = type.getResourceAsStream("/" + CONFIG_FILE);

        if (is != null) {
            // The stream is closed only after configure has read it; a close failure is ignored
            // because the configuration has already been applied.
            PropertyConfigurator.configure(is);

            try {
                is.close();
            } catch (IOException e) {
                // ignore
            }
        } else {
            if (defaultOnFailure) {
                // Console defaults are set up before the error is logged, so the message has an
                // appender to go to.
                BasicConfigurator.configure();

                LOG.error("Problem finding " + CONFIG_FILE + " on classpath."
                        + " Using default configuration instead.");
            }
        }
    }

    /**
     * Attempt to initialize log4j configuration from log4j.properties at the root of the class
     * path, as seen by the given type. If no configuration file is found, log4j will be
     * initialized with default console logging.
     * 
     * @param type used to look up the configuration resource
     */
    public static void init(Class<?> type) {
        init(type, true);
    }

    /**
     * Attempt to initialize log4j configuration from the same class path. If no configuration file
     * is found, log4j will be initialized with default console logging.
     */
    public static void init() {
        init(LoggerInitializer.class, true);
    }

    /**
     * Attempts to retrieve log4j configuration from the given properties file. If the the file
     * cannot be found, log4j will be empty, unless defaultOnFailure == true, which sets log4j to
     * output to console instead.
     * 
     * @param propertiesFile properties file
     */
    public static void init(File propertiesFile, boolean defaultOnFailure) {
        // This stays null when the file is missing and defaults were used, so the configure step
        // below is skipped.
        InputStream is = null;

        try {
            is = new FileInputStream(propertiesFile);
        } catch (FileNotFoundException ex) {
            if (defaultOnFailure) {
                BasicConfigurator.configure();

                LOG.error("Problem finding " + propertiesFile.getAbsolutePath()
                        + ". Using default configuration instead.");
            } else {
                // FileNotFoundException is rethrown as is, although this method does not declare
                // it.
                throw sneakyThrow(ex);
            }
        }

        if (is != null) {
            PropertyConfigurator.configure(is);

            try {
                is.close();
            } catch (IOException e) {
                // do nothing
            }
        }
    }

    /**
     * Rethrows the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
