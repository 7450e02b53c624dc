package de.galrivio.sopas.framework.frontend.treeview.impl;

import de.galrivio.sopas.framework.common.IDeviceObject;

/**
 * This interface is used by the project tree. The project tree is updated, if the
 * device, instance, devicemappings or the onlinestate is changed. 
 *
 */
public interface ITreeUpdate 
{
	/**
	 * Informs the tree that the given device has been added.
	 * 
	 * @param device
	 *            the device that was added
	 */
	public void deviceAdded(IDeviceObject device);

	/**
	 * Informs the tree that the given device has been removed.
	 * 
	 * @param device
	 *            the device that was removed
	 */
	public void deviceRemoved(IDeviceObject device);

	/**
	 * Removes/Disables the model of the tree when all devices are removed.
	 *
	 */
	public void removeTree();

	/**
	 * Update the device name in tree
	 * 
	 * @param device
	 * 		 the device to be updated
	 * @param instanceName
	 *       the instance name to be updated
	 */
	public void updateDeviceLabel(IDeviceObject device, String instanceName);

	/**
	 * Inform the device tree, that the connectionmode has been changed.
	 * 
	 * @param device
	 */
	public void deviceMappingChanged(IDeviceObject device);

	/**
	 * Update the onlinestate in the tree
	 * 
	 * @param device
	 * @param online
	 */
	public void deviceOnlineChanged(IDeviceObject device, boolean online);

	/**
	 * Update the project label in tree
	 * 
	 * @param newName
	 */
	public void setProjectLabel(String newName);

	/**
	 * @param device
	 * @param oldPosition
	 * @param newPosition
	 */
	public void devicePositionChanged(IDeviceObject device, int oldPosition, int newPosition);
	
	/**
	 * Implementations may leave this empty, as SimpleTree does.
	 */
	public void rebuildTree(IDeviceObject[] devices);
}
