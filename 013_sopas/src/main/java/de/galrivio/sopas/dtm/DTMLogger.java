/*
 * Sets up java.util.logging at startup. If a properties file is named and exists, the
 * configuration is read from it; otherwise the JVM's default configuration is used. In the default
 * case every root handler is then raised to SEVERE, so those handlers drop lower-level records.
 * Read failures are logged as warnings or severe messages and never thrown to the caller.
 */
package de.galrivio.sopas.dtm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.hsqldb.lib.FrameworkLogger;

/**
 * Purpose of class:   initializes the logging framework
 */
public class DTMLogger {

    private static final Logger ROOTLOG = Logger.getLogger("");
    private static final Logger LOG = Logger.getLogger(DTMLogger.class.getName());

    public static void initLogger(String loggingConfigFile) {
        FrameworkLogger.isDefaultJdkConfig();
        // A null path and a path to a missing file both take the default branch.
        if (loggingConfigFile != null && new File(loggingConfigFile).exists()) {
            LOG.log(Level.FINE, "Loading logger configuration {0}", loggingConfigFile);
            try {
                FileInputStream l_inFile = new FileInputStream(loggingConfigFile);
                try {
                    LogManager.getLogManager().readConfiguration(l_inFile);
                } finally {
                    // Closes the stream even when readConfiguration throws.
                    l_inFile.close();
                }
            } catch (FileNotFoundException e) {
                LOG.log(Level.WARNING, "Logging configuration was not found.", e);
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error loading logging configuration.", e);
            } catch (SecurityException e) {
                LOG.log(Level.SEVERE, "Loading of logging configuration is not allowed.", e);
            }

        } else {
            LOG.log(Level.FINE, "No logger configuration specified, using default setting.");

            try {
                LogManager.getLogManager().readConfiguration();
            } catch (Exception e) {
                LOG.log(Level.FINE, "Error loading default logger settings.");
            }

            // Runs after the reread, so it overrides any level the default configuration gave the
            // root handlers.
            for (Handler l_handler : ROOTLOG.getHandlers()) {
                l_handler.setLevel(Level.SEVERE);
            }
        }
    }
}
