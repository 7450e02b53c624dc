/*
 * Runs the listed test classes as one JUnit suite against a physical device. Before any listed
 * class runs, it points the shared test IP at the device address and loads the logging
 * configuration. JUnit 4 sets no order between the two setup methods, so neither may depend on the
 * other.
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
    TestAPIDeviceFactory.class,
    TestAPICameraModes.class,
    TestAPIBlobConnection.class,
    TestAPIRawDataReception.class,
    TestAPIMatlabSample.class,
    TestAPIBlobConfiguration.class,
    TestAPIDigitalIOConfig.class,
    TestAPIDataReduction.class,
    TestAPIDataFilter.class
})
public class DeviceIntegrationTests {

    @BeforeClass
    public static void setParameters() {
        TestConstants.setIPAddress(TestConstants.IP_ADDRESS_DEVICE);
    }
    

    @BeforeClass
    public static void setLoggingConfiguration() {
        // The constant begins with a backslash, so a working directory of C:\work gives
        // C:\work\test\logging.properties.
        String loggingConfigFile = System.getProperty("user.dir").concat(TestConstants.LOGGING_CONFIG_FILE);
        LoggerConfiguration.activateLogging(loggingConfigFile);
    }
}
