/*
 * Connects one device for the whole class, checks that DeviceConfigurationFactory returns a
 * non-null configuration for it, and disconnects it after the last test.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertNotNull;

import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIDeviceConfigurationFactory {
    /**
     * Shared device for the class; setup does not check the result of connect, so the factory test
     * runs whether or not the connection succeeded.
     */
    static IDevice ms_testDevice;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        ms_testDevice  = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
        ms_testDevice.connect();
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
        ms_testDevice.disconnect();
    }

    @Test
    public void testCreateDeviceConfiguration() {
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        assertNotNull(deviceConfig);
    }

}
