/*
 * Integration tests that run against a live camera at the test IP address. One device is shared by
 * the whole class: it is connected once before all tests and disconnected once after them. Each
 * test gets a configuration for that device, logs in, changes a setting, reads it back and asserts
 * the change, then restores the original value and logs out. Because tests share the device's
 * state, a failing assertion skips the restore and the logout, so the device stays changed for the
 * next test.
 */
package de.galrivio.svs.api.test.integration;

import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPICameraModes {

	/**
	 * Set once in setUpBeforeClass and used by every test, so no test should disconnect it.
	 */
	static IDevice ms_testDevice;

	/**
	 * @throws java.lang.Exception
	 */
	@BeforeClass
	static public void setUpBeforeClass() throws Exception {
		// Obtain device for further operations.
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
		ms_testDevice.connect();
	}

	/**
	 * @throws java.lang.Exception
	 */
	@AfterClass
	static public void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();
	}

	/**
	 * Tests if the multicam mode of the camera can be set and reset.
	 */
	@Test
	public void testMulticamMode() {
		// The original multicam mode is read before logging in and is used to restore the device
		// at the end.
		IDeviceConfiguration deviceConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);
		// Store the original multicam mode
		String oldMode = deviceConfig.readMulticamMode();
		// Login
		ms_testDevice.login(3, "client_09");
		// Store the current power modes
		String previousMode = deviceConfig.readPreviousPowerMode();
		String currentMode = deviceConfig.readCurrentPowerMode();
		System.out.println("Previous power mode before switching multicam mode = " + previousMode);
		System.out.println("Current power mode before switching multicam mode = " + currentMode);
		// Set multicam mode
		String newModeTarget = "2";
		// The target "2" is compared case-insensitively with the value read back, so the device
		// must report the same string.
		deviceConfig.setMulticamMode(newModeTarget);

		String newModeSet = deviceConfig.readMulticamMode();
		Assert.assertTrue("Multicam mode 2 could not be set.",
				newModeSet.equalsIgnoreCase(newModeTarget));
		// Reset multicam mode
		deviceConfig.setMulticamMode(oldMode);
		newModeSet = deviceConfig.readMulticamMode();
		Assert.assertTrue("Original multicam mode could not be set.",
				newModeSet.equalsIgnoreCase(oldMode));
		// Store the current power modes
		previousMode = deviceConfig.readPreviousPowerMode();
		// Power modes are only printed before and after the switch, never asserted.
		currentMode = deviceConfig.readCurrentPowerMode();
		System.out.println("Previous power mode after switching multicam mode = " + previousMode);
		System.out.println("Current power mode after switching multicam mode = " + currentMode);
		// Logout runs only if both multicam assertions passed.
		ms_testDevice.logout();

		// Sleep between test runs by 2 seconds
		try {
			// An interrupt during this pause is printed and otherwise ignored.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tests if the power mode of the camera can be set and reset.
	 */
	@Test
	public void testPowerMode() {
		IDeviceConfiguration deviceConfig = DeviceConfigurationFactory
				.obtainDeviceConfiguration(ms_testDevice);
		ms_testDevice.login(3, "client_09");
		String oldPreviousMode = deviceConfig.readPreviousPowerMode();
		String oldCurrentMode = deviceConfig.readCurrentPowerMode();
		System.out.println("Old previous power mode = " + oldPreviousMode);
		System.out.println("Old current power mode = " + oldCurrentMode);

		String newMode = "ACTIVE";
		// Picks a mode that differs from the current one so the switch can be seen: a current mode
		// of ACTIVE (in any case) targets STREAMING_STANDBY, and any other mode targets ACTIVE.
		// The value assigned to newMode just above is always overwritten.
		if (oldCurrentMode.equalsIgnoreCase("ACTIVE"))
			newMode = "STREAMING_STANDBY";
		else
			newMode = "ACTIVE";
		Assert.assertTrue("Setting power mode failed", deviceConfig.tryToSetPowerMode(newMode));
		System.out.println("New intended power mode = " + newMode);
		try {
			// The modes below are read only after this 2 second pause.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Should report new current mode
		String newPreviousMode = deviceConfig.readPreviousPowerMode();
		// Example: if the old current mode is ACTIVE, the previous mode should now read ACTIVE and
		// the current mode STREAMING_STANDBY.
		String newCurrentMode = deviceConfig.readCurrentPowerMode();
		System.out.println("New previous power mode = " + newPreviousMode);
		System.out.println("New current power mode = " + newCurrentMode);
		// New previous mode should be the old current mode
		Assert.assertTrue("The new previous mode is not the old current mode: " + newPreviousMode
				+ "!=" + oldCurrentMode, newPreviousMode.equalsIgnoreCase(oldCurrentMode));
		// New current mode should be the intended one
		Assert.assertTrue("The new current mode is not the intended one: " + newCurrentMode + "!="
				+ newMode, newCurrentMode.equalsIgnoreCase(newMode));

		// Switches back to the original current mode. After the pause the previous mode is read
		// again but not checked.
		Assert.assertTrue("Setting power mode failed", deviceConfig.tryToSetPowerMode(oldCurrentMode));
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		newPreviousMode = deviceConfig.readPreviousPowerMode();
		newCurrentMode = deviceConfig.readCurrentPowerMode();
		// The label says "old", but the value printed is the current mode after the restore.
		System.out.println("New old power mode = " + newCurrentMode);
		Assert.assertTrue("The current mode is not properly reseted.",
				newCurrentMode.equalsIgnoreCase(oldCurrentMode));
		ms_testDevice.logout();
	}

}
