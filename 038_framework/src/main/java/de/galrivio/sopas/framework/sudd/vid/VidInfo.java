/*
 * Holds the user interface data parsed from a device's VID section. It is filled once through the
 * constructor and read through getters. The device page, control group and folding bar maps are
 * copied into new HashMaps and wrapped read-only, so later puts or removes on the caller's maps do
 * not show here. All other values, including the diagnosis profile map, the logging group list and
 * the hook map, are stored as given and returned as the same objects. SUddParser reads the device
 * page map from this object after parsing.
 */
package de.galrivio.sopas.framework.sudd.vid;

import de.galrivio.sopas.framework.sudd.vid.controlgroup.ControlGroupInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.ControlInfo;
import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;
import de.galrivio.sopas.framework.sudd.vid.hooks.HookInfo;
import de.galrivio.sopas.framework.sudd.vid.multidevicewizard.MultiDeviceWizardsInfo;
import de.galrivio.sopas.framework.sudd.vid.simpleui.SimpleUIInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VidInfo {
    private final Map<String, DevicePageInfo>   m_devicePageInfos;
	private final SimpleUIInfo                  m_simpleUIInfo;
	private final Map<?, ?>                     m_controlGroupInfos;
	private final Map<?, ?>                     m_foldingBarInfos;
	private final ControlGroupInfo              m_statusViewControlGroupInfo;
	private final ControlInfo                   m_statusBarControlInfo;
	private final MultiDeviceWizardsInfo        m_mdwInfo;
	private final Map<String, List<String>>     m_diagnosisProfiles;
	private final List<LoggingGroupHandler.LoggingGroupInfo> m_loggingGroupInfo;
	private final Map<String, HookInfo>         m_hookInfos;
	
	public VidInfo(Map<String, DevicePageInfo>       devicePageInfos,
	               SimpleUIInfo                 simpleUIInfo,
	               Map<?, ?>                    controlGroupInfos,
	               Map<?, ?>                    foldingBarInfos,
	               ControlGroupInfo             statusViewControlGroupInfo,
	               ControlInfo                  statusBarControlInfo,
	               MultiDeviceWizardsInfo       mdwInfo,
	               Map<String, List<String>>    diagnosisProfiles,
	               List<LoggingGroupHandler.LoggingGroupInfo> loggingGroupInfo,
	               Map<String, HookInfo>        hookInfos) {
		m_simpleUIInfo = simpleUIInfo;
		m_diagnosisProfiles = diagnosisProfiles;
		m_loggingGroupInfo = loggingGroupInfo; 
		m_hookInfos = hookInfos;
		// A null map for any of the three copied maps makes the HashMap copy constructor throw a
		// NullPointerException. The other arguments are stored without checks.
		m_devicePageInfos = Collections.unmodifiableMap(new HashMap<String, DevicePageInfo>(devicePageInfos));
		Map<?, ?> l_privateCopy;
		// One temporary variable is reused for both wildcard maps, and each map gets its own
		// HashMap copy before it is wrapped.
		l_privateCopy = new HashMap<Object, Object>(controlGroupInfos);
		m_controlGroupInfos = Collections.unmodifiableMap(l_privateCopy);
		l_privateCopy = new HashMap<Object, Object>(foldingBarInfos);
		m_foldingBarInfos = Collections.unmodifiableMap(l_privateCopy);
		m_statusViewControlGroupInfo = statusViewControlGroupInfo;
		m_statusBarControlInfo = statusBarControlInfo;
		m_mdwInfo = mdwInfo;
	}

	public SimpleUIInfo getSimpleUIInfo() {
		return m_simpleUIInfo;
	}

    /**
     * Read-only view of the private copy, so put or remove on it throw
     * UnsupportedOperationException.
     */
    public Map<String, DevicePageInfo> getDevicePageInfos() {
        return m_devicePageInfos;
    }

	public Map<?, ?> getControlGroupInfos() {
		return m_controlGroupInfos;
	}

	public Map<?, ?> getFoldingBarInfos() {
		return m_foldingBarInfos;
	}

	public ControlGroupInfo getStatusViewControlGroupInfo() {
		return m_statusViewControlGroupInfo;
	}

	public ControlInfo getStatusBarControlInfo() {
		return m_statusBarControlInfo;
	}

	public MultiDeviceWizardsInfo getMdwInfo() {
		return m_mdwInfo;
	}

	/**
	 * Returns the map exactly as it was passed in, so changes made through it alter this object's
	 * state.
	 */
	public Map<String, List<String>> getDiagnosisProfiles() {
		return m_diagnosisProfiles;
	}

	/**
	 * Returns the list that was passed in, whose LoggingGroupInfo elements also stay mutable
	 * through their setters.
	 */
	public List<LoggingGroupHandler.LoggingGroupInfo> getLoggingGroupInfo() {
		return m_loggingGroupInfo;
	}
	
	public Map<String, HookInfo> getHookInfos() {
		return m_hookInfos;
	}

	/**
	 * Only five fields are printed. Device pages, wizards, diagnosis profiles, logging groups and
	 * hooks are left out.
	 */
	@Override
	public String toString() {
		StringBuffer l_str = new StringBuffer();
		l_str.append("[VidInfo SimpleUIInfo=").append(m_simpleUIInfo);
		l_str.append(", ControlGroupInfos=").append(m_controlGroupInfos);
		l_str.append(", FoldingBarInfos=").append(m_foldingBarInfos);
		l_str.append(", StatusViewControlGroupInfo=").append(m_statusViewControlGroupInfo);
		l_str.append(", StatusBarControlInfo=").append(m_statusBarControlInfo);
		l_str.append("]");
		return l_str.toString();
	}
}
