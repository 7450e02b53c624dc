package de.galrivio.sopas.framework.frontend.multidevicewizard.interfaces;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.multidevicewizard.api.MDWLoadSubdeviceResult;

import java.awt.Container;
import java.util.Collection;

/**
 * The public interface of the wizards context object.<br>
 *
 */
public interface IMDWizardContext
{
	/**
	 * Returns the current device the wizard works on if this is a single device.
	 * 
	 * @return current sick device
	 */
	public IDADevice getDevice();
	
	/**
	 * Gets a {@link IDeviceObject} instance which can be used to load DocHelps or images by ID.
	 * 
	 * @return device object implementation.
	 */
	public IDeviceObject getDeviceObject();
	
	/**
	 * Returns the container which should be used for dialogs started by the wizard.
	 * 
	 * @return container implementation
	 */
	public Container getContainer();
	
	/**
	 * Returns the collection of completely connected devices loaded by the wizard including the current one.
	 * 
	 * @return collection of {@link IDADevice} instances.
	 */
	public Collection<IDADevice> getDevices();
	
	/**
	 * Requests the loading and connection of a subdevice.
	 * 
	 * @param f_deviceIds id path the subdevice should be loaded
	 * @param f_subDeviceListener call back object to receive the result after the subdevice has been loaded or has failed
	 * @param f_container the container used while loading the subdevice
	 */
	public void loadSubDevice(final int[] f_deviceIds, final MDWLoadSubdeviceResult f_subDeviceListener, final Container f_container);
}
