/*
 * Declares what a device-API host supplies to ETSCULog: argument values, resource texts, icons and
 * the device name, plus online and exclusive state, the current user level, and Object-typed
 * device, variable, condition, event and method handles looked up by path.
 */
package de.galrivio.sopas.devices.scu.frontend.devicepage.log.swing;

public interface IDAControlIntegration {

	
	public String getValuesFromArguments(String _argument);

	
	public boolean isDeviceOnline();

	public boolean isDeviceInExclusivMode();
	
	public int getCurrentUserLevel();		

	public Object getDADevice();
	
	public Object getDAVariable(String _variablePVPath);
	
	public Object getDACondition(String _conditionPVPath);	
	
	public Object getDAEvent(String _eventPVPath);			
	
	public Object getDAMethod(String _methodPVPath);			
	
	public String getStringFromResourceKey(String _resourceIdentKey);
	
	public Object getIcon(String _resourceIdentKey);

	public String getDeviceName();
}
