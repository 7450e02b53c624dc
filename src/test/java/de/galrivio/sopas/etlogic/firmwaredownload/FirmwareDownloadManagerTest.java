/*
 * Checks that the firmware-download entry becomes visible once a selected device becomes
 * available. device builds an IETDevice proxy whose core names a firmware downloader and whose
 * state is held in JavaFX properties, so code listening to those properties sees each change. The
 * test adds the device to a project, selects it while it is unavailable, and then switches it to
 * available.
 */
package de.galrivio.sopas.etlogic.firmwaredownload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.model.api.FirmwareDownloaderInfo;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;

import java.lang.reflect.Proxy;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

import org.junit.Test;

/** Whether Device › Firmware download is offered for the selected device. */
public class FirmwareDownloadManagerTest {

	/** A device whose driver names a firmware downloader; it is available while the given property is true. */
	private static IETDevice device(BooleanProperty available) {
		// The core answers only getFirmwareDownloaderInfo, with a downloader ident and OPERATOR
		// level; every other call returns null.
		ICoreDevice l_core = (ICoreDevice) Proxy.newProxyInstance(FirmwareDownloadManagerTest.class.getClassLoader(), new Class<?>[] { ICoreDevice.class },
				(p, m, a) -> "getFirmwareDownloaderInfo".equals(m.getName()) ? new FirmwareDownloaderInfo(new Ident("PackageLoader", "1.0"), DAUserLevel.OPERATOR, null) : null);
		BooleanProperty l_selected = new SimpleBooleanProperty(false);
		SimpleObjectProperty<Object> l_scanResult = new SimpleObjectProperty<>();
		// The user level starts at OPERATOR, the level the downloader info names, and the model
		// state at ONLINE.
		SimpleObjectProperty<Object> l_userLevel = new SimpleObjectProperty<>(DAUserLevel.OPERATOR);
		SimpleObjectProperty<Object> l_modelState = new SimpleObjectProperty<>(ModelState.ONLINE);
		SimpleObjectProperty<Object> l_settings = new SimpleObjectProperty<>();
		SimpleStringProperty l_label = new SimpleStringProperty("Sensor");
		return (IETDevice) Proxy.newProxyInstance(FirmwareDownloadManagerTest.class.getClassLoader(), new Class<?>[] { IETDevice.class }, (p, m, a) -> {
			switch (m.getName()) {
			// equals and hashCode use identity, so the device can be kept in sets and maps.
			case "hashCode": return System.identityHashCode(p);
			case "equals": return p == a[0];
			// The property and its getter share the caller's BooleanProperty, so a change the test
			// makes to it is seen both ways.
			case "availableProperty": return available;
			case "isAvailable": return available.get();
			case "getCoreDevice": return l_core;
			case "selectedProperty": return l_selected;
			case "isSelected": return l_selected.get();
			// The value goes through the property, so listeners on selectedProperty are notified.
			case "setSelected": l_selected.set((Boolean) a[0]); return null;
			case "scanResultProperty": return l_scanResult;
			case "getScanResult": return l_scanResult.get();
			case "userLevelProperty": return l_userLevel;
			case "getUserLevel": return l_userLevel.get();
			case "modelStateProperty": return l_modelState;
			case "getModelState": return l_modelState.get();
			case "settingsProperty": return l_settings;
			case "labelProperty": return l_label;
			// Unlisted methods returning boolean or Boolean answer FALSE, since a null returned
			// for a primitive boolean throws NullPointerException; all others return null.
			default: return m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class ? Boolean.FALSE : null;
			}
		});
	}

	@Test // the driver of a selected offline device is installed, or the device is found
	public void theDownloadIsOfferedWhenTheSelectedDeviceBecomesAvailable() {
		Project l_project = new Project();
		// The manager exists before the device is added and selected, so the visibility change
		// below can come only from how it reacts to later changes.
		FirmwareDownloadManager l_manager = new FirmwareDownloadManager(l_project);
		BooleanProperty l_available = new SimpleBooleanProperty(false);
		IETDevice l_device = device(l_available);
		l_project.getDevices().add(l_device);
		l_device.setSelected(true);
		// Selected but unavailable: not offered.
		assertFalse(l_manager.getFwdlVisibleProperty().get());

		// Only availability changes here, and the entry becomes visible.
		l_available.set(true);
		assertTrue(l_manager.getFwdlVisibleProperty().get());
	}
}
