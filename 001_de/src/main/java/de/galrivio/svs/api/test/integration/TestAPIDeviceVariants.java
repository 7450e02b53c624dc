/*
 * Class-level fixture that obtains and connects one device before any test and disconnects it
 * after all of them; the single test has an empty body.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIDeviceVariants {

	static IDevice ms_testDevice;

	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// get the test instance
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
		// The result of connect is not checked, so setup continues even if it returns false.
		ms_testDevice.connect();
	}

	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();

	}

	@Test
	public void testVariantHandling() {
	}
}
