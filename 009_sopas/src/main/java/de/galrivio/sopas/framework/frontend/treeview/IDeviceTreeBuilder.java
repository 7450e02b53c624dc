package de.galrivio.sopas.framework.frontend.treeview;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.treeview.nodes.DeviceNode;

/**
 * Device Tree Builder Interface.
 */
public interface IDeviceTreeBuilder {

    /**
     * Build a device tree for a specified device object.
     * @param device the device object for building the tree
     * @return root device node of the built device tree
     */
    DeviceNode buildDeviceTree(IDeviceObject device);

}
