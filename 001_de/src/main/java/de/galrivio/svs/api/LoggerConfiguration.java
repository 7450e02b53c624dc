package de.galrivio.svs.api;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * The logging configuration for the SICK Visionary API. Admits the logging
 * capabilities of the API.
 */
public class LoggerConfiguration {
	
	private final static Logger LOGGER = Logger.getLogger(LoggerConfiguration.class.getName());
	
	/**
	 * Activates the logging using the given configuration file.
	 * Falls back to the default settings if the file cannot be found.
	 * @param loggingConfigFile configuration file
	 */
	public static void activateLogging(String loggingConfigFile) {
		LogManager manager = LogManager.getLogManager();
		InputStream inFile = null;
		// This flag records whether the file opened. On failure inFile stays null, and the
		// defaults must be loaded through the no-argument call rather than by passing that null
		// stream on.
		boolean loggingConfigurationFound = true;
		try {
			inFile = new FileInputStream(loggingConfigFile);
		} catch (FileNotFoundException e1) {
			LOGGER.warning("Could not find logging configuration file: " + loggingConfigFile + ". Using default settings.");
			loggingConfigurationFound = false;
		}
		try {
			if (loggingConfigurationFound) {
				// This replaces the configuration of the JVM-wide LogManager, so it affects every
				// logger in the process, not only this API's.
				manager.readConfiguration(inFile);
			} else {
				// The no-argument form reloads the standard defaults: the file named by
				// java.util.logging.config.file, or else the JRE's logging properties.
				manager.readConfiguration();
			}
		} catch (SecurityException e) {
			LOGGER.severe("Security exception on reading configuration file.");
		} catch (IOException e) {
			LOGGER.severe("IO exception on reading configuration file.");
		}
	}
	
	/**
	 * Deactivate the logging by loading an empty configuration file.
	 */
	public static void deactivateLogging() {
		// readConfiguration resets the LogManager before loading. A stream that holds no usable
		// properties therefore leaves no handlers configured, which silences output.
		InputStream stream = new ByteArrayInputStream(new byte[1]);
		try {
			LogManager manager = LogManager.getLogManager();
			manager.readConfiguration(stream);
		} catch (UnsupportedEncodingException e1) {
			LOGGER.severe("UnsupportedEncodingException on creating empty configuration file.");
		} catch (SecurityException e) {
			LOGGER.severe("Security exception on reading configuration file.");
		} catch (IOException e) {
			LOGGER.severe("IO exception on reading configuration file.");
		}
	}
	
	/**
	 * Perform a test logging to test the current logging configuration.
	 * @param level logging level
	 * @param message message to be logged
	 */
	public static void testLog(Level level, String message) {
		LOGGER.log(level, message);
	}
}
