package de.galrivio.sopas.etlogic.compare.tree.parser;

import de.galrivio.sopas.etlogic.compare.ITreeNode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

/**
 * Interface for parser of the different device descriptions
 */
public interface IDeviceCompareDescriptionParser {

    /**
     * Parse the devices description and create the tree structure and its node values
     * 
     * @param deviceId
     *            Id of the device
     * 
     * @param coreDevice
     *            Core device to parse
     * 
     * @param root
     *            Tree root to build up
     */
    void parse(Long deviceId, ICoreDevice coreDevice, ITreeNode root);

}
