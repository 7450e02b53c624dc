/*
 * A short example of the vision-sensor API (001 de.galrivio.svs.api) for the camera stand-in
 * (ColaDevice with StandinCamera.properties, -description StandinCamera.xml and -blob); it is no
 * stand-in itself. It connects in CoLa B with the camera's plain description (connect(false): the
 * API's connect() and the upload from the device read only encrypted descriptions), logs in,
 * starts the acquisition, prints what the blob listener gets, stops, triggers one frame, logs out.
 *
 * Arguments: [ip [port [blob port [description]]]], defaults 127.0.0.1 2112 2114 and
 * stubs/src/main/resources/standin/StandinCamera.xml. Exit 0, or 1 when the API refuses the
 * address, 2 when the connection fails, 3 when frames are missing.
 */
package standin.device;

import de.galrivio.svs.api.AbstractDataListener;
import de.galrivio.svs.api.DataReceiverFactory;
import de.galrivio.svs.api.DeviceFactory;
import de.galrivio.svs.api.IData;
import de.galrivio.svs.api.IDataReceiver;
import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.ag.IDepthMapData;
import de.galrivio.svs.api.internal.Device;

import java.nio.ByteOrder;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** Vision-sensor API example against the camera stand-in. */
public final class CameraExample {

    private CameraExample() {
    }

    public static void main(String[] args) throws InterruptedException {
        String l_ip = args.length > 0 ? args[0] : "127.0.0.1";
        int l_port = args.length > 1 ? Integer.parseInt(args[1]) : 2112;
        int l_blobPort = args.length > 2 ? Integer.parseInt(args[2]) : 2114;
        String l_description = args.length > 3 ? args[3] : "stubs/src/main/resources/standin/StandinCamera.xml";

        IDevice l_device = DeviceFactory.obtainDevice(l_ip, l_description, l_port);
        if (l_device == null) {
            System.out.println("The API refused the address \"" + l_ip + "\"");
            System.exit(1);
        }
        if (!((Device) l_device).connect(false)) {
            System.out.println("Not connected to " + l_ip + ":" + l_port);
            System.exit(2);
        }
        System.out.println("Device: " + l_device.readDeviceName() + " "
            + ((Device) l_device).getConnection().getConnectedDevices().get(0).getDeviceIdent().getVersion());
        l_device.login(3, "client");

        final Semaphore l_frames = new Semaphore(0);
        IDataReceiver l_receiver = DataReceiverFactory.obtainDataReceiver(l_ip, l_blobPort);
        l_receiver.addListener(new AbstractDataListener() {
            private IData m_data;
            private int m_count;

            @Override
            public void handleIncomingData(IData data) {
                m_data = data;
                m_count++;
                IDepthMapData l_map = data.getDepthMapData();
                int l_columns = l_map.getCameraParameters().getNumberOfColumns();
                int l_rows = l_map.getCameraParameters().getNumberOfRows();
                int l_center = (l_rows / 2 * l_columns + l_columns / 2) * 2;
                System.out.println("Frame " + l_map.getFrameNumber() + ": " + data.getAvailableChannels() + " " + l_columns
                    + " x " + l_rows + ", quality " + l_map.getDataQuality() + ", distance at the center "
                    + (l_map.getDistanceData().order(ByteOrder.LITTLE_ENDIAN).getShort(l_center) & 0xFFFF));
                l_frames.release();
            }

            @Override
            public IData getData() {
                return m_data;
            }

            @Override
            public void reset() {
                m_data = null;
                m_count = 0;
            }

            @Override
            public int getDataCount() {
                return m_count;
            }
        });
        l_receiver.startListening();

        l_device.startImageAcquisition();
        boolean l_played = l_frames.tryAcquire(3, 5, TimeUnit.SECONDS);
        l_device.stopImageAcquisition();
        Thread.sleep(500);
        l_frames.drainPermits();
        l_device.triggerSingleImageAcquisition();
        boolean l_triggered = l_frames.tryAcquire(1, 5, TimeUnit.SECONDS);
        Thread.sleep(500);
        System.out.println("Acquisition: " + (l_played ? "3 frames or more" : "too few frames") + "; trigger: "
            + (l_triggered ? 1 + l_frames.availablePermits() : 0) + " frame(s)");

        l_receiver.stopListening();
        l_device.logout();
        l_device.disconnect();
        System.exit(l_played && l_triggered ? 0 : 3);
    }
}
