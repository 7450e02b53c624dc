/*
 * Runs a hub scan below an online device to find the sub devices attached to it. scanSubDevices
 * checks the device, has buildScanSettings turn its current communication settings into matching
 * scan settings with hub scanning switched on, and hands that single setting to the application's
 * scan manager, whose results are returned unchanged. An IOException without a message signals
 * either an unusable device or an unsupported connection type.
 */
package de.galrivio.sopas.etlogic.tasks.multidevicewizard;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ColaSerialScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaTCPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaUSBScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HubScanUtil {
	/**
	 * Precondition: the device must be online and its hub address list empty; a device that
	 * already has a hub address, [2] for example, is rejected with an IOException before any scan
	 * starts.
	 */
	static List<IScanResult<? extends Settings, ? extends ScanSettings>> scanSubDevices(ICoreDevice coreDevice) throws IOException {

		Settings l_commSettings = coreDevice.getCommSettings();
		List<Integer> l_hubAddress = coreDevice.getHubAddress();

		if (!coreDevice.isOnline() || l_hubAddress.size() > 0) {
			throw new IOException();
		}

		// Null means the settings are not a TCP, serial or USB Cola variant, which is reported as
		// an IOException too.
		ScanSettings l_scanSetting = buildScanSettings(l_commSettings);
		if (l_scanSetting == null) {
			throw new IOException();
		}

		// The scan manager is looked up by name in the application context on every call, and the
		// scan runs with a one-element settings list.
		IScanManager l_scanManager = (IScanManager) AppContext.getBean("ScanManager");
		List<ScanSettings> l_ret = new ArrayList<ScanSettings>();
		l_ret.add(l_scanSetting);
		return l_scanManager.doScan(l_ret);
	}

	/**
	 * Copies the connection parameters of the detected Cola variant into the matching
	 * scan-settings builder and returns null for any other settings. In all three branches the
	 * scan timeout reuses the connect timeout.
	 */
	private static ScanSettings buildScanSettings(Settings commSettings) {
		if (commSettings.isColaVariant()) {
			if (commSettings.toColaVariant().isColaTCPVariant()) {
				ColaTCPSettings l_settings = commSettings.toColaVariant().toColaTCPVariant();
				// The address and port lists hold only the device's own address and port, so just
				// that one endpoint is scanned.
				ColaTCPScanSettings l_scanSettings = new ColaTCPScanSettings.Builder(Collections.singletonList(l_settings.getIpAddress()),
				        Collections.singletonList(l_settings.getPort()), l_settings.getColaDialect())
				        .byteOrder(l_settings.getByteOrder())
				        .colaAddressingMode(l_settings.getColaAddressingMode())
				        .connectTimeout(l_settings.getConnectTimeout())
				        .scanTimeout(l_settings.getConnectTimeout())
				        .duplexMode(l_settings.getDuplexMode())
				        .hubscanEnabled(true)
				        .build();
				return l_scanSettings;
			} else if (commSettings.toColaVariant().isColaSerialVariant()) {
				ColaSerialSettings l_settings = commSettings.toColaVariant().toColaSerialVariant();
				// Besides the line parameters, the serial branch also carries over the SI link
				// wakeup and transparent mode flags and the transparent mode line settings.
				ColaSerialScanSettings l_scanSettings = new ColaSerialScanSettings.Builder(Collections.singletonList(l_settings.getPortName()),
				        l_settings.getBaudrate(),
				        l_settings.getDatabits(),
				        l_settings.getParity(),
				        l_settings.getStopbits(),
				        l_settings.getColaDialect())
				        .byteOrder(l_settings.getByteOrder())
				        .colaAddressingMode(l_settings.getColaAddressingMode())
				        .connectTimeout(l_settings.getConnectTimeout())
				        .scanTimeout(l_settings.getConnectTimeout())
				        .duplexMode(l_settings.getDuplexMode())
				        .hubscanEnabled(true)
				        .siLinkWakeupEnabled(l_settings.isSILinkWakeupEnabled())
				        .siLink2TransparentModeEnabled(l_settings.isSILink2TransparentModeEnabled())
				        .transparentModeBaudrate(l_settings.getTransparentModeBaudrate())
				        .transparentModeDatabits(l_settings.getTranparentModeDatabits())
				        .transparentModeParity(l_settings.getTransparentModeParity())
				        .transparentModeReturnPattern(l_settings.getTransparentModeReturnPattern())
				        .build();
				return l_scanSettings;
			} else if (commSettings.toColaVariant().isColaUSBVariant()) {
				ColaUSBSettings l_settings = commSettings.toColaVariant().toColaUSBVariant();
				ColaUSBScanSettings l_scanSettings = new ColaUSBScanSettings.Builder(l_settings.getColaDialect())
				        .byteOrder(l_settings.getByteOrder())
				        .colaAddressingMode(l_settings.getColaAddressingMode())
				        .connectTimeout(l_settings.getConnectTimeout())
				        .scanTimeout(l_settings.getConnectTimeout())
				        .duplexMode(l_settings.getDuplexMode())
				        .hubscanEnabled(true)
				        .usbDevicePath(l_settings.getUSBDevicePath())
				        .build();
				return l_scanSettings;
			}
		}
		return null;
	}

}
