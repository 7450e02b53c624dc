package de.galrivio.sopas.et.compare;

import javafx.scene.input.DataFormat;

/**
 * This class defines the javafx data formats used for drag-and-drop operations in device panels.
 */
public class DeviceCompareDataFormats
{
    /** Drag-and-drop format for a device uid. */
    public static final DataFormat DEVICE_UUID = new DataFormat("devicecompare/deviceuuid");
}
