package de.galrivio.sopas.framework.frontend.util;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.HTMLCode;

import java.awt.Color;

/**
 * Utilities for {@link IDeviceObject}s.
 */
public final class DeviceUtils {

    /**
     * Disables the constructor.
     */
    private DeviceUtils() {
    }

    /**
     * Returns the device's instance name and label in html formatting.
     * 
     * @param a_device the device which name and label will be formated
     * @return the device's instance name and label in html formatting
     */
    public static final String getHTMLNameAndLabel(IDeviceObject a_device) {
        // The result starts with "<html>", the bold instance name and a space. The colored "
        // (label)" is appended only when the label is non-null. a_device must not be null.
        StringBuffer s = new StringBuffer();
        s.append("<html><b>");
        s.append(a_device.getInstanceName());
        s.append("</b> ");

        // device label
        String label = a_device.getLabel(null);
        if (label != null) {
            s.append(HTMLCode.makeColoredString(" (" + a_device.getLabel(null) + ")", new Color(50, 102, 159)));
        }

        return s.toString();
    }
}
