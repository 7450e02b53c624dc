/*
 * Exercises every obtainDevice overload. Non-null strings and a positive port yield a device. A
 * null address, a null file name or a negative port yield null, not an exception. The tests never
 * connect, so any string works as an address.
 */
package de.galrivio.svs.api.test.unit;

import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;

import org.junit.Assert;
import org.junit.Test;

/**
 * Unit tests for {@link DeviceFactory} class.
 */
public class TestAPIDeviceFactory {
	
	static IDevice ms_testDevice;
	
	@Test
	public void testObtainDeviceIP() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1");
		Assert.assertNotNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPSDD() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1", "testString2");
		Assert.assertNotNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPFilenamePort() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1", "testString2", 1);
		Assert.assertNotNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPFailure() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(null);
		Assert.assertNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPSDDFailure1stParam() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice(null, "testString2");
		Assert.assertNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPSDDFailure2ndParam() throws Exception {
		ms_testDevice = DeviceFactory.obtainDevice("testString1", null);
		Assert.assertNull(ms_testDevice);
	}

	@Test
	public void testObtainDeviceIPFilenamePortFailure() throws Exception {
		// Port -1 is the only invalid port tried; port 1 passes in the matching success test.
		ms_testDevice = DeviceFactory.obtainDevice("testString1", "testString2", -1);
		Assert.assertNull(ms_testDevice);
	}
}
