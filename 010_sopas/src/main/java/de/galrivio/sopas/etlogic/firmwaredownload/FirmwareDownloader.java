/*
 * Describes the firmware downloader for one device through three JavaFX bindings. The download
 * ident comes from device availability and scan result. The enabled state comes from model state
 * and user levels. The communication component ident comes from the device settings. initialize
 * must run before any getter. terminate unbinds and disposes all three bindings and drops the
 * device.
 */
package de.galrivio.sopas.etlogic.firmwaredownload;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.framework.device.model.BootStrapUtils;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;

/**
 * Object that provides information about the firmware downloader for
 * one device.
 *
 */
public class FirmwareDownloader {
	private final ReadOnlyObjectWrapper<Ident> m_fwdlIdentProperty = new ReadOnlyObjectWrapper<Ident>(null);
	private final ReadOnlyObjectWrapper<Ident> m_commIdentProperty = new ReadOnlyObjectWrapper<Ident>(null);
	private final ReadOnlyBooleanWrapper m_enabledProperty = new ReadOnlyBooleanWrapper();
	/**
	 * Minimum user level for a download. The ident computation writes it and the enabled binding
	 * reads it.
	 */
	private final ObjectProperty<DAUserLevel> m_userLevelProperty  = new SimpleObjectProperty<DAUserLevel>();

	private ObjectBinding<Ident> m_fwdlIdentBinding;
	private ObjectBinding<Ident> m_commIdentBinding;
	private BooleanBinding m_enabledBinding;

	private IETDevice m_device;

	public void initialize(IETDevice device) {
		this.m_device = device;

		// Null while the device is unavailable. Otherwise the core device's downloader info
		// supplies the ident and minimum level, with OPERATOR when there is no info. An ident in
		// the scan result then replaces that ident but keeps the level.
		m_fwdlIdentBinding = Bindings.createObjectBinding(new Callable<Ident>() {
			@Override
			public Ident call() throws Exception {
				Ident l_ret = null;
				DAUserLevel l_userLevel = DAUserLevel.OPERATOR;

				if (!m_device.isAvailable()) {
					return l_ret;
				}

				if (m_device.getCoreDevice() != null) {
					FirmwareDownloaderInfo l_firmwareDownloaderInfo = m_device.getCoreDevice().getFirmwareDownloaderInfo();
					if (l_firmwareDownloaderInfo != null) {
						l_ret = l_firmwareDownloaderInfo.getIdent();
						l_userLevel = l_firmwareDownloaderInfo.getMinUserLevel();
					}
				}
				if (m_device.getScanResult() != null) {
					IDeviceInfo l_deviceInfo = m_device.getScanResult().getScanResult().getDeviceInfo();
					if (l_deviceInfo != null && l_deviceInfo.getFirmwareDownloadIdent() != null) {
						l_ret = new Ident(l_deviceInfo.getFirmwareDownloadIdent().getName(),
							l_deviceInfo.getFirmwareDownloadIdent().getVersion());
					}
				}
				// Written only on the available path; an unavailable device leaves the previous
				// level in place.
				m_userLevelProperty.set(l_userLevel);
				return l_ret;
			}
		}, device.availableProperty(), device.scanResultProperty());

		m_fwdlIdentProperty.bind(m_fwdlIdentBinding);

		// Bootstrap devices are always enabled. Other devices need to be online and available,
		// with a user level at least equal to the stored minimum.
		m_enabledBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				if (BootStrapUtils.isBootstrapDevice(m_device.getDriverIdent())) {
					return true;
				}
				boolean l_enabled = m_device.getModelState() == ModelState.ONLINE && m_device.isAvailable()
					&& m_device.getUserLevel().compareTo(m_userLevelProperty.get()) >= 0;

				return l_enabled;
			}
		}, m_userLevelProperty, m_device.userLevelProperty(), m_device.modelStateProperty());

		m_enabledProperty.bind(m_enabledBinding);

		// Recomputed whenever the device settings are replaced.
		m_commIdentBinding = Bindings.createObjectBinding(new Callable<Ident>() {
			@Override
			public Ident call() throws Exception {
				return getCommComponentIdent(m_device.getSettings());
			}
		}, m_device.settingsProperty());
		m_commIdentProperty.bind(m_commIdentBinding);
	}

	/**
	 * Each property is unbound before its binding is disposed. After this, getDevice returns null.
	 */
	public void terminate() {
		m_fwdlIdentProperty.unbind();
		m_fwdlIdentBinding.dispose();
		m_fwdlIdentBinding = null;

		m_enabledProperty.unbind();
		m_enabledBinding.dispose();
		m_enabledBinding = null;

		m_commIdentProperty.unbind();
		m_commIdentBinding.dispose();
		m_commIdentBinding = null;

		m_device = null;
	}

	/**
	 * Package-private so the manager's enable binding can observe it.
	 */
	ReadOnlyBooleanProperty enabledProperty() {
		return m_enabledProperty.getReadOnlyProperty();
	}

	boolean isEnabled() {
		return m_enabledProperty.get();
	}

	public Ident getIdent() {
		return m_fwdlIdentProperty.get();
	}

	public Ident getCommIdent() {
		return m_commIdentProperty.get();
	}

	public IETDevice getDevice() {
		return m_device;
	}

	/**
	 * The first matching check wins, in this order: OD series, Hiperface, IO-Link, then the CoLa
	 * sub-variants, each mapped to a fixed ident. The UDP CoLa variant throws an exception. Null
	 * settings, or no match, give null.
	 */
	private static Ident getCommComponentIdent(Settings settings) {
		if (settings != null) {
			if (settings.isODSeriesVariant()) {
				return new Ident("CS-Div06-OD-Series", "0.1");
			}

			if (settings.isHiperfaceVariant()) {
				return new Ident("CS-Hiperface", "0.1");
			}

			if (settings.isIOLinkVariant()) {
				return new Ident("CS-IO-Link", "0.1");
			}

			if (settings.isColaVariant()) {
				ColaSettings l_colaSettings = settings.toColaVariant();
				if (l_colaSettings.isColaSerialVariant()) {
					return new Ident("CoLa-CommunicationServer", "1.0");
				}
				if (l_colaSettings.isColaTCPVariant()) {
					return new Ident("CS Internet Protocol", "2.0");
				}
				if (l_colaSettings.isColaUSBVariant()) {
					return new Ident("SOPAS USB-CommunicationServer", "1.0");
				}
				if (l_colaSettings.isSerialLinkVariant()) {
					return new Ident("CSSerialLink", "2.0");
				}
				if (l_colaSettings.isColaUDPVariant()) {
					throw new UnsupportedOperationException("UDP is no longer supported");
				}
			}
		}
		return null;
	}
}
