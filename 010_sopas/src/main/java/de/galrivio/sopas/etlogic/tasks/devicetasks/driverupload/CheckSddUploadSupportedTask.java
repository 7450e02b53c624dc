/*
 * Decides whether an SDD can be uploaded from a device, trying the cheapest source of the answer
 * first. SOPASair devices are refused outright. A scan result already stored on the device answers
 * directly when it is an AutoIP or CoLa2 result. Otherwise the device is scanned again with
 * settings copied from its connection, and TCP devices get a short pre-scan that falls back to a
 * full scan when it finds nothing. When a scan finds a supporting device and none was stored yet,
 * that result is processed and saved on the device, so later checks can skip scanning.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.scanwizard.results.ProcessedScanResult;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.DeviceFilter;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The Class CheckSddUploadSupportedTask.
 */
public class CheckSddUploadSupportedTask extends CheckDriverUploadSupportedTask {

    /**
     * Constructor.
     *
     * @param etDevice
     *            the device
     * @param scanManager
     *            the scan manager
     * @param resultHandler
     *            the result handler
     */
    public CheckSddUploadSupportedTask(final IETDevice etDevice,final IScanManager scanManager, final IResultHandler<Boolean> resultHandler) {
        super(etDevice, scanManager, resultHandler);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask#doWork()
     */
    @Override
    protected Boolean doWork() throws Exception {
        // do not allow SDD upload for SOPASair devices
        if (getDevice().isSopasAirDevice()) {
            // Returns before any stored result or scan is consulted.
            return false;
        }

        // Built up front even though a stored AutoIP or CoLa2 result returns before it is used;
        // for settings that are not TCP, serial or USB the list is empty.
        List<ScanSettings> l_scanSettings = this.configureScanSettings(false);
        // Stays null unless the TCP pre-scan runs, which sends serial and USB devices straight to
        // the full scan below.
        List<IScanResult<? extends Settings, ? extends ScanSettings>> l_doScan = null;

        // results are present
        final IScannedDevice l_scanResult = getDevice().getScanResult();
        if (l_scanResult != null) {
            final IScanResult<? extends Settings, ? extends ScanSettings> l_scanResultResult = l_scanResult.getScanResult();
            if (l_scanResultResult != null) {
                // Only these two result types supply the support flag here; any other stored type
                // falls through to a fresh scan.
                if (l_scanResultResult instanceof IAutoIPScanResult) {
                    return ((IAutoIPScanResult) l_scanResultResult).toAutoIPResult().getDeviceInfo().hasSDDUploadSupport();
                } else if (l_scanResultResult instanceof ICola2ScanResult) {
                    return ((ICola2ScanResult) l_scanResultResult).toCola2ScanResult().getDeviceInfo().toCola2DeviceInfo().hasSDDUploadSupport();
                }
            }
        }

        // TCP connection
        if (getDevice().getSettings() instanceof ColaTCPSettings) {
            // The pre-scan differs from the full one only by a fixed 500 ms connect timeout
            // instead of the device's own.
            final List<ScanSettings> l_preScanSettings = this.configureScanSettings(true);
            l_doScan = this.getScanManager().doScan(l_preScanSettings);
        }

        // An empty pre-scan result does not mean unsupported; the full scan with the configured
        // timeout gets a second try, so with a configured 3000 ms a device that misses the 500 ms
        // window can still be found.
        if (l_doScan != null && !l_doScan.isEmpty()) {
            return checkIfSupported(l_doScan);
        } else {
            // rescan
            l_doScan = this.getScanManager().doScan(l_scanSettings);
            return checkIfSupported(l_doScan);
        }
    }

    /**
     * Returns true at the first result whose device info reports SDD upload support; an empty list
     * or one with no such entry gives false.
     */
    private boolean checkIfSupported(final List<IScanResult<? extends Settings, ? extends ScanSettings>> scanResult) {
        boolean l_ret = false;
        if (!scanResult.isEmpty()) {
            for (IScanResult<? extends Settings, ? extends ScanSettings> l_scannedDev : scanResult) {
                if (l_scannedDev.getDeviceInfo().hasSDDUploadSupport()) {
                    // no processed scan result yet -->
                    // process manually
                    if (getDevice().getScanResult() == null) {
                        // Only done when the device had no stored result, so an existing one is
                        // not replaced; storing it lets the next check answer at the stored-result
                        // step without scanning.
                        final ProcessedScanResult l_newScanResult = new ProcessedScanResult(l_scannedDev);

                        l_newScanResult.process();

                        getDevice().setScanResult(l_newScanResult);
                    }
                    l_ret = true;
                    break;
                }
            }
        }
        return l_ret;
    }

    /**
     * Builds at most one scan setting, aimed only at the device's current connection: one TCP
     * address and port, one COM port, or one USB device path. Hub scanning is on in every variant,
     * and preScan only changes the TCP connect timeout.
     */
    private List<ScanSettings> configureScanSettings(final boolean preScan) {
        final List<ScanSettings> l_ret = new ArrayList<>();

        // Limits scan hits to devices whose name matches the device type, which is used as a
        // regular expression as it stands.
        final DeviceFilter l_deviceFilter = new DeviceFilter() {

            @Override
            public String getDeviceNameRegex() {
                return CheckSddUploadSupportedTask.this.getDevice().getType();
            }
        };

        // setup scanSettings with TCP
        if (getDevice().getSettings() instanceof ColaTCPSettings) {
            // Lists of one element, since the builder takes lists of addresses and ports but only
            // the current address and port are probed.
            final ColaTCPSettings l_settings = (ColaTCPSettings) getDevice().getSettings();

            final ArrayList<InetAddress> l_ipAdresses = new ArrayList<>();
            l_ipAdresses.add(l_settings.getIpAddress());

            final ArrayList<Integer> l_ports = new ArrayList<>();
            l_ports.add(l_settings.getPort());

            if (preScan) {
                l_ret.add(new ColaTCPScanSettings.Builder(l_ipAdresses, l_ports, l_settings.getColaDialect()).hubscanEnabled(true)//
                    .byteOrder(l_settings.getByteOrder())//
                    .colaAddressingMode(l_settings.getColaAddressingMode())//
                    .duplexMode(l_settings.getDuplexMode())//
                    .connectTimeout(500)//
                    .deviceFilter(l_deviceFilter)//
                    .build());
            }
            else {
                l_ret.add(new ColaTCPScanSettings.Builder(l_ipAdresses, l_ports, l_settings.getColaDialect()).hubscanEnabled(true)//
                    .byteOrder(l_settings.getByteOrder())//
                    .colaAddressingMode(l_settings.getColaAddressingMode())//
                    .duplexMode(l_settings.getDuplexMode())//
                    .connectTimeout(l_settings.getConnectTimeout())//
                    .deviceFilter(l_deviceFilter)//
                    .build());
            }
        }
        // setup scanSettings with COM
        else if (getDevice().getSettings() instanceof ColaSerialSettings) {
            final ColaSerialSettings l_settings = (ColaSerialSettings) getDevice().getSettings();

            final List<String> l_comPorts = new ArrayList<>();
            l_comPorts.add(l_settings.getPortName());

            // Copies the line parameters and the SiLink and transparent-mode options from the
            // current settings so the scan talks to the device the same way the connection does.
            l_ret.add(new ColaSerialScanSettings.Builder(l_comPorts, l_settings.getBaudrate(), l_settings.getDatabits(), l_settings.getParity(), l_settings
                    .getStopbits(), l_settings.getColaDialect())
                            .duplexMode(l_settings.getDuplexMode())//
                            .siLinkWakeupEnabled(l_settings.isSILinkWakeupEnabled())//
                            .siLink2TransparentModeEnabled(l_settings.isSILink2TransparentModeEnabled())//
                            .transparentModeBaudrate(l_settings.getTransparentModeBaudrate())//
                            .transparentModeDatabits(l_settings.getTranparentModeDatabits())//
                            .transparentModeReturnPattern(l_settings.getTransparentModeReturnPattern())//
                            .transparentModeParity(l_settings.getTransparentModeParity())//
                            .connectTimeout(l_settings.getConnectTimeout())//
                            .deviceFilter(l_deviceFilter)//
                            .hubscanEnabled(true)//
                            .build());
        }
        // setup scanSettings with USB
        else if (getDevice().getSettings() instanceof ColaUSBSettings) {
            final ColaUSBSettings l_settings = (ColaUSBSettings) getDevice().getSettings();

            // USB scanning reuses the device path and both pipe transfer timeouts of the current
            // connection.
            l_ret.add(new ColaUSBScanSettings.Builder(l_settings.getColaDialect())//
                    .byteOrder(l_settings.getByteOrder())//
                    .colaAddressingMode(l_settings.getColaAddressingMode())//
                    .connectTimeout(l_settings.getConnectTimeout())//
                    .duplexMode(l_settings.getDuplexMode())//
                    .hubscanEnabled(true)//
                    .usbDevicePath(l_settings.getUSBDevicePath())//
                    .usbInputPipeTransferTimeout(l_settings.getUSBInputPipeTransferTimeout())//
                    .usbOutputPipeTransferTimeout(l_settings.getUSBOutputPipeTransferTimeout())//
                    .deviceFilter(l_deviceFilter)//
                    .build());
        }
        // Empty when the settings are none of the three known kinds.
        return l_ret;
    }
}
