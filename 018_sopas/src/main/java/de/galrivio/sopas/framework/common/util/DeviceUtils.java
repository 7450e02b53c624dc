package de.galrivio.sopas.framework.common.util;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.ParameterGroupDef;

/**
 * This class provides util methods for {@link IDeviceObject}s.
 */
public class DeviceUtils {
	
	/**
	 * Gets an instance name of the device, followed by its label, if the latter is set. 
	 * 
	 * @param device the device to get the label to
	 * @return "instance name (label)" or "instance name".
	 */
	public static final String getNameAndLabel(IDeviceObject device) {
		StringBuffer s = new StringBuffer(device.getInstanceName());
		
		// A null prefix selects the plain label. A null or empty label drops the parentheses,
		// giving e.g. "scanner1" instead of "scanner1 (Entrance)".
		String l_label = device.getLabel(null);
		if (l_label != null && l_label.length() > 0)
			s.append(" (").append(l_label).append(")");
		
		return s.toString();
	}

	/**
	 * Gets an instance name of the device, followed by its label, if the latter is set. 
	 * 
	 * @param device the device to get the label to
	 * @param prefix the label prefix to query
	 * @return "instance name (label)" or "instance name".
	 */
	public static final String getNameAndLabel(IDeviceObject device, String prefix) {
		StringBuffer s = new StringBuffer(device.getInstanceName());
		
		String l_label = device.getLabel(prefix);
		if (l_label != null && l_label.length() > 0)
			s.append(" (").append(l_label).append(")");
		
		return s.toString();
	}
	
	/**
	 * Gets the localized parameter group name for a given parameter group.
	 * 
	 * @param device
	 *            the device to get the label to
	 * @param groupName
	 *            the name of the parameter group to get the localized name to
	 * @return the name
	 */
	public static String getLocalizedParameterGroupName(IDeviceObject device, String groupName) {
		// The cast requires the resource to be a ParameterGroupDef. A null result would make the
		// next line throw a NullPointerException.
		ParameterGroupDef l_paramGroupDef = (ParameterGroupDef) Resources.getResource("ParameterGroupsResourcePack",
				device, groupName, null);
		// The caption text key is the group's resource id followed by ".Caption".
		return Resources.getText(device, l_paramGroupDef.getResourceId() + ".Caption");
	}
	
	/**
	 * @param deviceObject
	 *            the device object holding the parameter, used to look up the texts.
	 * @param parameterFullName
	 *            the full name of the parameter or the short name
	 * @return the localized parameter name, or the short parameter name if no text is found
	 */
	public static String getLocalizedParameterName(IDeviceObject deviceObject, String parameterFullName) {
		String l_parameterName = parameterFullName;
		
		// Only the part after the last dot is the short name: "Motor.Axis.Speed" gives "Speed". A
		// name without a dot is used unchanged and skips the two full-name lookups.
		int l_dotPos = parameterFullName.lastIndexOf('.');
		boolean l_isFullName = (l_dotPos >= 0);
		
		if (l_isFullName)
			l_parameterName = parameterFullName.substring(l_dotPos + 1);
		
		// Keys are tried in a fixed order and the first hit wins. For "Motor.Speed" the order is
		// "TX_CID_VARBL_Speed", "TX_CID_Motor.Speed", "Motor.Speed", then "Speed". If none
		// matches, "Speed" itself is returned.
		String l_result = Resources.getText(deviceObject, "TX_CID_VARBL_" + l_parameterName, null);
		if (l_result == null && l_isFullName)
			l_result = Resources.getText(deviceObject, "TX_CID_" + parameterFullName, null);
		if (l_result == null && l_isFullName) // category ids as cached or hard-coded full parameter names as written in the templates
			l_result = Resources.getText(deviceObject, parameterFullName, null);
		if (l_result == null) // cos cached category ids are stored in parameter categories beside fully qualified names
			l_result = Resources.getText(deviceObject, l_parameterName, null);
		
		if (l_result == null)
			l_result = l_parameterName;
		return l_result;
	}
}
