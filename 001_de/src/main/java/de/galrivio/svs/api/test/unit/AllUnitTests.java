package de.galrivio.svs.api.test.unit;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * Unit test suite for API test.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({TestAPIDevice.class, TestAPIDeviceFactory.class, TestAPIJavaSample.class, TestLogging.class,
        TestAPIDeviceConfiguration.class})
public class AllUnitTests {

}
