/*
 * Runs the listed test classes as one suite against an emulator at the local address that is
 * already running. Unlike the other emulator suites it neither starts nor stops a process; it only
 * sets the shared test IP and loads the logging configuration.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.LoggerConfiguration;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/** The test suite to work with a connected device. */
@RunWith(Suite.class)
@Suite.SuiteClasses({ 
    TestAPIDevice.class, 
    TestAPIDeviceConfiguration.class,
    TestAPIDeviceConfigurationFactory.class,
    TestAPIBlobConfiguration.class,
    TestAPIDeviceFactory.class,
    TestAPIBlobConnectionEmulator.class,
    TestAPIDeviceVariants.class,
    TestAPIMatlabSample.class,
    TestAPIDataReduction.class,
    TestAPIDataFilter.class
})
public class EmulatorIntegrationTestsManual {

    @BeforeClass
    public static void setParameters() {
        TestConstants.setIPAddress("127.0.0.1");
    }

    @BeforeClass
    public static void setLoggingConfiguration() {
        // The constant begins with a backslash, so it is appended directly to the working
        // directory path.
        String loggingConfigFile = System.getProperty("user.dir").concat(TestConstants.LOGGING_CONFIG_FILE);
        LoggerConfiguration.activateLogging(loggingConfigFile);
    }
}
