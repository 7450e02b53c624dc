/*
 * Declares the clipboard and drag-and-drop formats for device idents, scan results, selected
 * devices, soft sensors and plate UUIDs.
 */
package de.galrivio.sopas.et.common;

import javafx.scene.input.DataFormat;

public final class ETDeviceDataFormat extends DataFormat {

	/**
	 * JavaFX rejects a second DataFormat with an identifier already in use, so each format is
	 * created once as a shared constant.
	 */
	public static final DataFormat ET_IDENT = new DataFormat("application/et-ident");
	public static final DataFormat ET_SELECTED_SCAN_RESULT = new DataFormat("application/et-selected-scan-result");
	public static final DataFormat ET_SELECTED_SCAN_RESULTS = new DataFormat("application/et-selected-scan-results");
	public static final DataFormat ET_SELECTED_DEVICES = new DataFormat("application/et-selected-devices");
	public static final DataFormat ET_SELECTED_SOFTSENSORS = new DataFormat("application/et-selected-softsensors");
	public static final DataFormat PLATE_UUID = new DataFormat("application/plate-uuid");

}
