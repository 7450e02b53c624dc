/*
 * Integration tests for the digital I/O of one shared device. Setup obtains and connects it and
 * prints every device its connection reports, and teardown disconnects it. One test checks the
 * output overload flag through the diagnostics view, and the other reads the status byte of six
 * pins through the configuration view. Both views come from factories given the shared device, so
 * they rely on setUpBeforeClass having connected it first.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceDiagnosticsFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.IDeviceDiagnostics;
import de.galrivio.svs.api.diagnostics.IIOMonitoring;
import de.galrivio.svs.api.digitalio.DigitalIOPins;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;

import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIDigitalIOConfig {

	
	static IDevice ms_testDevice;

	
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// get the test instance
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
		ms_testDevice.connect();
		// The cast to the internal Device type is needed to reach getConnection; if the factory
		// returned another IDevice implementation, setup would throw ClassCastException.
		final Iterator<IDeviceInfo> iter = ((Device)ms_testDevice).getConnection().getConnectedDevices().iterator();
		System.out.println("List of connected devices:");
		while (iter.hasNext()) {
			final IDeviceInfo nextDevice = iter.next();
			final IDeviceIdent deviceIdent = nextDevice.getDeviceIdent();
			System.out.println("DeviceIdent: " + deviceIdent.getName() + " " + deviceIdent.getVersion());
			System.out.println("Location name: " + nextDevice.getLocationName());
		}
	}


	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();

	}

	@Test
	public void testReadOverload() {
		// get access to the device diagnostics
		final IDeviceDiagnostics l_deviceDiagnostics = DeviceDiagnosticsFactory.obtainDeviceDiagnostics(ms_testDevice);
		// The I/O monitor is reached through the device status; readDigitalOutOverload must return
		// false, meaning no overload, for the test to pass.
		final IIOMonitoring l_ioMonitor = l_deviceDiagnostics.getDeviceStatus().getIOMonitoring();
		// check for the overload status
		Assert.assertFalse("There is a thermal overload at the digital IO", l_ioMonitor.readDigitalOutOverload());
	}
	
	@Test
	public void testReadPinValues() {
		
		IDeviceConfiguration l_config = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		byte sensin1 = l_config.readIOStatus(DigitalIOPins.SENS_IN1);
		byte sensin2 = l_config.readIOStatus(DigitalIOPins.SENS_IN2);
		byte inout1 = l_config.readIOStatus(DigitalIOPins.INOUT1);
		byte inout2 = l_config.readIOStatus(DigitalIOPins.INOUT2);
		byte inout3 = l_config.readIOStatus(DigitalIOPins.INOUT3);
		byte inout4 = l_config.readIOStatus(DigitalIOPins.INOUT4);
	
		// A status of -1 marks a pin read as invalid; any other byte passes, so these checks test
		// that each pin can be read, not that it is at a given level.
		Assert.assertTrue("SENS_IN1 is invalid" , sensin1 != -1);
		Assert.assertTrue("SENS_IN2 is invalid" , sensin2 != -1);
		Assert.assertTrue("INOUT1 is invalid" , inout1 != -1);
		Assert.assertTrue("INOUT2 is invalid" , inout2 != -1);
		Assert.assertTrue("INOUT3 is invalid" , inout3 != -1);
		Assert.assertTrue("INOUT4 is invalid" , inout4 != -1);
	}
}
