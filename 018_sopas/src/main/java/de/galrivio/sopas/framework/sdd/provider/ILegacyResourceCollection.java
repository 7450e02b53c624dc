/*
 * Looks up text resources by variable and images by name; instantiate takes the device object.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.core.device.DeviceObject;

import java.awt.Image;

public interface ILegacyResourceCollection {
    void instantiate(DeviceObject device);

    String getTextResource(String variable);

    Image getImage(String name);
}
