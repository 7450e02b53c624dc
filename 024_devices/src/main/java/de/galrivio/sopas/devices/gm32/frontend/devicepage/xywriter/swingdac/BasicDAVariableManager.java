/*
 * Adapts the device-access control to IVariableManager. The constructor takes the control from the
 * model once, and the status queries delegate to it. The exclusive-mode, user-level and online
 * getters all return the same device object, so one device listener can observe all three.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swingdac;

import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IModelToETXYWriter;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.common.IVariableManager;
import de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing.IDAControlIntegration;

public abstract class BasicDAVariableManager
	implements IVariableManager {
	
	/**
	 * Assigned once by casting the model's control object, so a model whose control is not an
	 * IDAControlIntegration fails at construction with a ClassCastException.
	 */
	protected IDAControlIntegration controlInterface;

	
	public BasicDAVariableManager(IModelToETXYWriter _modelToETXYWriter) {
		this.controlInterface = (IDAControlIntegration)(_modelToETXYWriter.getDAControlInterface());		
	}

	public boolean isDeviceOnline() {
		return this.controlInterface.isDeviceOnline();
	}

	public boolean isDeviceInExclusivMode() {
		return this.controlInterface.isDeviceInExclusivMode();
	}
    
	public void setDeviceName(String name){
	}
	
	public int getCurrentUserLevel() {
		return this.controlInterface.getCurrentUserLevel();
	}
    
	public int[] getWriteAccessUserlevelsOfCIDVariables() {
		return null;
	}
	
	public Object getExclusivModeObject() {
		return this.controlInterface.getDADevice();
	}
	
	public Object getUserLevelObject() {
		return this.controlInterface.getDADevice();		
	}
	
	public Object getDeviceIsOnlineObject() {
		return this.controlInterface.getDADevice();
	}
    
}
