package de.galrivio.sopas.zero.apiimpl.scan;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

import standin.device.ColaDevice;

/**
 * ET-11 with a CoLa TCP address setting: the scan of 127.0.0.1 over a port with the CoLa A device
 * stand-in and a closed port lists the stand-in once, with the ident and serial number it answers.
 */
public class ColaTcpScanTest {

    @Test
    public void scanOfLocalAddressFindsStandin() throws Exception {
        Properties l_values = new Properties();
        try (InputStream l_in = getClass().getResourceAsStream("/standin/PlainSensor.properties")) {
            l_values.load(l_in);
        }
        ColaDevice l_device = new ColaDevice(0, l_values).start();
        int l_closedPort;
        // The socket takes a free ephemeral port and is closed at the end of the try block, which
        // leaves a port number with no listener.
        try (ServerSocket l_socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            l_closedPort = l_socket.getLocalPort();
        }
        try {
            ScanSettings l_settings = new ColaTCPScanSettings.Builder(Collections.singletonList(InetAddress.getLoopbackAddress()),
                    Arrays.asList(l_closedPort, l_device.getPort()), ColaDialect.COLA_A).build();
            List<? extends IScanResult<?, ?>> l_results = new ScanManager().doScan(Collections.singletonList(l_settings));
            assertEquals(1, l_results.size());
            assertEquals("PlainSensor", l_results.get(0).getDeviceIdent().getName());
            assertEquals("V1.00", l_results.get(0).getDeviceIdent().getVersion());
            assertEquals("00000042", l_results.get(0).getDeviceInfo().getSerialNumber());
        } finally {
            l_device.close();
        }
    }
}
