/*
 * Receives parsed device pages and a compact-layout flag from device page parsing.
 */
package de.galrivio.sopas.framework.sudd.vid.devicepages.xml;

import de.galrivio.sopas.framework.sudd.vid.devicepages.DevicePageInfo;

public interface IDevicePageParseContext {
	
	void addDevicePageInfo(DevicePageInfo devicePageInfo);
	
	void setCompactLayout(boolean param);
}
