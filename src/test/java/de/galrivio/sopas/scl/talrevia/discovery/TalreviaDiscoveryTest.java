package de.galrivio.sopas.scl.talrevia.discovery;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.scl.talrevia.transport.Transport;

import java.net.InetAddress;

import org.junit.Test;

/**
 * The GenTL camera search the device scan runs: where the native GenTL libraries cannot be
 * loaded (they exist for Windows only) it finds no camera instead of failing.
 */
public class TalreviaDiscoveryTest {

    @Test
    public void searchWithoutNativeGenTlFindsNoCamera() throws Exception {
        TalreviaDiscovery.clearDiscovery();
        assertTrue(TalreviaDiscovery.getInstance().searchDevices(100).isEmpty());
        assertNull(TalreviaDiscovery.getInstance().getDeviceFromInetAddress(50, InetAddress.getByName("127.0.0.1")));
        // A device disconnect resets the library; the next search loads again and still finds none.
        Transport.rebootLibDefaults();
        assertTrue(TalreviaDiscovery.getInstance().searchDevices(100).isEmpty());
    }
}
