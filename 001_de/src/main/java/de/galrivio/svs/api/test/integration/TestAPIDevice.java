/*
 * Integration tests that drive a networked device, obtained through DeviceFactory at the address
 * from TestConstants. They check that connecting with various description files succeeds or fails
 * as expected, that the connection state toggles correctly, that getters echo the factory
 * arguments, and that image acquisition can be started, stopped and single-triggered. Each test
 * obtains its own device into m_testDevice and disconnects it itself, so no connection is shared
 * between tests. The acquisition tests first read whether the device is already acquiring and
 * restore that state afterwards.
 */
package de.galrivio.svs.api.test.integration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestConstants;
import de.galrivio.svs.api.test.TestDataListener;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Ignore;
import org.junit.Test;

public class TestAPIDevice {

    /**
     * Number of stop, trigger and receive cycles that testSingleImageAcquisition repeats; each
     * cycle builds a fresh receiver and latch.
     */
    private static final int RUNS = 5;
    /**
     * Reassigned by every test; several tests set it to null after disconnecting, and no test
     * reads the value another test left.
     */
    private IDevice m_testDevice;
    /**
     * Set only by testSingleImageAcquisition, which replaces it on each pass of its loop.
     */
    private IDataReceiver m_testDataReceiver;

    @Test
    public void testConnectIP() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress());
        assertTrue( m_testDevice.connect() );
        m_testDevice.disconnect();
        m_testDevice = null;
    }

    @Test
    public void testConnectIPSDD() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
        assertTrue( m_testDevice.connect() );
        m_testDevice.disconnect();
        m_testDevice = null;
    }

    @Test
    public void testConnectIPsUDD() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
        assertTrue( m_testDevice.connect() );
        m_testDevice.disconnect();
        m_testDevice = null;
    }

    @Test
    public void testConnectIPFilenamePort() throws Exception {
        // Same description file as testConnectIPSDD, but with port 2112 passed explicitly.
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd", 2112);
        assertTrue( m_testDevice.connect() );
        m_testDevice.disconnect();
        m_testDevice = null;
    }

    @Test
    public void testConnectIPWrongSDD() throws Exception {
        // This description file must make connect return false; no disconnect follows because no
        // connection is expected.
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\helloworlddevice.sdd");
        assertFalse("Connect did not fail as expected.", m_testDevice.connect());
        m_testDevice = null;
    }

    @Test
    @Ignore
    public void testConnectIPOldSDD() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraWrong.sdd");
        assertFalse("Connect did not fail as expected.", m_testDevice.connect());
        m_testDevice = null;
    }

    @Test
    public void testConnection() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
        assertFalse(m_testDevice.isConnected());
        assertTrue(m_testDevice.connect());
        assertTrue(m_testDevice.isConnected());
        m_testDevice.disconnect();
        assertFalse(m_testDevice.isConnected());
    }

    @Test
    public void testConnectionStress() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
        // Fifty connect and disconnect cycles on one device object. The first assertFalse in each
        // cycle checks that the previous disconnect took effect. Connect's return value is not
        // asserted; isConnected is checked instead.
        for (int i = 0; i < 50; i++) {
            assertFalse(m_testDevice.isConnected());
            m_testDevice.connect();
            assertTrue(m_testDevice.isConnected());
            m_testDevice.disconnect();
            assertFalse(m_testDevice.isConnected());
        }
    }

    @Test
    public void testGetterIPAddress() throws Exception {
        // No connect here: each getter is compared, ignoring case, with the argument given to the
        // factory.
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd", 2112);
        assertTrue(m_testDevice.getIPAddress().equalsIgnoreCase(TestConstants.getIPAddress()));
        m_testDevice.disconnect();
    }

    @Test
    public void testGetterFilename() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd", 2112);
        assertTrue(m_testDevice.getUsedFile().equalsIgnoreCase("test\\V3SCamera.sdd"));
        m_testDevice.disconnect();
    }

    @Test
    public void testImageAcquisition() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCameraEt.cid.processed.xml");
        assertTrue("Could not connect", m_testDevice.connect());

        // The cast to Device gives raw access to the autostart variable, which decides whether
        // acquisition should already be running right after connect.
        IDAVariable autostartVar = ((Device)m_testDevice).getVariable("autostart");
        boolean autoStartActive = autostartVar.read().getBoolean();


        if (autoStartActive) {
            assertTrue("Expected that the device is starting image acquisition on startup.",
                    m_testDevice.isImageAcquisitionStarted());
        } else {
            assertFalse(m_testDevice.isImageAcquisitionStarted());
            m_testDevice.startImageAcquisition();
            assertTrue("Expected that the device has now started image acquisition.",
                m_testDevice.isImageAcquisitionStarted());
        }

        // Both branches above end with acquisition running, so this stop must turn it off.
        m_testDevice.stopImageAcquisition();
        assertFalse(m_testDevice.isImageAcquisitionStarted());

        // Restarts acquisition only if autostart had it running, leaving the device as it was
        // found.
        if (autoStartActive) {
            m_testDevice.startImageAcquisition();
        }

        m_testDevice.disconnect();
    }
    
    @Test
    public void testSingleImageAcquisition() throws Exception {
        m_testDevice = DeviceFactory.obtainDevice(TestConstants.getIPAddress(), "test\\V3SCamera.sdd");
        m_testDevice.connect();
        for (int i = 0; i < RUNS; i++) {
            System.out.println("Run #"+i);
            // Acquisition is stopped first so that the image counted is the one produced by the
            // single trigger; wasStarted records whether to restart it afterwards.
            boolean wasStarted = m_testDevice.isImageAcquisitionStarted();
            if (wasStarted)
                m_testDevice.stopImageAcquisition();
            assertFalse(m_testDevice.isImageAcquisitionStarted());
            
            m_testDataReceiver = DataReceiverFactory.obtainDataReceiver(TestConstants.getIPAddress());
            int numBlobsToBeReceived = 1;
            // One expected image. The wait below succeeds once this latch count reaches zero, and
            // the latch is handed only to the listener.
            CountDownLatch l_latch = new CountDownLatch(numBlobsToBeReceived);
            AbstractDataListener myTestListener = new TestDataListener(l_latch);
            m_testDataReceiver.addListener(myTestListener);
            m_testDataReceiver.startListening();
            // Clears the listener's count after listening starts, so the check below begins from
            // zero.
            myTestListener.reset();
            assertTrue(myTestListener.getDataCount() == 0);
            m_testDevice.triggerSingleImageAcquisition();
            // Waits up to 5000 ms. A timeout is printed and fails the test.
            boolean await = l_latch.await(5000, TimeUnit.MILLISECONDS);
            // Listening stops and acquisition is restored before the assertion, so a run with no
            // image still leaves the receiver stopped and the device in its earlier state.
            m_testDataReceiver.stopListening();
            if (wasStarted)
                m_testDevice.startImageAcquisition();
            if(await == false) System.out.println("Await:" + await);
            assertTrue("No image received after single image trigger.", await);
        }
        m_testDevice.disconnect();
    }
    
}
