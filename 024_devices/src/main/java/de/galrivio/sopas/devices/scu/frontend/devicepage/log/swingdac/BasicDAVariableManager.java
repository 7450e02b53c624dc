/*
 * Adapts the control integration taken from the log model to the log page's variable-manager
 * interface. The constructor takes the control interface from the model once. Online state,
 * exclusive mode and user level are then answered by forwarding to that interface. The three
 * object getters at the end all hand back the same device object.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swingdac;

import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IModelToETSCULog;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager;
import de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing.IDAControlIntegration;

public abstract class BasicDAVariableManager implements IVariableManager{

	/**
	 * Contains the interface for device information's
	 */
	protected IDAControlIntegration controlInterface;
	
	/**
	 * Creates a new instance of this class.
	 * @param _modelToETSCULog 
	 */
	public BasicDAVariableManager( IModelToETSCULog _modelToETSCULog) {
		// The cast throws ClassCastException if the model's control interface is not an
		// IDAControlIntegration. Every forwarding method below relies on this field, so a null
		// interface only fails later, at the first query.
		controlInterface = (IDAControlIntegration) _modelToETSCULog.getDAControlInterface();
	}
	
	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager#isDeviceOnline()
	 */
	public boolean isDeviceOnline() {
		return controlInterface.isDeviceOnline();
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager#isDeviceInExclusivMode()
	 */
	public boolean isDeviceInExclusivMode() {
		return controlInterface.isDeviceInExclusivMode();
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager#getCurrentUserLevel()
	 */
	public int getCurrentUserLevel() {
		return controlInterface.getCurrentUserLevel();
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager#setDeviceName(String)
	 */
	public void setDeviceName(String name) {
	}

	/**
	 * @see de.galrivio.sopas.devices.scu.frontend.devicepage.log.common.IVariableManager#getWriteAccessUserlevelsOfCIDVariables()
	 */
	public int[] getWriteAccessUserlevelsOfCIDVariables() {
		// No write-access levels are supplied: the result is null, not an empty array.
		return null;
	}

	/**
	 * Exclusive mode, user level and online state are all carried by one device object, so all
	 * three getters return the same instance.
	 */
	public Object getExclusivModeObject() {
		return controlInterface.getDADevice();
	}
	
	public Object getUserLevelObject() {
		return controlInterface.getDADevice();
	}
	
	public Object getDeviceIsOnlineObject() {
		return controlInterface.getDADevice();
	}
}
