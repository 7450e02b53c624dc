/*
 * Callbacks used in place of the framework device when one is supplied. ETXYWriter calls
 * getValuesFromArguments, getStringFromResourceKey and getDeviceName. The remaining lookups return
 * untyped objects.
 */
package de.galrivio.sopas.devices.gm32.frontend.devicepage.xywriter.swing;

public interface IDAControlIntegration {

	/**
	 * Like every interface method, this is implicitly public.
	 */
	abstract String getValuesFromArguments(String _appliedName);
	
	abstract public boolean isDeviceOnline();

	abstract public boolean isDeviceInExclusivMode();

	abstract public int getCurrentUserLevel();

	abstract public Object getDADevice();

	abstract public Object getDAVariable(String _appliedName);

	abstract public Object getDACondition(String _appliedName);

	abstract public Object getDAEvent(String _appliedName);

	abstract public Object getDAMethod(String _appliedName);

	abstract public String getStringFromResourceKey(String _resourceIdentKey);

	abstract public Object getIcon(String _appliedName);
	
	abstract public String getDeviceName();
	
}
