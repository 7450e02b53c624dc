/*
 * Covers two scan cases in ScanManager. In the first, an AggregatedScanResult holding two proxied
 * devices at the same address goes into the private m_searchSensors field. The private
 * internalScan is then called by reflection, and no normal result may come back. In the second,
 * the shared USBDeviceFactory is set to the Android platform with a plain object as USB manager.
 * doScan must then drop the USB setting and return an empty list. The factory is reset in finally.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.internal.communication.ColaProtocol;
import de.galrivio.sopas.scl.internal.communication.Endpoint;
import de.galrivio.sopas.usb.USBDeviceFactory;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.AggregatedScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IEthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Devices found by the CoLa2 discovery are sorted into normal results and reachable duplicates. */
public class ScanManagerTest {

    /** A reachable device at 127.0.0.1, found over the host address 127.0.0.1, with one CoLa2 endpoint. */
    private static IEthernetColaDiscoveryResult device(String mac) {
        // Every proxy reports the loopback address as both IP and host address, so two calls with
        // different MACs give two devices at one address. Unlisted methods returning boolean give
        // false, because a proxy returning null for a primitive boolean throws. All others give
        // null.
        return (IEthernetColaDiscoveryResult) Proxy.newProxyInstance(ScanManagerTest.class.getClassLoader(),
                new Class<?>[] { IEthernetColaDiscoveryResult.class }, (proxy, method, args) -> {
                    switch (method.getName()) {
                    // The device serves as its own Ethernet scan result.
                    case "toEthernetScanResult": return proxy;
                    case "getIPAddress": case "getHostAddress": return InetAddress.getLoopbackAddress();
                    case "getMacAddress": return new MacAddress(mac);
                    case "isReachable": return true;
                    case "getHighestCola2Version": return ColaProtocol.CoLa2_0;
                    case "getPortNumber": return 2122L;
                    case "getEndianess": return ByteOrder.BIG_ENDIAN;
                    case "getLegacyVersion": return "V1.00";
                    case "getEndpoints": return Collections.singletonList(new Endpoint(ColaProtocol.CoLa2_0.getLabel(), 2122));
                    default: return method.getReturnType() == boolean.class ? (Object) false : null;
                    }
                });
    }

    @Test
    public void twoReachableDevicesWithTheSameAddressAreNoNormalResults() throws Exception {
        AggregatedScanResult l_found = new AggregatedScanResult();
        l_found.addColaScanResult("00:06:77:00:00:01", device("00:06:77:00:00:01"));
        l_found.addColaScanResult("00:06:77:00:00:02", device("00:06:77:00:00:02"));
        ScanManager l_manager = new ScanManager();
        // The private field is replaced, so internalScan works on the two prepared devices.
        Field l_searchSensors = ScanManager.class.getDeclaredField("m_searchSensors");
        l_searchSensors.setAccessible(true);
        l_searchSensors.set(l_manager, l_found);
        Method l_internalScan = ScanManager.class.getDeclaredMethod("internalScan", ScanSettings.class);
        l_internalScan.setAccessible(true);

        // Default CoLa2 discovery settings are used. The result is read only as a list.
        List<?> l_results = (List<?>) l_internalScan.invoke(l_manager, new Cola2DiscoveryScanSettings.Builder().build());

        // Both devices are reachable and share one address, so neither may count as a normal
        // result.
        assertEquals(0, l_results.size());
    }

    /** A USB device list that stays null (the Android device gives none) drops the USB setting instead of failing the scan. */
    @Test
    public void usbSettingWithoutDevicePathsIsDropped() {
        // INSTANCE is shared by the whole JVM. Both settings are put back in finally so later
        // tests see the factory unchanged.
        USBDeviceFactory.INSTANCE.setPlatform("Android");
        USBDeviceFactory.INSTANCE.setUsbManager(new Object());
        try {
            List<ScanSettings> l_settings = new ArrayList<ScanSettings>();
            l_settings.add(new ColaUSBScanSettings.Builder(ColaDialect.COLA_A).build());

            // The USB setting is dropped and does not fail the scan, leaving no results.
            assertEquals(0, new ScanManager().doScan(l_settings).size());
        } finally {
            USBDeviceFactory.INSTANCE.setPlatform(null);
            USBDeviceFactory.INSTANCE.setUsbManager(null);
        }
    }
}
