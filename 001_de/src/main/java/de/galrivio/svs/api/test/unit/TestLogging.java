/*
 * Turns logging on from a properties file, writes one INFO message and turns it off again. This is
 * done once with a real file and once with a bad name.
 */
package de.galrivio.svs.api.test.unit;

import de.galrivio.svs.api.LoggerConfiguration;

import java.util.logging.Level;

import org.junit.Test;

public class TestLogging {
	
	@Test
	public void testLogging() throws Exception {
		String loggingConfigFile= System.getProperty("user.dir")
			     .concat("\\test\\logging.properties");
		LoggerConfiguration.activateLogging( loggingConfigFile);
		LoggerConfiguration.testLog(Level.INFO, "message");		
		LoggerConfiguration.deactivateLogging();
	}

	@Test
	public void testWrongLoggingConfig() throws Exception {
		// No separator is added, so the name is appended directly to the working directory; the
		// test passes as long as nothing throws.
		String loggingConfigFile= System.getProperty("user.dir")
			     .concat("wrongfilename");
		LoggerConfiguration.activateLogging( loggingConfigFile);
		LoggerConfiguration.testLog(Level.INFO, "message");		
		LoggerConfiguration.deactivateLogging();
	}
}
