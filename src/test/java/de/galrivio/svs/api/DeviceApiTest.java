/*
 * Runs the whole path from a local ColaDevice, built from a properties table and an XML
 * description, through DeviceFactory and a data receiver on the blob port to a TestDataListener.
 * The test connects, checks the device name, triggers one image and waits up to five seconds on a
 * latch that the listener counts down. After a pause it stops listening and disconnects, then
 * checks that exactly one frame of 8 by 6 distance values arrived.
 */
package de.galrivio.svs.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.internal.Device;
import de.galrivio.svs.api.test.TestDataListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteOrder;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import standin.device.ColaDevice;

/**
 * API-01: the vision-sensor API connects in CoLa B to the camera stand-in with its plain
 * description, and a trigger brings one frame through the blob port to the data listener.
 */
public class DeviceApiTest {

    /**
     * A relative path, resolved against the working directory, so the test must run from the
     * directory this path starts from.
     */
    private static final File TABLES = new File("stubs/src/main/resources/standin");

    @Test
    public void triggerDeliversOneFrame() throws Exception {
        Properties l_table = new Properties();
        try (InputStream l_in = new FileInputStream(new File(TABLES, "StandinCamera.properties"))) {
            l_table.load(l_in);
        }
        File l_description = new File(TABLES, "StandinCamera.xml");
        // The port the API connects to is not fixed but read back with getPort(); sendBlobs
        // likewise returns the blob port the receiver must use.
        ColaDevice l_camera = new ColaDevice(0, l_table).describe(l_description).start();
        int l_blobPort = l_camera.sendBlobs(0);
        try {
            IDevice l_device = DeviceFactory.obtainDevice("127.0.0.1", l_description.getPath(), l_camera.getPort());
            // connect is called on the internal Device class, hence the cast of what DeviceFactory
            // returns.
            assertTrue(((Device) l_device).connect(false));
            assertEquals("StandinCameraAG", l_device.readDeviceName());

            CountDownLatch l_frame = new CountDownLatch(1);
            TestDataListener l_listener = new TestDataListener(l_frame);
            IDataReceiver l_receiver = DataReceiverFactory.obtainDataReceiver("127.0.0.1", l_blobPort);
            l_receiver.addListener(l_listener);
            l_receiver.startListening();
            // the stand-in takes the blob connection on a thread of its own
            Thread.sleep(300);
            // Acquisition must not be running before the single trigger.
            assertFalse(l_device.isImageAcquisitionStarted());
            l_device.triggerSingleImageAcquisition();
            assertTrue(l_frame.await(5, TimeUnit.SECONDS));
            // The pause after the latch gives any further frame time to arrive before listening
            // stops, so that the exact count of 1 below would catch it.
            Thread.sleep(300);
            l_receiver.stopListening();
            l_device.disconnect();

            assertEquals(1, l_listener.getDataCount());
            IDepthMapData l_map = l_listener.getData().getDepthMapData();
            assertEquals(1, l_map.getFrameNumber());
            assertEquals(8, l_map.getCameraParameters().getNumberOfColumns());
            // With 8 columns of 16-bit little-endian values, row 2, column 3 is value 2*8+3 = 19
            // at byte 38; 1000 + 20 + 3 + frame 1 gives 1024.
            assertEquals(6, l_map.getCameraParameters().getNumberOfRows());
            // row 2, column 3 of the generated image: 1000 + 10 * row + column + frame number
            assertEquals(1024, l_map.getDistanceData().order(ByteOrder.LITTLE_ENDIAN).getShort((2 * 8 + 3) * 2));
        } finally {
            // The ColaDevice is closed even when an assertion fails.
            l_camera.close();
        }
    }
}
