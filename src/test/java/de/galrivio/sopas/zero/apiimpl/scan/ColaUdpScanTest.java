package de.galrivio.sopas.zero.apiimpl.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.ColaDiscovery;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.filter.AcceptAnythingFilter;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Properties;

import org.junit.Assume;
import org.junit.Test;

import standin.device.ColaDevice;
import standin.device.ColaScanResponder;

/**
 * DEV-01 / ET-13: the UDP scan (broadcast to the interfaces, port 30718) finds the device stand-in
 * with its name and address, and an IP change through IPManager reaches it.
 */
public class ColaUdpScanTest {

    @Test
    public void udpScanFindsStandinAndSetsItsAddress() throws Exception {
        // the scan broadcasts on the interfaces other than loopback
        boolean l_broadcast = false;
        // getBroadcast returns null for IPv6 addresses, so only an up, non-loopback interface with
        // an IPv4 broadcast address sets the flag.
        for (NetworkInterface l_interface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InterfaceAddress l_address : l_interface.getInterfaceAddresses()) {
                l_broadcast |= l_interface.isUp() && !l_interface.isLoopback() && l_address.getBroadcast() != null;
            }
        }
        // Assume skips the test instead of failing it on machines without such an interface.
        Assume.assumeTrue("no network interface with a broadcast address", l_broadcast);
        Properties l_values = new Properties();
        try (InputStream l_in = getClass().getResourceAsStream("/standin/StandinDevice.properties")) {
            l_values.load(l_in);
        }
        ColaDevice l_device = new ColaDevice(0, l_values).start();
        // The responder answers scan requests on this UDP port for the device it is given, which
        // has already been started.
        ColaScanResponder l_responder = new ColaScanResponder(30718, l_device).start();
        try {
            IColaDiscoveryResult l_found = new ColaDiscovery(1000, false, true).searchSensors(new AcceptAnythingFilter(),
                    new ScanListenerSupport(), ScanManager.ScanType.CoLa1AndCoLa2).getColaScanResults().get("00:06:77:00:00:01");
            assertNotNull("stand-in not found by the UDP scan", l_found);
            assertEquals("StandinDevice", l_found.getName());
            assertEquals(InetAddress.getLoopbackAddress(), l_found.toEthernetScanResult().getIPAddress());

            new IPManager().setIPAddress(l_found, InetAddress.getByName("127.0.0.2"), InetAddress.getByName("255.0.0.0"), null);
            assertEquals("127.0.0.2", l_device.getValue("scan.ip"));
        } finally {
            // The responder is closed before the device it answers for.
            l_responder.close();
            l_device.close();
        }
    }
}
