/*
 * Describes one device's value at a tree node: the device id, the value as an observable string
 * and as a plain getter, writability and raw flags, the backing device objects, and a refresh
 * call.
 */
package de.galrivio.sopas.etlogic.compare;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;

import javafx.beans.property.ReadOnlyStringProperty;

public interface ITreeNodeValue {
    Long getDeviceId();

    ReadOnlyStringProperty nodeValueProperty();

    String getNodeValue();

    boolean isWritable();

    boolean isRaw();

    IDANode getIDANode();

    ICoreVariable getCoreVariable();

    ICoreDevice getCoreDevice();

    boolean hasCoreVariable();

    void refresh();

}
