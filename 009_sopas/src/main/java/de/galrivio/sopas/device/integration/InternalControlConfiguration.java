/*
 * Presents a ControlInfo to the control as an IDAControlConfiguration for one device. The
 * constructor reads the name, the properties and the visibility constraints once. Conditions are
 * looked up by name through the device on each call. When the constraints give no user-level
 * bounds, the device's list of user levels supplies them.
 */
package de.galrivio.sopas.device.integration;

import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.VisibilityConstraints;

import java.util.List;
import java.util.Map;

/**
 * Internally used DAControl configuration
 * 
 */
public class InternalControlConfiguration implements IDAControlConfiguration {

	/**
	 * Used to look up named conditions and the default user levels.
	 */
	private final IDADevice m_device;

	/**
	 * Set only in the constructor; it must not be null, because every getter except getName and
	 * getProperties reads it.
	 */
	private VisibilityConstraints m_visibilityConstraints;
	private Map<String, String> m_properties;
	private String m_name;

	/**
	 * creates a new configuration
	 * 
	 * @param userControlInfo the control info
	 * @param device the device providing conditions and user levels
	 */
	public InternalControlConfiguration(ControlInfo userControlInfo, IDADevice device) {
		m_visibilityConstraints = userControlInfo.getVisibilityConstraints();
		m_properties = userControlInfo.getProperties();
		m_name = userControlInfo.getName();
		m_device = device;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public IDACondition getEnabledCondition() {
		String l_enableConditionName = m_visibilityConstraints.getEnableConditionName();
		// A missing condition name means there is no enable condition, so null is returned without
		// asking the device.
		if (l_enableConditionName != null) {
			return m_device.getCondition(l_enableConditionName);
		} else {
			return null;
		}

	}

	@Override
	public DAUserLevel getMaxUserLevel() {
		DAUserLevel l_maxUserLevel = m_visibilityConstraints.getMaxUserLevel();
		if (l_maxUserLevel != null) {
			// The level is rebuilt from its integer value through DAUserLevel.fromInteger.
			int l_intValue = l_maxUserLevel.intValue();
			return DAUserLevel.fromInteger(l_intValue);
		} else {
			// The fallback is the last entry, so levels [a, b, c] give c; an empty list makes the
			// index -1 and throws IndexOutOfBoundsException.
			List<DAUserLevel> l_choices = m_device.getUserLevels();
			return l_choices.get(l_choices.size() - 1);
		}
	}

	@Override
	public DAUserLevel getMinUserLevel() {
		DAUserLevel l_minUserLevel = m_visibilityConstraints.getMinUserLevel();
		if (l_minUserLevel != null) {
			int l_intValue = l_minUserLevel.intValue();
			return DAUserLevel.fromInteger(l_intValue);
		} else {
			// The fallback is the first entry; an empty list throws IndexOutOfBoundsException.
			List<DAUserLevel> l_choices = m_device.getUserLevels();
			return l_choices.get(0);
		}
	}

	@Override
	public Map<String, String> getProperties() {
		return m_properties;
	}

	public IDACondition getVisibilityCondition() {
		String l_viewConditionName = m_visibilityConstraints.getViewConditionName();
		// A missing view condition name gives null, in the same way as for the enable condition.
		if (l_viewConditionName != null) {
			return m_device.getCondition(l_viewConditionName);
		} else {
			return null;
		}
	}

	@Override
	public boolean isReadOnly() {
		return m_visibilityConstraints.isReadOnly();
	}

}
