/*
 * Checks that a device obtained with an address, a file name and a port reports the same address
 * and file name back, compared ignoring case.
 */
package de.galrivio.svs.api.test.unit;

import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for {@link IDevice} class.
 */
public class TestAPIDevice {

	static IDevice ms_testDevice;
	
	@Test
	public void testGetterIPAddress() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1", "testString2", 1);
		Assert.assertTrue(ms_testDevice.getIPAddress().equalsIgnoreCase("testString1"));
	}

	@Test
	public void testGetterFilename() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1", "testString2", 1);
		Assert.assertTrue(ms_testDevice.getUsedFile().equalsIgnoreCase("testString2"));
	}

}
