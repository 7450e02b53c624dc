/*
 * Supplies device data that DevicePrinter merges into the print XML, plus the device name and
 * serial number used in the proposed PDF file name.
 */
package de.galrivio.sopas.framework.frontend.printing;

public interface IParameterAccess
{
	String getParameterLabel(String f_name, String f_location);
	String getParameterValue(String f_name, String f_location, String f_numberFormatRef, String f_unitRef, String f_unitSelectorRef, String f_boolText);
	String getUnitLabel(String f_unitRef);
	String getUnitLabelFromSelector(String f_unitSelectorRef);
	boolean getConditionState(String f_tooCondtionRef);
	String getSerialNumber();
	String getDeviceName();
	String getTextResource(String f_resourceKey);
}
