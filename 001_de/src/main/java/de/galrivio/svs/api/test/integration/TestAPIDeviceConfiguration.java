/*
 * Integration tests that read and write a device's configuration through IDeviceConfiguration.
 * They cover pose, pose reset, integration time, non-ambiguity mode and threshold, confidence
 * algorithm and frame-rate reduction. One device is connected in setUpBeforeClass, shared by every
 * test through the static ms_testDevice, and disconnected in tearDownAfterClass. The writing tests
 * log in, read the current value, write a target, read it back, write the old value again and log
 * out. Pose comparisons go through equals and floatEquals, which allow an absolute tolerance on
 * each component.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.svs.api.DeviceConfigurationFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;
import de.galrivio.svs.api.IDeviceConfiguration.ConfidenceAlgorithm;
import de.galrivio.svs.api.IDeviceConfiguration.IntegrationTime;
import de.galrivio.svs.api.IDeviceConfiguration.NonAmbiguityMode;
import de.galrivio.svs.api.geometry.IVector3f;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.internal.geometry.SimpleMatrix4f;
import de.galrivio.svs.api.internal.geometry.Vector3f;
import de.galrivio.svs.api.test.TestConstants;

import java.util.Iterator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestAPIDeviceConfiguration {
    /**
     * Shared by all tests in the class; it is connected once before the first test and
     * disconnected only after the last.
     */
    static IDevice ms_testDevice;

    @BeforeClass
    public static void setUpBeforeClass() throws Exception {
        // The result of connect is not checked, so setup continues even if it returns false.
        ms_testDevice  = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
        ms_testDevice.connect();
        
        // The cast to Device gives access to the underlying connection. Its connected devices are
        // printed with ident name, version and location name.
        Iterator<IDeviceInfo> iter = ((Device)ms_testDevice).getConnection().getConnectedDevices().iterator();
        System.out.println("List of connected devices:");
        while( iter.hasNext() ) {
            IDeviceInfo nextDevice = iter.next();
            IDeviceIdent deviceIdent = nextDevice.getDeviceIdent();
            System.out.println("DeviceIdent: " + deviceIdent.getName()+" "+deviceIdent.getVersion());
            System.out.println("Location name: " + nextDevice.getLocationName());
        }
    }

    @AfterClass
    public static void tearDownAfterClass() throws Exception {
        ms_testDevice.disconnect();
    }

    @Test
    public void testReadDevicePosition() {
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        IVector3f devicePosition = deviceConfig.getDevicePosition();
        // Any position other than Vector3f.negativeInfinity() counts as a successful read.
        assertNotEquals(Vector3f.negativeInfinity(), devicePosition);
    }
    
    @Test
    public void testReadDeviceOrientation() {
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        IVector3f deviceOrientation = deviceConfig.getDeviceOrientation();
        // Same check as for position: any orientation other than negative infinity passes.
        assertNotEquals(Vector3f.negativeInfinity(), deviceOrientation);
    }
    
    @Test
    public void testWriteDevicePosition() {
        // Logs in at level 3 before any write. The logout at the end of the test is reached only
        // if no assertion throws first.
        ms_testDevice.login(3,
                "<password-level-3>");
        
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        // Runs when the device name contains AG; the second branch runs only when the name equals
        // CX, ignoring case. A name equal to CX cannot contain AG, so at most one branch runs. For
        // any other name, the test writes nothing and passes.
        if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
            IVector3f oldDevicePosition = deviceConfig.getDevicePosition();
            // 1000 is written on every axis, so the read-back can be compared component by
            // component.
            IVector3f newDevicePosition = Vector3f.xyz(1000.0f, 1000.0f, 1000.0f);
            assertTrue( deviceConfig.setDevicePosition(newDevicePosition) );
            IVector3f devicePosition = deviceConfig.getDevicePosition();
            // Reset the device position now.
            deviceConfig.setDevicePosition(oldDevicePosition);
            // The old position is written back before this comparison, so it is restored even if
            // the read-back differs. The result of that restoring write is not asserted.
            assertTrue( equals(newDevicePosition, devicePosition) );
        }

        // Same write, read-back and restore sequence for a device named CX in any letter case.
        if (((Device)ms_testDevice).readDeviceName().equalsIgnoreCase("CX")) {
            IVector3f oldDevicePosition = deviceConfig.getDevicePosition();
            IVector3f newDevicePosition = Vector3f.xyz(1000.0f, 1000.0f, 1000.0f);
            assertTrue( deviceConfig.setDevicePosition(newDevicePosition) );
            IVector3f devicePosition = deviceConfig.getDevicePosition();
            // Reset the device position now.
            deviceConfig.setDevicePosition(oldDevicePosition);
            assertTrue( equals(newDevicePosition, devicePosition) );
        }
        ms_testDevice.logout();
    }
    
    @Test
    public void testWriteDeviceOrientation() {
        ms_testDevice.login(3,
                "<password-level-3>");

        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
            IVector3f oldDrientation = deviceConfig.getDeviceOrientation();
            // The orientation written is 0, 90, 0; the old orientation was captured first so it
            // can be written back.
            IVector3f newDeviceOrientation = Vector3f.xyz(0, 90.0f, 0);
            assertTrue( deviceConfig.setDeviceOrientation(newDeviceOrientation) );
            IVector3f deviceOrientation = deviceConfig.getDeviceOrientation();
            // Reset orientation now.
            assertTrue( deviceConfig.setDeviceOrientation(oldDrientation) );
            // As in the position test, the restore runs before the read-back is compared, but here
            // the restore itself is asserted.
            assertTrue( equals(newDeviceOrientation, deviceOrientation) );
        }
        
        // Same orientation sequence for a device named CX in any letter case.
        if (((Device)ms_testDevice).readDeviceName().equalsIgnoreCase("CX")) {
            IVector3f oldDrientation = deviceConfig.getDeviceOrientation();
            IVector3f newDeviceOrientation = Vector3f.xyz(0, 90.0f, 0);
            assertTrue( deviceConfig.setDeviceOrientation(newDeviceOrientation) );
            IVector3f deviceOrientation = deviceConfig.getDeviceOrientation();
            // Reset orientation now.
            assertTrue( deviceConfig.setDeviceOrientation(oldDrientation) );
            assertTrue( equals(newDeviceOrientation, deviceOrientation) );
        }
        ms_testDevice.logout();
    }
    
    /**
     * Passes only if setDeviceOrientation throws IllegalArgumentException for an orientation with
     * an x component of 190. No login is made for this test.
     */
    @Test(expected=IllegalArgumentException.class)
    public void testOrientationOutOfBounds() {
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        IVector3f newDeviceOrientation = Vector3f.xyz(190f, 90.0f, 90.0f);
        deviceConfig.setDeviceOrientation(newDeviceOrientation);
    }
    
    @Test
    public void testResetPose() {
        ms_testDevice.login(3,
                "<password-level-3>");
        
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
            // The old pose is saved before it is overwritten, so it can be written back after the
            // reset is checked.
            IVector3f oldDevicePosition = deviceConfig.getDevicePosition();
            IVector3f oldDrientation = deviceConfig.getDeviceOrientation();
            
            // Setting position and orientation to some random values,
            deviceConfig.setDeviceOrientation(Vector3f.xyz(90.0f, 90.0f, 90.0f));
            deviceConfig.setDevicePosition(Vector3f.xyz(123.0f, 123.0f, 123.0f));
            
            // before resetting them to zero.
            deviceConfig.resetDevicePose();
            
            // Both vectors must read back as zero within tolerance, showing that the reset
            // replaced the 90 and 123 values written just before.
            IVector3f deviceOrientation = deviceConfig.getDeviceOrientation();
            IVector3f devicePosition = deviceConfig.getDevicePosition();
            
            // Checking if those settings are now the default configuration.
            assertTrue( equals(deviceOrientation, Vector3f.zero()) );
            assertTrue( equals(devicePosition, Vector3f.zero()) );
            
            // Restoring position and orientation
            assertTrue( deviceConfig.setDevicePosition(oldDevicePosition) );
            assertTrue( deviceConfig.setDeviceOrientation(oldDrientation) );
        }
        
        // The CX branch repeats the same save, overwrite, reset, check and restore sequence.
        if (((Device)ms_testDevice).readDeviceName().equalsIgnoreCase("CX")) {
            IVector3f oldDevicePosition = deviceConfig.getDevicePosition();
            IVector3f oldDrientation = deviceConfig.getDeviceOrientation();
            
            // Setting position and orientation to some random values,
            deviceConfig.setDeviceOrientation(Vector3f.xyz(90.0f, 90.0f, 90.0f));
            deviceConfig.setDevicePosition(Vector3f.xyz(123.0f, 123.0f, 123.0f));
            
            // before resetting them to zero.
            deviceConfig.resetDevicePose();
            
            IVector3f deviceOrientation = deviceConfig.getDeviceOrientation();
            IVector3f devicePosition = deviceConfig.getDevicePosition();
            
            // Checking if those settings are now the default configuration.
            assertTrue( equals(deviceOrientation, Vector3f.zero()) );
            assertTrue( equals(devicePosition, Vector3f.zero()) );
            
            // Restoring position and orientation
            assertTrue( deviceConfig.setDevicePosition(oldDevicePosition) );
            assertTrue( deviceConfig.setDeviceOrientation(oldDrientation) );
        }
        ms_testDevice.logout();
    }

    /**
     * Checks if the two vectors are equal with a certain tolerance.
     *
     * @param a the first vector to compare
     * @param b the other vector to compare with
     *
     * @return true if you decide they are equal
     */
    public static boolean equals(IVector3f a, IVector3f b) {
        // All three components must lie within SimpleMatrix4f.FLOAT_EPSILON of each other, and the
        // && chain stops at the first axis that differs. Example: (0, 90, 0) against (0, 90, 0)
        // gives differences of 0, 0 and 0 and returns true.
        return floatEquals(a.x(), b.x(), SimpleMatrix4f.FLOAT_EPSILON)
                && floatEquals(a.y(), b.y(), SimpleMatrix4f.FLOAT_EPSILON)
                && floatEquals(a.z(), b.z(), SimpleMatrix4f.FLOAT_EPSILON);
    }

    /**
     * Checks if two floats are numerically equal.
     *
     * @param f1
     *            first number to compare
     * @param f2
     *            second number to compare
     * @param accuracy
     *            threshold for absolute error
     *
     * @return true if you decide they are equal
     */
    public static boolean floatEquals(float f1, float f2, float accuracy) {
        // Uses absolute, not relative, error. 1000.0 against 1000.0 gives 0 and passes. NaN on
        // either side makes the difference NaN and the comparison false, and infinity minus
        // infinity does the same.
        return Math.abs(f1 - f2) <= accuracy;
    }

    @Test
    public void testIntegrationTime() {
        // Logs in at level 4, while the pose tests use level 3.
        ms_testDevice.login(4,
                "<password-level-4>");
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        IntegrationTime currentIntTime = deviceConfig.readIntegrationTime();
        // The saved value must not be INVALID, because it is written back at the end of the test.
        assertFalse("Integration time is invalid.", currentIntTime.equals(IntegrationTime.INVALID));
        
        IntegrationTime targetIntTime = IntegrationTime.MS_2000;
        float targetIntTimeInMS = 2.0f;
        // Checks the enum's millisecond conversion without the device: MS_2000 must convert to
        // within 0.01 of 2.0.
        assertTrue("Conversion in Milliseconds is not correct.", Math.abs(targetIntTimeInMS - targetIntTime.asFloatInMilliseconds()) < 0.01f);
        assertTrue("Integration time is not set successfully.", deviceConfig.setIntegrationTime(targetIntTime));
        IntegrationTime newIntTime = deviceConfig.readIntegrationTime();
        assertTrue("Integration time is not set correctly.", newIntTime.equals(targetIntTime));
        
        // Writes the saved value back and reads it again, so the device ends with its original
        // setting.
        assertTrue("Integration time is not set successfully.", deviceConfig.setIntegrationTime(currentIntTime));
        newIntTime = deviceConfig.readIntegrationTime();
        assertTrue("Integration time is not reset correctly.", newIntTime.equals(currentIntTime));
        ms_testDevice.logout();
    }
    
    @Test
    public void testNonAmbiguityMode() {
        ms_testDevice.login(4,
                "<password-level-4>");
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        NonAmbiguityMode currentMode = deviceConfig.readNonAmbiguityMode();
        // The saved mode must not be INVALID, because it is written back at the end.
        assertFalse("Non-ambiguity mode is invalid.", currentMode.equals(NonAmbiguityMode.INVALID));
        
        // OFF is the target mode; the saved mode is restored after the read-back.
        NonAmbiguityMode targetMode = NonAmbiguityMode.OFF;
        assertTrue("Non-ambiguity mode is not set successfully.", deviceConfig.setNonAmbiguityMode(targetMode));
        NonAmbiguityMode newMode = deviceConfig.readNonAmbiguityMode();
        assertTrue("Non-ambiguity mode is not set correctly.", newMode.equals(targetMode));
        
        assertTrue("Non-ambiguity mode is not set successfully.", deviceConfig.setNonAmbiguityMode(currentMode));
        newMode = deviceConfig.readNonAmbiguityMode();
        assertTrue("Non-ambiguity mode is not reset correctly.", newMode.equals(currentMode));
        ms_testDevice.logout();
    }
    
    @Test
    public void testNonAmbiguityThreshold() {
        ms_testDevice.login(4,
                "<password-level-4>");
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        short currentThreshold = deviceConfig.readNonAmbiguityThreshold();
        // (short) -1 is the reading treated as invalid.
        assertFalse("Non-ambiguity threshold is invalid.", currentThreshold == (short) -1);
        
        // 50 is written and must read back exactly, since the shorts are compared with ==.
        short targetThreshold = (short) 50;
        assertTrue("Non-ambiguity threshold is not set successfully.", deviceConfig.setNonAmbiguityThreshold(targetThreshold));
        short newThreshold = deviceConfig.readNonAmbiguityThreshold();
        assertTrue("Non-ambiguity threshold is not set correctly.", newThreshold == targetThreshold);
        
        assertTrue("Non-ambiguity threshold is not set successfully.", deviceConfig.setNonAmbiguityThreshold(currentThreshold));
        newThreshold = deviceConfig.readNonAmbiguityThreshold();
        assertTrue("Non-ambiguity threshold is not reset correctly.", newThreshold == currentThreshold);
        ms_testDevice.logout();
    }
    
    @Test
    public void testConfidenceAlgorithm() {
        ms_testDevice.login(3,
                "<password-level-3>");
        IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
        
        ConfidenceAlgorithm currentAlgo = deviceConfig.readConfidenceAlgorithm();
        assertFalse("Confidence algorithm is invalid.", currentAlgo.equals(NonAmbiguityMode.INVALID));
        
        // Three algorithms are written in turn, and each is read back before the next. The saved
        // algorithm is then restored.
        ConfidenceAlgorithm targetAlgo = ConfidenceAlgorithm.SQUAREAMP;
        assertTrue("Confidence algorithm is not set successfully.", deviceConfig.setConfidenceAlgorithm(targetAlgo));
        ConfidenceAlgorithm newAlgo = deviceConfig.readConfidenceAlgorithm();
        assertTrue("Confidence algorithm is not set correctly.", newAlgo.equals(targetAlgo));
 
        targetAlgo = ConfidenceAlgorithm.SINGLESHOT;
        assertTrue("Confidence algorithm is not set successfully.", deviceConfig.setConfidenceAlgorithm(targetAlgo));
        newAlgo = deviceConfig.readConfidenceAlgorithm();
        assertTrue("Confidence algorithm is not set correctly.", newAlgo.equals(targetAlgo));
        
        targetAlgo = ConfidenceAlgorithm.SIMPLESTATIC;
        assertTrue("Confidence algorithm is not set successfully.", deviceConfig.setConfidenceAlgorithm(targetAlgo));
        newAlgo = deviceConfig.readConfidenceAlgorithm();
        assertTrue("Confidence algorithm is not set correctly.", newAlgo.equals(targetAlgo));
        
        assertTrue("Confidence algorithm is not set successfully.", deviceConfig.setConfidenceAlgorithm(currentAlgo));
        newAlgo = deviceConfig.readConfidenceAlgorithm();
        assertTrue("Confidence algorithm is not reset correctly.", newAlgo.equals(currentAlgo));
        ms_testDevice.logout();
    }
    
    @Test
    public void testFrameRateReduction() {
        // Only devices whose name contains AG are tested. Login and logout sit inside the branch,
        // so other devices are never logged in and the test passes without checks.
        if (((Device)ms_testDevice).readDeviceName().contains("AG")) {
            ms_testDevice.login(3,
                    "<password-level-3>");
            IDeviceConfiguration deviceConfig = DeviceConfigurationFactory.obtainDeviceConfiguration(ms_testDevice);
            
            int currentValue = deviceConfig.readFrameRateReduction();
            // A reading of -1 is treated as invalid.
            assertFalse("Frame rate reduction value is invalid.", currentValue == -1);
            
            // 5 is written and read back, then the saved value is written and read back again.
            int targetValue = 5;
            assertTrue("Frame rate reduction is not set successfully.", deviceConfig.setFrameRateReduction(targetValue));
            int newValue = deviceConfig.readFrameRateReduction();
            assertTrue("Frame rate reduction is not set correctly.", newValue == targetValue);
            
            assertTrue("Frame rate reduction is not set successfully.", deviceConfig.setFrameRateReduction(currentValue));
            newValue = deviceConfig.readFrameRateReduction();
            assertTrue("Frame rate reduction is not reset correctly.", newValue == currentValue);
            ms_testDevice.logout();
        }
    }
}
