/*
 * Integration test that builds a device from the TestConstants address and a description file,
 * asserts connect returns true, then disconnects and drops the reference.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.Assert;
import org.junit.Test;

public class TestAPIDeviceConnection {

	private IDevice m_testDevice;

	@Test
	public void testConnectIPSDD() throws Exception {
		
		this.m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		Assert.assertTrue(this.m_testDevice.connect());
		this.m_testDevice.disconnect();
		this.m_testDevice = null;
	}
}
