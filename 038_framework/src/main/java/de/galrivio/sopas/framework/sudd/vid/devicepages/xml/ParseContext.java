/*
 * Holds a compact-layout flag fixed at construction and a map of parsed device pages keyed by
 * name. addDevicePageInfo fills the map, and getDevicePageInfoMap returns it directly.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Context during parsing. Collects the device pages by their unique name.
 */
class ParseContext {

	private final Map<String, DevicePageInfo> m_devicePageInfoMap;
	private final boolean m_compactLayout;
	
	ParseContext(boolean compactLayout) {
		m_compactLayout = compactLayout;
		m_devicePageInfoMap = new HashMap<String, DevicePageInfo>();
	}

	boolean isCompactLayout() {
		return m_compactLayout;
	}

	Map<String, DevicePageInfo> getDevicePageInfoMap() {
		return m_devicePageInfoMap;
	}

	void addDevicePageInfo(DevicePageInfo devicePageInfo) throws XmlPullParserException {
		String name = devicePageInfo.getName();
		// put stores the new page before the duplicate check, so on a repeated name the map
		// already holds the later page when the exception is thrown.
		DevicePageInfo l_oldPage = m_devicePageInfoMap.put(name, devicePageInfo);
		if (l_oldPage != null) {
			throw new XmlPullParserException("The name of DevicePage '" + name + "' is not unique!");
		}
	}
}
