/*
 * Translates between scan settings, which describe a search over lists of addresses, ports or com
 * ports, and concrete connection settings for one endpoint, in both directions. It also builds the
 * matching scan result object for a found device, and rebuilds Cola settings with a different
 * addressing mode. convertScanSettings2Settings expands one scan setting into one connection
 * setting per endpoint, while createScanSettings folds one connection setting back into a scan
 * setting whose lists hold a single entry. createScanResult and createHubScanResult pair device
 * info, connection setting and scan setting into a result, and sumUpAdditionTimeouts climbs the
 * hub address chain to add up extra timeouts. All methods are static with no shared state, and
 * each picks its branch by an instanceof chain on the runtime type, so an object matching several
 * tests takes the first.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaByteSettings;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUDPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2SerialSettings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.hiperface.HiperfaceSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2EthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2SerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2TCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2USBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HiperfaceScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.IOLinkScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ODSeriesScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.SerialLinkScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IAutoIPResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class for scan routines.
 *
 */
final class ScanUtils {

    /**
     * ScanSettings2Settings converter.
     *
     * @param scanSetting
     *            ScanSettings object
     * @return Target settings objects as list.
     */
    static List<Settings> convertScanSettings2Settings(ScanSettings scanSetting) {
        // The list starts empty and is filled by at most one branch, so a scan setting of a type
        // none of the tests match, including null, yields an empty list rather than an error.
        List<Settings> l_ret = new ArrayList<Settings>();
        // Cola Ethernet scans expand to the cross product of addresses and ports, address-major: 2
        // addresses with ports [2111, 2112] give 4 TCP settings, both ports of the first address
        // coming first. An empty address or port list gives no settings at all.
        if (scanSetting instanceof ColaEthernetScanSettings) {
            ColaEthernetScanSettings l_ethernetScanSettings = ((ColaEthernetScanSettings) scanSetting)
                    .toColaEthernetVariant();
            for (InetAddress l_address : l_ethernetScanSettings.getIpAddresses()) {
                for (int l_port : l_ethernetScanSettings.getPorts()) {
                    // Every generated TCP setting shares the dialect, byte order, addressing mode,
                    // connect timeout and duplex mode of the scan setting; only address and port
                    // differ.
                    l_ret.add(new ColaTCPSettings.Builder(l_address, l_port, l_ethernetScanSettings.getDialect())
                            .byteOrder(l_ethernetScanSettings.getByteOrder())
                            .colaAddressingMode(l_ethernetScanSettings.getAddressingMode())
                            .connectTimeout(l_ethernetScanSettings.getConnectTimeout())
                            .duplexMode(l_ethernetScanSettings.getDuplexMode()).build());
                }
            }
        }
        else if (scanSetting instanceof ColaSerialScanSettings) {
            // Cola serial scans produce one setting per com port, each carrying the same line
            // parameters (baud rate, data bits, parity, stop bits), the SI-link flags and all
            // transparent-mode options.
            ColaSerialScanSettings l_serialScanSettings = ((ColaSerialScanSettings) scanSetting)
                    .toColaSerialVariant();
            for (String l_comPort : l_serialScanSettings.getComPorts()) {
                l_ret.add(
                        new ColaSerialSettings.Builder(l_comPort, l_serialScanSettings.getBaudrate(),
                                l_serialScanSettings.getDatabits(), l_serialScanSettings.getParity(),
                                l_serialScanSettings.getStopbits(), l_serialScanSettings.getDialect())
                                        .byteOrder(l_serialScanSettings.getByteOrder())
                                        .colaAddressingMode(l_serialScanSettings.getAddressingMode())
                                        .connectTimeout(l_serialScanSettings.getConnectTimeout())
                                        .duplexMode(l_serialScanSettings.getDuplexMode())
                                        .siLinkWakeupEnabled(l_serialScanSettings.isSILinkWakeupEnabled())
                                        .siLink2TransparentModeEnabled(
                                                l_serialScanSettings.isSILink2TransparentModeEnabled())
                                        .transparentModeBaudrate(l_serialScanSettings.getTransparentModeBaudrate())
                                        .transparentModeDatabits(l_serialScanSettings.getTransparentModeDatabits())
                                        .transparentModeParity(l_serialScanSettings.getTransparentModeParity())
                                        .transparentModeReturnPattern(
                                                l_serialScanSettings.getTransparentModeReturnPattern())
                                        .build());
            }
        }
        else if (scanSetting instanceof ColaUSBScanSettings) {
            // A USB scan setting holds one device path, so exactly one USB setting is produced,
            // with the pipe termination flags and transfer timeouts taken over as they are.
            ColaUSBScanSettings l_usbScanSettings = ((ColaUSBScanSettings) scanSetting).toColaUSBVariant();
            l_ret.add(new ColaUSBSettings.Builder(l_usbScanSettings.getDialect())
                    .byteOrder(l_usbScanSettings.getByteOrder())
                    .colaAddressingMode(l_usbScanSettings.getAddressingMode())
                    .connectTimeout(l_usbScanSettings.getConnectTimeout())
                    .duplexMode(l_usbScanSettings.getDuplexMode()).usbDevicePath(l_usbScanSettings.getUSBDevicePath())
                    .usbInputPipeShortPacketTerminate(l_usbScanSettings.isUSBInputPipeShortPacketTerminate())
                    .usbOutputPipeShortPacketTerminate(l_usbScanSettings.isUSBOutputPipeShortPacketTerminate())
                    .usbInputPipeTransferTimeout(l_usbScanSettings.getUSBInputPipeTransferTimeout())
                    .usbOutputPipeTransferTimeout(l_usbScanSettings.getUSBOutputPipeTransferTimeout()).build());
        }
        else if (scanSetting instanceof HiperfaceScanSettings) {
            // Only the baud rate is carried into the Hiperface setting; one setting is added.
            HiperfaceScanSettings l_hiperfaceScanSettings = scanSetting.toHiperfaceVariant();
            l_ret.add(new HiperfaceSettings.Builder().baudRate(l_hiperfaceScanSettings.getBaudRate()).build());

        }
        else if (scanSetting instanceof IOLinkScanSettings) {
            // One IO-Link setting is added, built from connection type and connection string, with
            // the poll delay set on top.
            IOLinkScanSettings l_ioLinkScanSettings = scanSetting.toIOLinkVariant();
            l_ret.add(new IOLinkSettings.Builder(l_ioLinkScanSettings.getConnectionType(),
                    l_ioLinkScanSettings.getConnectionString()).pollDelay(l_ioLinkScanSettings.getPollDelay()).build());

        }
        else if (scanSetting instanceof ODSeriesScanSettings) {
            // OD series scans give one setting per com port, using only the five line parameters.
            ODSeriesScanSettings l_odSeriesScanSettings = scanSetting.toODSeriesVariant();
            for (String l_comPort : l_odSeriesScanSettings.getComPorts()) {
                l_ret.add(new ODSeriesSettings.Builder(l_comPort, l_odSeriesScanSettings.getBaudrate(),
                        l_odSeriesScanSettings.getDatabits(), l_odSeriesScanSettings.getParity(),
                        l_odSeriesScanSettings.getStopbits()).build());

            }
        }
        else if (scanSetting instanceof SerialLinkScanSettings) {
            // SerialLink scans give one setting per com port; besides the line parameters only the
            // activation flag is passed on.
            SerialLinkScanSettings l_serialLinkScanSettings = scanSetting
                    .toSerialLinkVariant();
            for (String l_comPort : l_serialLinkScanSettings.getComPorts()) {
                l_ret.add(new SerialLinkSettings.Builder(l_comPort, l_serialLinkScanSettings.getBaudrate(),
                        l_serialLinkScanSettings.getDatabits(), l_serialLinkScanSettings.getParity(),
                        l_serialLinkScanSettings.getStopbits()).activationEnabled(l_serialLinkScanSettings
                                .getActivation()).build());

            }
        }
        else if (scanSetting instanceof Cola2TCPScanSettings) {
            // Cola2 TCP scans expand address by port like the Cola Ethernet branch, but the
            // builder takes no dialect and no duplex mode, and the SSL flag is passed instead.
            Cola2TCPScanSettings l_ethernetScanSettings = ((Cola2TCPScanSettings) scanSetting).toCola2TCPVariant();
            for (InetAddress l_address : l_ethernetScanSettings.getIpAddresses()) {
                for (int l_port : l_ethernetScanSettings.getPorts()) {
                    l_ret.add(new Cola2TCPSettings.Builder(l_address, l_port)
                            .byteOrder(l_ethernetScanSettings.getByteOrder())
                            .colaAddressingMode(l_ethernetScanSettings.getAddressingMode())
                            .connectTimeout(l_ethernetScanSettings.getConnectTimeout())
                            .sslEnabled(l_ethernetScanSettings.isSSLEnabled()).build());
                }
            }
        }
        else if (scanSetting instanceof Cola2SerialScanSettings) {
            // Cola2 serial scans throw UnsupportedOperationException instead of returning an empty
            // list, so the caller sees the failure.
            throw new UnsupportedOperationException();
        }
        else if (scanSetting instanceof Cola2USBScanSettings) {
            // Cola2 USB scans produce a single setting with the device path, pipe flags and pipe
            // timeouts of the scan setting.
            Cola2USBScanSettings l_usbScanSettings = ((Cola2USBScanSettings) scanSetting).toCola2USBVariant();
            l_ret.add(new Cola2USBSettings.Builder().byteOrder(l_usbScanSettings.getByteOrder())
                    .colaAddressingMode(l_usbScanSettings.getAddressingMode())
                    .connectTimeout(l_usbScanSettings.getConnectTimeout())
                    .usbDevicePath(l_usbScanSettings.getUSBDevicePath())
                    .usbInputPipeShortPacketTerminate(l_usbScanSettings.isUSBInputPipeShortPacketTerminate())
                    .usbOutputPipeShortPacketTerminate(l_usbScanSettings.isUSBOutputPipeShortPacketTerminate())
                    .usbInputPipeTransferTimeout(l_usbScanSettings.getUSBInputPipeTransferTimeout())
                    .usbOutputPipeTransferTimeout(l_usbScanSettings.getUSBOutputPipeTransferTimeout()).build());
        }

        // The list holds one entry per endpoint generated by the matching branch, possibly none.
        return l_ret;
    }

    /**
     * Convert settings to scansettings.
     *
     * @param settings
     *            Settings obj.
     * @return Source ScanSettings obj. as list.
     */
    static List<ScanSettings> createScanSettings(Settings settings) {
        // Reverse direction of convertScanSettings2Settings: each branch wraps the single address,
        // port or com port of the given settings in a one-element list, so the resulting scan
        // setting targets one endpoint; the returned list has at most one element.
        List<ScanSettings> l_ret = new ArrayList<ScanSettings>();
        if (settings instanceof ColaTCPSettings) {
            ColaTCPSettings l_colaTCPSettings = settings.toColaVariant().toColaTCPVariant();
            // Of all branches, only the three Cola ones (TCP, serial, USB) set
            // hubscanEnabled(true); the Hiperface, IO-Link, OD series, SerialLink and Cola2
            // branches leave that flag untouched.
            l_ret.add(new ColaTCPScanSettings.Builder(Collections.singletonList(l_colaTCPSettings.getIpAddress()),
                    Collections.singletonList(l_colaTCPSettings.getPort()), l_colaTCPSettings.getColaDialect())
                    .byteOrder(l_colaTCPSettings.getByteOrder())
                    .colaAddressingMode(l_colaTCPSettings.getColaAddressingMode())
                    .connectTimeout(l_colaTCPSettings.getConnectTimeout())
                    .duplexMode(l_colaTCPSettings.getDuplexMode())
                    .hubscanEnabled(true).build());
        }
        else if (settings instanceof ColaSerialSettings) {
            // The serial branch takes over the port name, line parameters, dialect, SI-link flags
            // and all transparent-mode values from the connection settings.
            ColaSerialSettings l_serialSettings = settings.toColaVariant()
                    .toColaSerialVariant();
            l_ret.add(new ColaSerialScanSettings.Builder(Collections.singletonList(l_serialSettings.getPortName()),
                    l_serialSettings.getBaudrate(), l_serialSettings.getDatabits(), l_serialSettings.getParity(),
                    l_serialSettings.getStopbits(), l_serialSettings.getColaDialect())
                    .byteOrder(l_serialSettings.getByteOrder())
                    .colaAddressingMode(l_serialSettings.getColaAddressingMode())
                    .connectTimeout(l_serialSettings.getConnectTimeout())
                    .duplexMode(l_serialSettings.getDuplexMode())
                    .siLinkWakeupEnabled(l_serialSettings.isSILinkWakeupEnabled())
                    .siLink2TransparentModeEnabled(l_serialSettings.isSILink2TransparentModeEnabled())
                    .transparentModeBaudrate(l_serialSettings.getTransparentModeBaudrate())
                    .transparentModeDatabits(l_serialSettings.getTranparentModeDatabits())
                    .transparentModeParity(l_serialSettings.getTransparentModeParity())
                    .transparentModeReturnPattern(l_serialSettings.getTransparentModeReturnPattern())
                    .hubscanEnabled(true).build());
        }
        else if (settings instanceof ColaUSBSettings) {
            // USB settings carry no port list, so only dialect, protocol options and the USB pipe
            // values are copied.
            ColaUSBSettings l_usbScanSettings = settings.toColaVariant().toColaUSBVariant();
            l_ret.add(new ColaUSBScanSettings.Builder(l_usbScanSettings.getColaDialect())
                    .byteOrder(l_usbScanSettings.getByteOrder())
                    .colaAddressingMode(l_usbScanSettings.getColaAddressingMode())
                    .connectTimeout(l_usbScanSettings.getConnectTimeout())
                    .duplexMode(l_usbScanSettings.getDuplexMode())
                    .hubscanEnabled(true)
                    .usbDevicePath(l_usbScanSettings.getUSBDevicePath())
                    .usbInputPipeShortPacketTerminate(l_usbScanSettings.isUSBInputPipeShortPacketTerminate())
                    .usbOutputPipeShortPacketTerminate(l_usbScanSettings.isUSBOutputPipeShortPacketTerminate())
                    .usbInputPipeTransferTimeout(l_usbScanSettings.getUSBInputPipeTransferTimeout())
                    .usbOutputPipeTransferTimeout(l_usbScanSettings.getUSBOutputPipeTransferTimeout()).build());
        }
        else if (settings instanceof HiperfaceSettings) {
            HiperfaceSettings l_hiperfaceSettings = settings.toHiperfaceVariant();
            l_ret.add(new HiperfaceScanSettings.Builder().baudRate(l_hiperfaceSettings.getBaudRate()).build());
        }
        else if (settings instanceof IOLinkSettings) {
            IOLinkSettings l_ioLinkSettings = settings.toIOLinkVariant();
            // IO-Link type and string are read from the connection ID of the settings, then passed
            // to the scan builder together with the poll delay.
            l_ret.add(new IOLinkScanSettings.Builder(l_ioLinkSettings.getConnectionID().getConnectionType(),
                    l_ioLinkSettings.getConnectionID().getConnectionString()).pollDelay(l_ioLinkSettings.getPollDelay())
                            .build());
        }
        else if (settings instanceof ODSeriesSettings) {
            ODSeriesSettings l_odSeriesSettings = settings.toODSeriesVariant();
            // OD series: the port name becomes a one-element com port list next to the four line
            // parameters.
            l_ret.add(new ODSeriesScanSettings.Builder(Collections.singletonList(l_odSeriesSettings.getPortName()),
                    l_odSeriesSettings.getBaudrate(), l_odSeriesSettings.getDatabits(), l_odSeriesSettings
                            .getParity(), l_odSeriesSettings.getStopbits()).build());
        }
        else if (settings instanceof SerialLinkSettings) {
            SerialLinkSettings l_serialLinkSettings = settings.toSerialLinkVariant();
            // SerialLink: like OD series, plus the activation flag.
            l_ret.add(new SerialLinkScanSettings.Builder(Collections.singletonList(l_serialLinkSettings.getPortName()),
                    l_serialLinkSettings.getBaudrate(), l_serialLinkSettings.getDatabits(), l_serialLinkSettings.getParity(),
                    l_serialLinkSettings.getStopbits()).activationEnabled(l_serialLinkSettings.getActivationEnabled())
                            .build());

        }
        else if (settings instanceof Cola2TCPSettings) {
            // For Cola2 TCP, address and port become one-element lists and the SSL flag, byte
            // order, addressing mode and connect timeout are copied; no hub scan flag is set.
            Cola2TCPSettings l_ethernetScanSettings = settings.toCola2Variant().toCola2TCPVariant();
            l_ret.add(new Cola2TCPScanSettings.Builder(Collections.singletonList(l_ethernetScanSettings.getIpAddress()),
                    Collections.singletonList(l_ethernetScanSettings.getPort()))
                    .sslEnabled(l_ethernetScanSettings.isSSLEnabled())
                    .byteOrder(l_ethernetScanSettings.getByteOrder())
                    .colaAddressingMode(l_ethernetScanSettings.getColaAddressingMode())
                    .connectTimeout(l_ethernetScanSettings.getConnectTimeout())
                    .build());
        }
        else if (settings instanceof Cola2SerialSettings) {
            // Cola2 serial settings throw, matching the same case in convertScanSettings2Settings.
            throw new UnsupportedOperationException();
        }
        else if (settings instanceof Cola2USBSettings) {
            Cola2USBSettings l_usbScanSettings = settings.toCola2Variant().toCola2USBVariant();
            // Only byte order, addressing mode and connect timeout are copied into the Cola2 USB
            // scan setting here.
            l_ret.add(new Cola2USBScanSettings.Builder()
                    .byteOrder(l_usbScanSettings.getByteOrder())
                    .colaAddressingMode(l_usbScanSettings.getColaAddressingMode())
                    .connectTimeout(l_usbScanSettings.getConnectTimeout())
                    .build());
        }
        // Empty for any settings type not tested above, otherwise exactly one scan setting.
        return l_ret;
    }

    /**
     * Method to create a scanresult obj. out of the setting and the deviceinfo.
     *
     * @param deviceInfo
     *            Device info object.
     * @param setting
     *            Setting obj.
     * @param scanSetting
     *            ScanSettings obj.
     * @param sensor
     *            Sensor obj. may be null
     * @return Scanresult obj.
     */
    static ScanResult<? extends Settings, ? extends ScanSettings> createScanResult(IDeviceInfo deviceInfo,
            Settings setting,
            ScanSettings scanSetting,
            IDiscoveryResult sensor) {
        // The branch is chosen by the scan setting type, and in each branch both setting and
        // scanSetting are narrowed with their toXVariant calls, so the two must describe the same
        // kind of connection. For example, a Cola TCP scan setting needs a Cola TCP connection
        // setting.
        if (scanSetting instanceof ColaTCPScanSettings) {
            // Only an AutoIP discovery supplies a MAC address and host address; the Ethernet
            // result is then wrapped in an AutoIPScanResult that also keeps the discovery.
            if (sensor != null && sensor instanceof IAutoIPResult) {
                return new AutoIPScanResult(
                        (IAutoIPResult) sensor,
                        new ColaEthernetScanResult(
                                deviceInfo,
                                setting.toColaVariant().toColaTCPVariant(),
                                scanSetting.toColaVariant().toColaEthernetVariant().toColaTCPVariant(),
                                ((IAutoIPResult) sensor).getMacAddress().getString(),
                                ((IAutoIPResult) sensor).getHostAddress()));
            }
            else {
                // Without an AutoIP result no MAC address and no host address are known, so an
                // empty string and null are passed.
                return new ColaEthernetScanResult(deviceInfo,
                        setting.toColaVariant().toColaTCPVariant(),
                        scanSetting.toColaVariant().toColaEthernetVariant().toColaTCPVariant(), "", null);
            }
        }
        else if (scanSetting instanceof ColaSerialScanSettings) {
            // The serial, USB, Hiperface, IO-Link, OD series and SerialLink branches ignore the
            // sensor argument and return the plain result for their type.
            return new SerialScanResult(deviceInfo, setting.toColaVariant().toColaSerialVariant(),
                    scanSetting.toColaVariant().toColaSerialVariant());
        }
        else if (scanSetting instanceof ColaUSBScanSettings) {
            return new USBScanResult(deviceInfo, setting.toColaVariant().toColaUSBVariant(),
                    scanSetting.toColaVariant().toColaUSBVariant());
        }
        else if (scanSetting instanceof HiperfaceScanSettings) {
            return new HiperfaceScanResult(deviceInfo, setting.toHiperfaceVariant(),
                    scanSetting.toHiperfaceVariant());
        }
        else if (scanSetting instanceof IOLinkScanSettings) {
            return new IOLinkScanResult(deviceInfo, setting.toIOLinkVariant(),
                    scanSetting.toIOLinkVariant());
        }
        else if (scanSetting instanceof ODSeriesScanSettings) {
            return new ODSeriesScanResult(deviceInfo, setting.toODSeriesVariant(),
                    scanSetting.toODSeriesVariant());
        }
        else if (scanSetting instanceof SerialLinkScanSettings) {
            return new SerialLinkScanResult(deviceInfo, setting.toSerialLinkVariant(),
                    scanSetting.toSerialLinkVariant());
        }
        else if (scanSetting instanceof Cola2TCPScanSettings) {
            // With a discovery present, the sensor is cast to IColaDiscoveryResult and the scan
            // setting is cast straight to Cola2EthernetScanSettings, so any non-null sensor here
            // must be of that type or a ClassCastException follows.
            if (sensor != null) {
                return new Cola2DiscoveryScanResult((IColaDiscoveryResult) sensor,
                        new Cola2EthernetScanResult(deviceInfo.toCola2DeviceInfo(),
                                setting.toCola2Variant().toCola2TCPVariant(),
                                (Cola2EthernetScanSettings) scanSetting));
            }
            else {
                // Without a discovery, the plain Cola2 Ethernet result is returned, using the
                // Cola2 view of the device info and the TCP variants of both settings.
                return new Cola2EthernetScanResult(deviceInfo.toCola2DeviceInfo(),
                        setting.toCola2Variant().toCola2TCPVariant(),
                        scanSetting.toCola2Variant().toCola2TCPVariant());
            }
        }
        else if (scanSetting instanceof Cola2USBScanSettings) {
            // A Cola2 USB result is built only when a discovery is present; with a null sensor
            // this branch falls through to the final null return.
            if (sensor != null) {
                return new Cola2USBScanResult(deviceInfo,
                        sensor,
                        setting.toCola2Variant().toCola2USBVariant(),
                        scanSetting.toCola2Variant().toCola2USBVariant());
            }
        }
        else if (scanSetting instanceof Cola2SerialScanSettings) {
            // Cola2 serial scans are rejected as in the two conversion methods.
            throw new UnsupportedOperationException();
        }
        // Callers get null for unmatched scan setting types and for Cola2 USB without a discovery,
        // so they must check the result.
        return null;
    }

    /**
     * We check the timeouts for parents/children addresses and then add the addition time to the timeout of current
     * device info
     *
     *
     * @param currentDevice
     *            Current device information that must be handled.
     * @param deviceInfos
     *            Array of collected device informations.
     * @return timeout as long
     */
    static long sumUpAdditionTimeouts(IDeviceInfo currentDevice, IDeviceInfo[] deviceInfos) {
        // The total starts with the device's own extra timeout; each ancestor found in deviceInfos
        // then adds its own.
        long l_additionalTimeout = currentDevice.getAdditionalTimeout();
        // The loop runs once per level of the starting hub address, which bounds how far up the
        // chain the search can climb.
        int l_numParents = currentDevice.getHubAddress().size();
        for (int i = 0; i < l_numParents; i++) {
            // The parent address is the current address minus its last element. Because
            // currentDevice is reassigned on a match, the next round looks one level higher.
            // Example: a device at [1,2,3] with 10, entries [1,2] with 5, [1] with 7 and [] with 2
            // give 10+5+7+2 = 24.
            List<Integer> l_parentHubAddress = currentDevice.getHubAddress().subList(0,
                    currentDevice.getHubAddress().size() - 1);
            for (IDeviceInfo l_deviceInfo : deviceInfos) {
                // List equality compares element by element, so a parent is found by its full
                // address. If no entry matches, currentDevice stays unchanged, the same parent is
                // searched again in later rounds, and no higher ancestor is added.
                if (l_deviceInfo.getHubAddress().equals(l_parentHubAddress)) {
                    l_additionalTimeout += l_deviceInfo.getAdditionalTimeout();
                    currentDevice = l_deviceInfo;
                    // Only the first entry with the parent address counts; duplicates further on
                    // in the array are not added.
                    break;
                }

            }
        }
        // With an empty hub address the loop never runs and only the device's own extra timeout is
        // returned.
        return l_additionalTimeout;
    }

    /**
     * Creates hub scan result
     *
     * @param deviceInfo
     *            Device info obj.
     * @param setting
     *            Setting obj.
     * @param scanSetting
     *            Scan settings obj.
     * @param sensor
     *            Sensor obj.
     * @param remotePath
     *            Path obj.
     * @param motherDevice
     *            Mother device.
     * @return Hub scan result object.
     */
    public static Cola2EthernetHubScanResult createHubScanResult(IDeviceInfo deviceInfo,
            Settings setting,
            ScanSettings scanSetting,
            IDiscoveryResult sensor,
            List<RemotePath> remotePath,
            ICola2ScanResult<?, ?> motherDevice) {
        // The sensor is cast to EthernetColaDiscoveryResult to get the MAC address, so it must be
        // of that type and not null. Both settings are narrowed to their Cola2 TCP variants, and
        // the device info is passed as it is.
        return new Cola2EthernetHubScanResult(deviceInfo, setting.toCola2Variant().toCola2TCPVariant(),
                scanSetting
                        .toCola2Variant().toCola2TCPVariant(),
                remotePath, motherDevice, ((EthernetColaDiscoveryResult) sensor).getMacAddress());
    }

    /**
     * Copies the given scan settings with another addressing mode; unknown types are returned unchanged.
     */
    static ColaScanSettings cloneScanSettings(ColaScanSettings scanSetting, ColaAddressingMode addressingMode) {

        // AutoIP is tested first, so an AutoIPScanSettings is rebuilt through its own copy builder
        // even if it would also pass a later test.
        if (scanSetting instanceof AutoIPScanSettings) {
            AutoIPScanSettings l_autoIPScanSettings = new AutoIPScanSettings.Builder((AutoIPScanSettings) scanSetting).colaAddressingMode(addressingMode).build();
            return l_autoIPScanSettings;
        }
        else if (scanSetting instanceof ColaTCPScanSettings) {
            // Each branch builds a new object from a builder seeded with the existing settings and
            // overrides only the addressing mode it sets explicitly.
            ColaTCPScanSettings l_tcpScanSettings = new ColaTCPScanSettings.Builder((ColaTCPScanSettings) scanSetting).colaAddressingMode(addressingMode).build();
            return l_tcpScanSettings;
        }
        else if (scanSetting instanceof ColaSerialScanSettings) {
            ColaSerialScanSettings l_serialScanSettings = new ColaSerialScanSettings.Builder((ColaSerialScanSettings) scanSetting).colaAddressingMode(addressingMode).build();
            return l_serialScanSettings;
        }
        else if (scanSetting instanceof ColaUSBScanSettings) {
            ColaUSBScanSettings l_usbScanSettings = new ColaUSBScanSettings.Builder((ColaUSBScanSettings) scanSetting).colaAddressingMode(addressingMode).build();
            return l_usbScanSettings;
        }

        // For scan setting types not tested above, the same instance comes back and the requested
        // addressing mode is not applied.
        return scanSetting;
    }

    /**
     * Copies the given settings with another addressing mode; unknown types are returned unchanged.
     */
    static ColaSettings cloneSettings(ColaSettings setting, ColaAddressingMode addressingMode) {
        // ColaByteSettings is tested before the serial, TCP, UDP and USB types, so an object
        // passing several tests is rebuilt with the byte-settings builder.
        if (setting instanceof ColaByteSettings) {
            ColaByteSettings l_byteSettings = new ColaByteSettings.Builder((ColaByteSettings) setting).colaAddressingMode(addressingMode).build();
            return l_byteSettings;
        }
        else if (setting instanceof ColaSerialSettings) {
            ColaSerialSettings l_serialSettings = new ColaSerialSettings.Builder((ColaSerialSettings) setting).colaAddressingMode(addressingMode).build();
            return l_serialSettings;
        }
        else if (setting instanceof ColaTCPSettings) {
            ColaTCPSettings l_tcpSettings = new ColaTCPSettings.Builder((ColaTCPSettings) setting).colaAddressingMode(addressingMode).build();
            return l_tcpSettings;
        }
        else if (setting instanceof ColaUDPSettings) {
            ColaUDPSettings l_udpSettings = new ColaUDPSettings.Builder((ColaUDPSettings) setting).colaAddressingMode(addressingMode).build();
            return l_udpSettings;
        }
        else if (setting instanceof ColaUSBSettings) {
            ColaUSBSettings l_usbSettings = new ColaUSBSettings.Builder((ColaUSBSettings) setting).colaAddressingMode(addressingMode).build();
            return l_usbSettings;
        }
        // Other Cola settings types are returned as the same instance, keeping their current
        // addressing mode.
        return setting;
    }

}
