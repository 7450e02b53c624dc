/*
 * Integration tests that run one live device through the public configuration API to check its
 * Cartesian and Polar2D data reduction settings. A single static connection is opened before any
 * test runs and closed after all of them. Each test logs in, gets a configuration object from the
 * factory, and then reads a setting, writes a new value, reads it back, writes the first value
 * back and reads it again. Ten of the twelve tests do anything only when the device name contains
 * "AG"; on other devices they pass without touching it. Two tests check that the reductions cannot
 * both be enabled, and three relate polar reduction to the stored device pose.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.ag.ICartesianReduction;
import de.galrivio.svs.api.ag.ICartesianReduction.Sensitivity;
import de.galrivio.svs.api.ag.IPolar2DReduction;
import de.galrivio.svs.api.ag.ISensorMounting;
import de.galrivio.svs.api.geometry.IVector3f;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.internal.ag.SensorMounting;
import de.galrivio.svs.api.internal.geometry.Vector3f;
import de.galrivio.svs.api.test.TestConstants;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Ignore;
import org.junit.Test;

/**
 * All tests share the static device, and JUnit 4 gives no fixed test order, so every test that
 * enables a reduction disables it before it ends. If one were left on, the default checks in
 * testDefaultDataReduction would fail, and so would enabling the other reduction.
 */
public class TestAPIDataReduction {
	
	/**
	 * Device handle shared by every test. It is assigned once in setUpBeforeClass and released in
	 * tearDownAfterClass. A failing connect leaves it assigned but unconnected, and each test then
	 * fails on its own calls.
	 */
	static IDevice ms_testDevice;
	
	/**
	 * Runs once before all tests, so the connection cost is paid only once. Individual tests only
	 * log in and out on the open connection.
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// The first argument gives the address from the shared test constants. The second is a
		// relative description file path written with a Java-escaped backslash, so it is resolved
		// against the working directory of the test run.
		ms_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
		// Fails the whole class setup if no connection can be made, so no test runs against an
		// unconnected device.
		assertTrue(ms_testDevice.connect());
	}

	/**
	 * Runs once after every test, including failed ones, so the connection is always closed.
	 */
	@AfterClass
	public static void tearDownAfterClass() throws Exception {
		ms_testDevice.disconnect();
	}

	/**
	 * Checks the state each test is expected to leave behind: both reductions disabled right after
	 * login.
	 */
	@Test
	public void testDefaultDataReduction() {
		// Every test logs in with these same fixed arguments before it reads or writes any
		// setting.
		ms_testDevice.login(3, "client_09");
		// A fresh configuration object is made per test from the shared device. Any state in it
		// lives on the device, not in this test class.
		IDeviceConfiguration myConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
		
        // Check Cartesian reduction
        final ICartesianReduction cartRed = myConfig.getCartesianReduction();
        // This also fails if an earlier test enabled Cartesian reduction and did not disable it,
        // because the device state persists across tests.
        assertFalse("Cartesian reduction is enabled by default", cartRed.isEnabled());

        // Check Polar2D reduction
        final IPolar2DReduction polarRed = myConfig.getPolar2DReduction();
        assertFalse("Polar2D reduction is enabled by default", polarRed.isEnabled());

        // Logging out at the end lets the next test log in again on the same connection.
        ms_testDevice.logout();
	}

    /**
     * Checks enable and disable on both reductions and that they exclude each other: while one is
     * enabled, enable on the other must return false.
     */
    @Test
    public void testEnablingDataReduction() {
        ms_testDevice.login(3, "client_09");
        IDeviceConfiguration myConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);

        // Check Cartesian reduction
        final ICartesianReduction cartRed = myConfig.getCartesianReduction();

        // Check Polar2D reduction
        final IPolar2DReduction polarRed = myConfig.getPolar2DReduction();

        // Both must start disabled, or the exclusion steps below would see an unexpected starting
        // state.
        assertFalse("Cartesian reduction is enabled by default", cartRed.isEnabled());
        assertFalse("Polar2D reduction is enabled by default", polarRed.isEnabled());

        // Test enabling and disabling of reduction
        assertTrue("Could not enable Cartesian reduction", cartRed.enable());
        // Each enable is paired with a disable so the next step starts with both reductions off.
        assertTrue("Could not disable Cartesian reduction", cartRed.disable());

        assertTrue("Could not enable Polar2D reduction", polarRed.enable());
        assertTrue("Could not disable Polar2D reduction", polarRed.disable());

        // With Cartesian on, Polar2D enable must be refused. The next block checks the reverse
        // direction.
        assertTrue("Could not enable Cartesian reduction", cartRed.enable());
        assertFalse("Could enable Polar2D reduction while Cartesian is enabled", polarRed.enable());

        // Cartesian is disabled first, because Polar2D can only be enabled once nothing else is
        // on.
        assertTrue("Could not disable Cartesian reduction", cartRed.disable());
        assertTrue("Could not enable Polar2D reduction", polarRed.enable());
        // Polar2D is now on, so Cartesian enable must return false.
        assertFalse("Could enable Cartesian reduction while Polar2D is enabled", cartRed.enable());

        assertTrue("Could not disable Polar2D reduction", polarRed.disable());

        // Final state matches the starting state, so later tests still see both reductions
        // disabled.
        assertFalse("Cartesian reduction is enabled by default", cartRed.isEnabled());
        assertFalse("Polar2D reduction is enabled by default", polarRed.isEnabled());

        ms_testDevice.logout();
    }

	/**
	 * Round-trips the frame rate reduction through read, set to 5, read, restore and read.
	 */
	@Test
	public void testFrameRateReduction() {
		// The cast to the internal Device class is needed because readDeviceName is not on
		// IDevice. It throws ClassCastException if the factory returns another IDevice
		// implementation. Devices whose name lacks "AG" skip the whole body.
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			
			// A read of -1 is treated as a failed read, and the assertion below rejects it before
			// anything is written.
			int currentValue = deviceConfig.readFrameRateReduction();
			// assure that frame rate reduction is valid
			assertFalse("Non-ambiguity threshold is invalid.", currentValue == -1);
			
			// 5 is an arbitrary test value. The check only needs the device to store it and return
			// exactly 5 afterwards.
			int targetValue = 5;
			// set frame rate reduction
			assertTrue("Frame rate reduction is not set successfully.", deviceConfig.setFrameRateReduction(targetValue));
			// The value is read back from the device rather than trusting the setter's return
			// value, so both the write and the read path are checked.
			int newValue = deviceConfig.readFrameRateReduction();
			
			assertTrue("Frame rate reduction is not set correctly.", newValue == targetValue);
			
			// reset frame rate reduction
			assertTrue("Frame rate reduction is not set successfully.", deviceConfig.setFrameRateReduction(currentValue));
			// After writing back currentValue, the device must report the same value it had before
			// the test started.
			newValue = deviceConfig.readFrameRateReduction();
			
			assertTrue("Frame rate reduction is not reset correctly.", newValue == currentValue);
			
			// Logout only runs on the "AG" path, because the login is inside the same branch.
			ms_testDevice.logout();
		}
	}
	
	/**
	 * Enables Polar2D reduction, round-trips every polar parameter, applies the confidence
	 * threshold, and disables the reduction at the end.
	 */
	@Test
	public void testPolar2DReduction() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			// The reduction object comes from this test's configuration and is used for all polar
			// reads and writes below.
			IPolar2DReduction polarReduction = deviceConfig.getPolar2DReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", polarReduction.enable());

			// The same three float variables are reused for each float parameter. They start at
			// -1, the value the checks treat as invalid.
			float currentFloatValue = -1f;
			float targetFloatValue = -1f;
			float newFloatValue = -1f;
			
			String prefix = "Polar data reduction VOI left angle ";
			
			// VOI left angle in degrees. Any read other than exactly -1 is accepted as valid.
			currentFloatValue = polarReduction.readVOILeftAngleInDeg();
			
			// assure that VOI left angle is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			// -50 and the later 50 are exactly representable floats, so the exact == comparisons
			// after the read-back can succeed.
			targetFloatValue = -50.0f;
			
			// set VOI left angle
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOILeftAngleInDeg(targetFloatValue));
			// Floats are compared with ==, so the device must return the written value exactly,
			// not just approximately.
			newFloatValue = polarReduction.readVOILeftAngleInDeg();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI left angle
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOILeftAngleInDeg(currentFloatValue));
			// The original left angle is written back before the right angle is changed, so only
			// one parameter differs from its starting value at any time.
			newFloatValue = polarReduction.readVOILeftAngleInDeg();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Polar data reduction VOI right angle ";

			// Same read, set, read, restore, read sequence as the left angle, with +50 degrees as
			// the test value.
			currentFloatValue = polarReduction.readVOIRightAngleInDeg();
			
			// assure that VOI right angle is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			targetFloatValue = 50.0f;
			
			// set VOI right angle
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOIRightAngleInDeg(targetFloatValue));
			newFloatValue = polarReduction.readVOIRightAngleInDeg();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI right angle
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOIRightAngleInDeg(currentFloatValue));
			newFloatValue = polarReduction.readVOIRightAngleInDeg();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Polar data reduction upper limit ";

			// Upper and lower limits are in millimetres. The test values are 1300 and 150, so
			// upper stays above lower.
			currentFloatValue = polarReduction.readVOIUpperLimitInMM();
			
			// assure that upper limit is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			targetFloatValue = 1300.0f;
			
			// set upper limit
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOIUpperLimitInMM(targetFloatValue));
			newFloatValue = polarReduction.readVOIUpperLimitInMM();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset upper limit
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOIUpperLimitInMM(currentFloatValue));
			newFloatValue = polarReduction.readVOIUpperLimitInMM();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Polar data reduction lower limit ";

			// The lower limit is changed only after the upper limit has been restored, following
			// the same one-at-a-time order as above.
			currentFloatValue = polarReduction.readVOILowerLimitInMM();
			
			// assure that lower limit is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			targetFloatValue = 150.0f;
			
			// set lower limit
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOILowerLimitInMM(targetFloatValue));
			newFloatValue = polarReduction.readVOILowerLimitInMM();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset lower limit
			assertTrue(prefix + "is not set successfully.", polarReduction.setVOILowerLimitInMM(currentFloatValue));
			newFloatValue = polarReduction.readVOILowerLimitInMM();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);	
			
			// Integer variables for the sector count, again starting at the invalid value -1.
			int currentIntValue = -1;
			int targetIntValue = -1;
			int newIntValue = -1;
			
			prefix = "Polar data reduction number of sectors ";
			
			// A sector count of -1 is rejected as an invalid read. 25 is then written and checked
			// before the original is restored.
			currentIntValue = polarReduction.readNumSectors();
			
			// assure that number of sectors is valid
			assertFalse(prefix + "is invalid.", currentIntValue == -1);
			
			targetIntValue = 25;
			
			// set number of sectors
			assertTrue(prefix + "is not set successfully.", polarReduction.setNumSectors(targetIntValue));
			newIntValue = polarReduction.readNumSectors();
			
			assertTrue(prefix + "is not set correctly.", newIntValue == targetIntValue);
			
			// reset number of sectors
			assertTrue(prefix + "is not set successfully.", polarReduction.setNumSectors(currentIntValue));
			newIntValue = polarReduction.readNumSectors();
			
			assertTrue(prefix + "is not reset correctly.", newIntValue == currentIntValue);
									
			// Mounting values are compared field by field, because the returned ISensorMounting
			// objects are separate instances.
			ISensorMounting currentSensorMounting = null;
			ISensorMounting targetSensorMounting = null;
			ISensorMounting newSensorMounting = null;
			
			// A null result means the mounting could not be read, and the assertion stops the test
			// before any field is used.
			currentSensorMounting = polarReduction.readSensorMounting();
			
			assertNotNull("Could not read AG sensor mounting", currentSensorMounting);
			
			// Builds the target from height 900, angle 120 and tilt 0, taken in that order from
			// the getters used below. The setter takes three floats, so the object only carries
			// the values.
			targetSensorMounting = new SensorMounting(900f, 120f, 0f);

			// The three components are passed separately, in the order height, angle, tilt.
			assertTrue("AG sensor mounting is not set successfully.", polarReduction.setSensorMounting(
					targetSensorMounting.getMountingHeight(), 
					targetSensorMounting.getMountingAngle(),
					targetSensorMounting.getSensorTilt()));
			// Each component read back must equal the target exactly. For example, the height must
			// be 900.0f, not a nearby value.
			newSensorMounting = polarReduction.readSensorMounting();
			
			assertTrue("AG sensor mounting height is not set correctly.", newSensorMounting.getMountingHeight() == targetSensorMounting.getMountingHeight());
			assertTrue("AG sensor mounting angle is not set correctly.", newSensorMounting.getMountingAngle() == targetSensorMounting.getMountingAngle());
			assertTrue("AG sensor mounting tilt is not set correctly.", newSensorMounting.getSensorTilt() == targetSensorMounting.getSensorTilt());			

			// The original mounting read at the start is written back so later tests see the
			// device's prior mounting.
			assertTrue("AG sensor mounting is not reset successfully.", polarReduction.setSensorMounting(
					currentSensorMounting.getMountingHeight(), 
					currentSensorMounting.getMountingAngle(),
					currentSensorMounting.getSensorTilt()));
			// Each component is checked against the original object captured before any change.
			newSensorMounting = polarReduction.readSensorMounting();
			
			assertTrue("AG sensor mounting height is not reset correctly.", newSensorMounting.getMountingHeight() == currentSensorMounting.getMountingHeight());
			assertTrue("AG sensor mounting angle is not reset correctly.", newSensorMounting.getMountingAngle() == currentSensorMounting.getMountingAngle());
			assertTrue("AG sensor mounting tilt is not reset correctly.", newSensorMounting.getSensorTilt() == currentSensorMounting.getSensorTilt());				
			
			// short variables are used because the confidence threshold API works in short percent
			// values. -1 again marks an invalid read.
			short currentShortValue = -1;
			short targetShortValue = -1;
			short newShortValue = -1;			

			prefix = "Polar data reduction confidence threshold ";
			
			currentShortValue = polarReduction.readConfidenceThresholdInPercent();
			
			// assure that confidence threshold is valid
			assertFalse(prefix + "is invalid.", currentShortValue == -1);
			
			// 25 percent is the test value. Java narrows the constant 25 to short without a cast
			// because it fits in range.
			targetShortValue = 25;
			
			// set confidence threshold for reduction
			assertTrue(prefix + "is not set successfully.", polarReduction.setConfidenceThresholdInPercent(targetShortValue));
			newShortValue = polarReduction.readConfidenceThresholdInPercent();
			
			assertTrue(prefix + "is not set correctly.", newShortValue == targetShortValue);
				
			// Only the confidence threshold is followed by applySettings in these tests. It is
			// called here after the test value is set and again after the original is restored.
			assertTrue("Applying params on device failed", polarReduction.applySettings());

			// reset confidence threshold for reduction
			assertTrue(prefix + "is not set successfully.", polarReduction.setConfidenceThresholdInPercent(currentShortValue));
			// The original threshold is written back and read back before the second apply, so the
			// value that gets applied is the original one.
			newShortValue = polarReduction.readConfidenceThresholdInPercent();
			
			assertTrue(prefix + "is not reset correctly.", newShortValue == currentShortValue);		

			// The second apply pushes the restored threshold, leaving the device with its starting
			// confidence setting.
			assertTrue("Applying original params on device failed", polarReduction.applySettings());
			
			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", polarReduction.disable());	
			
			// Logout comes after disable, so the reduction is off before the session ends.
			ms_testDevice.logout();
		}
	}	
	
	/**
	 * Round-trips the sensor mounting through the Cartesian reduction, using the same 900, 120, 0
	 * target and field-by-field checks as the polar test.
	 */
	@Test
	public void testCartesianReductionMounting() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			ICartesianReduction cartesianReduction = deviceConfig.getCartesianReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", cartesianReduction.enable());
			
			ISensorMounting currentSensorMounting = null;
			ISensorMounting targetSensorMounting = null;
			ISensorMounting newSensorMounting = null;
			
			// The mounting is read through the Cartesian interface after enabling it, and null
			// fails the test before any field access.
			currentSensorMounting = cartesianReduction.readSensorMounting();
			
			assertNotNull("Could not read AG sensor mounting", currentSensorMounting);
			
			targetSensorMounting = new SensorMounting(900f, 120f, 0f);

			// Written as three separate floats in the order height, angle, tilt, then read back
			// and compared exactly.
			assertTrue("AG sensor mounting is not set successfully.", cartesianReduction.setSensorMounting(
					targetSensorMounting.getMountingHeight(), 
					targetSensorMounting.getMountingAngle(),
					targetSensorMounting.getSensorTilt()));
			newSensorMounting = cartesianReduction.readSensorMounting();
			
			assertTrue("AG sensor mounting height is not set correctly.", newSensorMounting.getMountingHeight() == targetSensorMounting.getMountingHeight());
			assertTrue("AG sensor mounting angle is not set correctly.", newSensorMounting.getMountingAngle() == targetSensorMounting.getMountingAngle());
			assertTrue("AG sensor mounting tilt is not set correctly.", newSensorMounting.getSensorTilt() == targetSensorMounting.getSensorTilt());			
			
			// The originally read mounting is restored before disabling, so the device keeps its
			// earlier mounting values.
			assertTrue("AG sensor mounting is not reset successfully.", cartesianReduction.setSensorMounting(
					currentSensorMounting.getMountingHeight(), 
					currentSensorMounting.getMountingAngle(),
					currentSensorMounting.getSensorTilt()));
			newSensorMounting = cartesianReduction.readSensorMounting();
			
			assertTrue("AG sensor mounting height is not reset correctly.", newSensorMounting.getMountingHeight() == currentSensorMounting.getMountingHeight());
			assertTrue("AG sensor mounting angle is not reset correctly.", newSensorMounting.getMountingAngle() == currentSensorMounting.getMountingAngle());
			assertTrue("AG sensor mounting tilt is not reset correctly.", newSensorMounting.getSensorTilt() == currentSensorMounting.getSensorTilt());				

			// Cartesian is disabled so later tests, including the Polar2D enable checks, start
			// with no reduction on.
			assertTrue("Disabling failed.", cartesianReduction.disable());	
			
			ms_testDevice.logout();
		}
	}	
	
	/**
	 * Round-trips the Cartesian confidence threshold and calls applySettings after the test value
	 * and again after the original value.
	 */
	@Test
	public void testCartesianReductionConfThreshold() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			ICartesianReduction cartesianReduction = deviceConfig.getCartesianReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", cartesianReduction.enable());
			
			
			short currentShortValue = -1;
			short targetShortValue = -1;
			short newShortValue = -1;			

			String prefix = "Cartesian data reduction confidence threshold ";
			
			// A read of -1 is treated as invalid. Any other short is kept as the value to restore.
			currentShortValue = cartesianReduction.readConfidenceThresholdInPercent();
			
			// assure that confidence threshold is valid
			assertFalse(prefix + "is invalid.", currentShortValue == -1);
			
			targetShortValue = 25;
			
			// set confidence threshold for reduction
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setConfidenceThresholdInPercent(targetShortValue));
			newShortValue = cartesianReduction.readConfidenceThresholdInPercent();
			
			assertTrue(prefix + "is not set correctly.", newShortValue == targetShortValue);
			
			// Applies the 25 percent threshold before it is reverted. The second applySettings
			// below applies the original.
			assertTrue("Applying params on device failed", cartesianReduction.applySettings());

			// reset confidence threshold for reduction
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setConfidenceThresholdInPercent(currentShortValue));
			newShortValue = cartesianReduction.readConfidenceThresholdInPercent();
			
			assertTrue(prefix + "is not reset correctly.", newShortValue == currentShortValue);		
			
			// Applying again after the restore leaves the device running with its original
			// threshold.
			assertTrue("Applying original params on device failed", cartesianReduction.applySettings());
			
			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", cartesianReduction.disable());			
			
			ms_testDevice.logout();
		}
	}	
	
	/**
	 * Round-trips each of the six Cartesian volume-of-interest bounds, one at a time, always
	 * restoring each before the next.
	 */
	@Test
	public void testCartesianReductionVOI() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			ICartesianReduction cartesianReduction = deviceConfig.getCartesianReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", cartesianReduction.enable());
			
			float currentFloatValue = -1f;
			float targetFloatValue = -1f;
			float newFloatValue = -1f;
			
			String prefix = "Cartesian data reduction VOI X min ";
			
			// Every bound uses the same rule: a read of exactly -1 fails the test as invalid.
			currentFloatValue = cartesianReduction.readVOIXMin();
			
			// assure that VOI X min is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			// -4000 is the X min test value. Because X max is restored before it is changed, the
			// test never holds both test values at once.
			targetFloatValue = -4000.0f;
			
			// set VOI X min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIXMin(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIXMin();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI X min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIXMin(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIXMin();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Cartesian data reduction VOI X max ";

			currentFloatValue = cartesianReduction.readVOIXMax();
			
			// assure that VOI X max is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			// The X max test value of -50 stays above the X min that is still in place, provided
			// the original X min is below -50.
			targetFloatValue = -50.0f;
			
			// set VOI X max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIXMax(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIXMax();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI X max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIXMax(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIXMax();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Cartesian data reduction VOI Y min ";
			
			currentFloatValue = cartesianReduction.readVOIYMin();
			
			// assure that VOI Y min is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			// Y bounds use -2500 and 2500, symmetric around zero and exactly representable as
			// floats.
			targetFloatValue = -2500.0f;
			
			// set VOI Y min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIYMin(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIYMin();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI Y min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIYMin(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIYMin();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Cartesian data reduction VOI Y max ";
			
			currentFloatValue = cartesianReduction.readVOIYMax();
			
			// assure that VOI Y max is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			targetFloatValue = 2500.0f;
			
			// set VOI Y max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIYMax(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIYMax();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI Y max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIYMax(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIYMax();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);			

			prefix = "Cartesian data reduction VOI Z min ";
			
			currentFloatValue = cartesianReduction.readVOIZMin();
			
			// assure that VOI Z min is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			// Z bounds use 210 and 2000. Each is compared exactly after read-back and restored
			// before the next bound.
			targetFloatValue = 210.0f;
			
			// set VOI Z min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIZMin(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIZMin();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI Z min
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIZMin(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIZMin();
			
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);
			
			prefix = "Cartesian data reduction VOI Z max ";
			
			currentFloatValue = cartesianReduction.readVOIZMax();
			
			// assure that VOI Z max is valid
			assertFalse(prefix + "is invalid.", currentFloatValue == -1f);
			
			targetFloatValue = 2000.0f;
			
			// set VOI Z max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIZMax(targetFloatValue));
			newFloatValue = cartesianReduction.readVOIZMax();
			
			assertTrue(prefix + "is not set correctly.", newFloatValue == targetFloatValue);
			
			// reset VOI Z max
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setVOIZMax(currentFloatValue));
			newFloatValue = cartesianReduction.readVOIZMax();
			
			// After this check all six bounds hold their original values again.
			assertTrue(prefix + "is not reset correctly.", newFloatValue == currentFloatValue);			

			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", cartesianReduction.disable());			
			
			// Logout follows disable, as in every other gated test.
			ms_testDevice.logout();
		}
	}	
	
	/**
	 * Round-trips the Cartesian grid size: rows first, then columns, each set to 25 and restored.
	 */
	@Test
	public void testCartesianReductionGrid() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			ICartesianReduction cartesianReduction = deviceConfig.getCartesianReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", cartesianReduction.enable());
			
			int currentIntValue = -1;
			int targetIntValue = -1;
			int newIntValue = -1;
			
			String prefix = "Cartesian data reduction number of rows ";
			
			// Rows are read as an int, and -1 is treated as an invalid read.
			currentIntValue = cartesianReduction.readNumRows();
			
			// assure that number of rows is valid
			assertFalse(prefix + "is invalid.", currentIntValue == -1);
			
			// 25 rows is the test value. The columns are only changed after the rows have been
			// restored.
			targetIntValue = 25;
			
			// set number of rows
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setNumRows(targetIntValue));
			newIntValue = cartesianReduction.readNumRows();
			
			assertTrue(prefix + "is not set correctly.", newIntValue == targetIntValue);
			
			// reset number of rows
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setNumRows(currentIntValue));
			newIntValue = cartesianReduction.readNumRows();
			
			assertTrue(prefix + "is not reset correctly.", newIntValue == currentIntValue);
			
			prefix = "Cartesian data reduction number of columns ";
			
			// Same sequence for columns, starting from the device's current count.
			currentIntValue = cartesianReduction.readNumCols();
			
			// assure that number of columns is valid
			assertFalse(prefix + "is invalid.", currentIntValue == -1);
			
			targetIntValue = 25;
			
			// set number of columns
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setNumCols(targetIntValue));
			newIntValue = cartesianReduction.readNumCols();
			
			assertTrue(prefix + "is not set correctly.", newIntValue == targetIntValue);
			
			// reset number of columns
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setNumCols(currentIntValue));
			newIntValue = cartesianReduction.readNumCols();
			
			assertTrue(prefix + "is not reset correctly.", newIntValue == currentIntValue);
						
			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", cartesianReduction.disable());	
			
			// Logout comes after the disable above, so no Cartesian reduction is left on for later
			// tests.
			ms_testDevice.logout();
		}
	}	

	/**
	 * Round-trips the Cartesian sensitivity by converting between the Sensitivity enum and its int
	 * value.
	 */
	@Test
	public void testCartesianReductionOthers() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			ICartesianReduction cartesianReduction = deviceConfig.getCartesianReduction();
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", cartesianReduction.enable());
			
			int currentIntValue = -1;
			int targetIntValue = -1;
			int newIntValue = -1;
			
			String prefix = "Cartesian data reduction sensitivity ";
			
			// The enum is turned into its int with getValue so it can be compared with the int
			// sentinel -1 and stored for restoring.
			currentIntValue = cartesianReduction.readSensitivity().getValue();
			
			// assure that sensitivity is valid
			assertFalse(prefix + "is invalid.", currentIntValue == -1);
			
			// 3 is the int test value. Sensitivity.valueOf turns it back into an enum constant for
			// the setter.
			targetIntValue = 3;
			
			// set sensitivity
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setSensitivity(Sensitivity.valueOf(targetIntValue)));
			// The int read back must equal 3 exactly, which checks the enum-to-int round trip
			// through the device.
			newIntValue = cartesianReduction.readSensitivity().getValue();
			
			assertTrue(prefix + "is not set correctly.", newIntValue == targetIntValue);
			
			// reset sensitivity
			assertTrue(prefix + "is not set successfully.", cartesianReduction.setSensitivity(Sensitivity.valueOf(currentIntValue)));
			// The original int was passed through Sensitivity.valueOf when it was written back.
			// Here it must read back unchanged.
			newIntValue = cartesianReduction.readSensitivity().getValue();
			
			assertTrue(prefix + "is not reset correctly.", newIntValue == currentIntValue);									
			
			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", cartesianReduction.disable());	
			
			ms_testDevice.logout();
		}
	}	
	
	/**
	 * Resets the pose, enables Polar2D, and checks that the polar mounting matches the device pose
	 * read right after enabling: height equals Z position, angle equals the negated Y orientation,
	 * and tilt equals Z orientation.
	 */
	@Test
	public void testReadMoutingWithReduction() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			IPolar2DReduction polarReduction = deviceConfig.getPolar2DReduction();

			// The pose is reset before enabling, so the values read after enable show what
			// enabling produced, not an earlier pose.
			deviceConfig.resetDevicePose();
			// The pose is read and printed before enabling, for comparison with the values printed
			// after enable.
			IVector3f deviceOrientation = deviceConfig.readDeviceOrientation();
			IVector3f devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position: " + devicePosition);
			System.out.println("Device orientation: " + deviceOrientation);
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", polarReduction.enable());

			// These values, read after enable, are the ones the assertions below compare against.
			deviceOrientation = deviceConfig.readDeviceOrientation();
			devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position after enable: " + devicePosition);
			System.out.println("Device orientation after enable: " + deviceOrientation);
			
			// The mounting is read from the reduction after enable, so both sides of each
			// comparison come from the same enabled state.
			ISensorMounting sensorMounting = polarReduction.readSensorMounting();
			
			System.out.println(sensorMounting);
			
			// test if the device pose shows the sensor mounting
			
			float mountingHeight = sensorMounting.getMountingHeight();
			// Compared with floatEqual rather than ==, because the height and position come from
			// different reads and may differ in the last bits.
			assertTrue("Mounting height is not equal with Z position", floatEqual(mountingHeight, devicePosition.z()));

			float mountingAngle = sensorMounting.getMountingAngle();
			// The angle maps to the negated Y orientation. For example, an angle of 120 requires a
			// Y orientation within 0.001 of -120.
			assertTrue("Mounting angle is not equal -Y orientation", floatEqual(mountingAngle, -1f*deviceOrientation.y()));

			float sensorTilt = sensorMounting.getSensorTilt();
			// The tilt maps to the Z orientation with the same sign.
			assertTrue("Sensor tilt is not equal Z orientation", floatEqual(sensorTilt, deviceOrientation.z()));

			// test the disabling of reduction after this test function
			assertTrue("Disabling failed.", polarReduction.disable());
			
		}
	}
	
	/**
	 * Tolerant float comparison used by the pose checks. For example, a=900.0, b=900.0004 gives
	 * 0.0004 < 0.001, so true, while b=900.002 gives false.
	 */
	private boolean floatEqual(float a, float b) {
		// Fixed absolute tolerance, not scaled to the size of the values. A difference of exactly
		// 0.001 counts as unequal because the comparison below is strict.
		float epsilon = 0.001f;
		
		// Math.abs makes the order of the two arguments irrelevant. A NaN argument makes the
		// comparison false.
		return Math.abs(a-b) < epsilon;
	}

	@Test
	@Ignore
	public void testWriteMoutingWithReduction() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			IPolar2DReduction polarReduction = deviceConfig.getPolar2DReduction();
			
			// Disables polar reduction if it is already on, so the refused-write check below
			// starts from a disabled reduction.
			if (polarReduction.isEnabled()) {
				// test the disabling of reduction after this test function
				assertTrue("Could not disable polar reduction", polarReduction.disable());	
			}

			// After the reset, all six pose components are expected to be exactly zero.
			deviceConfig.resetDevicePose();
			
			IVector3f deviceOrientation = deviceConfig.readDeviceOrientation();
			IVector3f devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position: " + devicePosition);
			assertTrue("Device position X is not zero", devicePosition.x() == 0f);
			assertTrue("Device position Y is not zero", devicePosition.y() == 0f);
			assertTrue("Device position Z is not zero", devicePosition.z() == 0f);

			System.out.println("Device orientation: " + deviceOrientation);
			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not zero", deviceOrientation.y() == 0f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);

			// Test mounting: height 1000, angle 100, tilt 95. These must appear in the pose as Z
			// position 1000, Y orientation -100 and Z orientation 95.
			float targetHeight = 1000f;
			float targetAngle = 100f;
			float targetTilt = 95f;

			// With the reduction disabled, setSensorMounting must return false, and the pose read
			// just below must still be all zero.
			assertFalse("Setting before enabling did not fail as expected.", polarReduction.setSensorMounting(targetHeight, targetAngle, targetTilt));
			
			deviceOrientation = deviceConfig.readDeviceOrientation();
			devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position: " + devicePosition);
			assertTrue("Device position X is not zero", devicePosition.x() == 0f);
			assertTrue("Device position Y is not zero", devicePosition.y() == 0f);
			assertTrue("Device position Z is not zero", devicePosition.z() == 0f);

			System.out.println("Device orientation: " + deviceOrientation);
			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not zero", deviceOrientation.y() == 0f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);
			
			// test the general case of a reduction
			assertTrue("Could not enable polar reduction", polarReduction.enable());

			// After enable, the same write must succeed and carry into the pose.
			assertTrue("Setting after enabling did fail.", polarReduction.setSensorMounting(targetHeight, targetAngle, targetTilt));
			
			
			deviceOrientation = deviceConfig.readDeviceOrientation();
			devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position: " + devicePosition);
			assertTrue("Device position X is not zero", devicePosition.x() == 0f);
			assertTrue("Device position Y is not zero", devicePosition.y() == 0f);
			// The height is written into the Z position and checked with == here, not with
			// floatEqual.
			assertTrue("Device position Z is not equal to target", devicePosition.z() == targetHeight);

			System.out.println("Device orientation: " + deviceOrientation);
			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			// As in the read test, the angle appears negated in Y: 100 becomes -100.
			assertTrue("Device orientation Y is not equal to target", deviceOrientation.y() == -targetAngle);
			assertTrue("Device orientation Z is not equal to target", deviceOrientation.z() == targetTilt);
			
			// Disables the reduction before the final reset so the reset runs with no reduction
			// on.
			if (polarReduction.isEnabled()) {
				// test the disabling of reduction after this test function
				assertTrue("Could not disable polar reduction", polarReduction.disable());	
			}
			
			// The final reset is checked to bring every pose component back to zero.
			deviceConfig.resetDevicePose();
			
			deviceOrientation = deviceConfig.readDeviceOrientation();
			devicePosition = deviceConfig.readDevicePosition();
			System.out.println("Device position: " + devicePosition);
			assertTrue("Device position X is not zero", devicePosition.x() == 0f);
			assertTrue("Device position Y is not zero", devicePosition.y() == 0f);
			assertTrue("Device position Z is not zero", devicePosition.z() == 0f);

			System.out.println("Device orientation: " + deviceOrientation);
			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not zero", deviceOrientation.y() == 0f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);
		}
	}
	

	/**
	 * Checks that enabling polar reduction sets the Y orientation to -90, that disabling keeps it,
	 * and that a different manually set Y is replaced by -90 on the next enable.
	 */
	@Test
	public void testChangedMountingByReduction() {
		if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
			ms_testDevice.login(3, "client_09");
			IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
			IPolar2DReduction polarReduction = deviceConfig.getPolar2DReduction();

			// Starts from a disabled reduction so the first enable below is a real transition.
			if (polarReduction.isEnabled()) {
				// test the disabling of reduction after this test function
				assertTrue("Could not disable polar reduction", polarReduction.disable());	
			}

			// The reset pose is only printed, not asserted, before the first enable.
			deviceConfig.resetDevicePose();
			
			IVector3f deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Default device orientation: " + deviceOrientation);

			// enable polar reduction
			assertTrue("Could not enable polar reduction", polarReduction.enable());

			// Read right after enable, the expected orientation is X 0, Y -90, Z 0.
			deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Device orientation after enabling polar reduction: " + deviceOrientation);

			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not equal to expected default value", deviceOrientation.y() == -90f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);
			
			// disable polar reduction
			assertTrue("Could not disable polar reduction", polarReduction.disable());
			
			// After disable the orientation must still be (0, -90, 0), so disabling does not undo
			// the change made by enabling.
			deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Device orientation after disabling polar reduction: " + deviceOrientation);

			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not equal to expected default value", deviceOrientation.y() == -90f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);

			// 10 is chosen to differ from -90, so the next enable can be seen overwriting it.
			float badTargetYOrientation = 10f;
			
			// Builds the target orientation with only Y set, from the xyz factory in the order X,
			// Y, Z.
			IVector3f targetOrientation = Vector3f.xyz(0f, badTargetYOrientation, 0f); 
			// The return value of setDeviceOrientation is not checked. The read-back below is what
			// confirms the write.
			deviceConfig.setDeviceOrientation(targetOrientation);
			
			deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Device orientation before enabling polar reduction: " + deviceOrientation);

			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			// Before enable, Y must read exactly 10, which shows the manual orientation was
			// stored.
			assertTrue("Device orientation Y is not equal to expected target value", deviceOrientation.y() == badTargetYOrientation);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);
			
			// enable polar reduction
			assertTrue("Could not enable polar reduction", polarReduction.enable());

			// Enabling again must replace the manual Y of 10 with -90, while X and Z stay 0.
			deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Device orientation after enabling polar reduction: " + deviceOrientation);

			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not equal to expected default value", deviceOrientation.y() == -90f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);

			// disable polar reduction
			assertTrue("Could not disable polar reduction", polarReduction.disable());
			
			// After the final disable the orientation stays at (0, -90, 0). This test does not
			// restore the reset pose or log out.
			deviceOrientation = deviceConfig.readDeviceOrientation();
			System.out.println("Device orientation after disabling polar reduction: " + deviceOrientation);

			assertTrue("Device orientation X is not zero", deviceOrientation.x() == 0f);
			assertTrue("Device orientation Y is not equal to expected default value", deviceOrientation.y() == -90f);
			assertTrue("Device orientation Z is not zero", deviceOrientation.z() == 0f);
		}
	}
	
}
