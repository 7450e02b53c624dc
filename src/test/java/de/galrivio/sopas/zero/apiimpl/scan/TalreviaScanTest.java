/*
 * Runs a Talrevia TCP scan with discovery on for the loopback address and expects no results. It
 * then resets the library defaults and checks that an address lookup still returns null instead of
 * throwing.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.scl.talrevia.discovery.TalreviaDiscovery;
import de.galrivio.sopas.scl.talrevia.transport.Transport;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.TalreviaTCPScanSettings;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The GenTL camera scan: where the native GenTL libraries cannot be loaded (they exist for Windows
 * only) the scan completes and finds no camera instead of failing.
 */
public class TalreviaScanTest {

    @Test
    public void scanWithoutNativeGenTlFindsNoCamera() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        ScanSettings settings = new TalreviaTCPScanSettings.Builder(Arrays.asList(local), Arrays.asList(2112))
                .discovery(true).build();
        // An empty list means the scan ended normally with nothing found. An exception from doScan
        // would fail the test.
        assertTrue(new ScanManager().doScan(Collections.singletonList(settings)).isEmpty());

        // A device disconnect resets the library; the lookup a connect makes still finds none.
        Transport.rebootLibDefaults();
        assertNull(TalreviaDiscovery.getInstance().getDeviceFromInetAddress(50, local));
    }
}
