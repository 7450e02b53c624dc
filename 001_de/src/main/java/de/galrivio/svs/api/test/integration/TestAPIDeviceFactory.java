/*
 * Integration tests for the overloads of DeviceFactory.obtainDevice: address only, address with a
 * description file of either kind, and address, file and port. Each test only asserts that a
 * non-null device comes back and never connects it.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.Assert;
import org.junit.Test;

public class TestAPIDeviceFactory {

	/**
	 * Shared by every test and overwritten by each; no test reads an earlier value, so the order
	 * the tests run in does not matter.
	 */
	static IDevice ms_testDevice;



	@Test
	public void testObtainDeviceIP() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress());
		Assert.assertNotNull(ms_testDevice);
	}


	@Test
	public void testObtainDeviceIPSDD() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
		Assert.assertNotNull(ms_testDevice);
	}


	@Test
	public void testObtainDeviceIPsUDD() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		Assert.assertNotNull(ms_testDevice);
	}
	
	@Test
	public void testObtainDeviceIPFilenamePort() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd", 2112);
		Assert.assertNotNull(ms_testDevice);
	}
}
