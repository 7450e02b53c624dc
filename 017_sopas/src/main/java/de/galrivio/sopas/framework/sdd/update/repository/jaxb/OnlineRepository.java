/*
 * Root of the online repository XML: a list of OnlineDevice elements followed by the tree, image
 * and help mappings, in the propOrder sequence. All four are bound through property accessors and
 * stay null when absent. Unlike the lazily created lists elsewhere, getOnlineDevices returns null
 * if no OnlineDevice element was read.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "", propOrder = { "onlineDevices", "deviceTreeMapping", "deviceImageMapping", "deviceHelpMapping" })
@XmlRootElement(name = "OnlineRepository")
public class OnlineRepository {

    private ArrayList<OnlineDevice> m_onlineDevices;
    private DeviceTreeMapping m_deviceTreeMapping;
    private DeviceImageMapping m_deviceImageMapping;
    private DeviceHelpMapping m_deviceHelpMapping;

    @XmlElement(name = "OnlineDevice")
    public ArrayList<OnlineDevice> getOnlineDevices() {
	return m_onlineDevices;
    }

    public void setOnlineDevices(ArrayList<OnlineDevice> onlineDevice) {
	m_onlineDevices = onlineDevice;
    }

    @XmlElement(name = "DeviceTreeMapping")
    public DeviceTreeMapping getDeviceTreeMapping() {
	return m_deviceTreeMapping;
    }

    public void setDeviceTreeMapping(DeviceTreeMapping deviceTreeMapping) {
	m_deviceTreeMapping = deviceTreeMapping;
    }

    // The image mapping is read and written as an element named Image, not DeviceImageMapping, so
    // documents must use that name.
    @XmlElement(name = "Image")
    public DeviceImageMapping getDeviceImageMapping() {
	return m_deviceImageMapping;
    }

    public void setDeviceImageMapping(DeviceImageMapping deviceImageMapping) {
	m_deviceImageMapping = deviceImageMapping;
    }

    @XmlElement(name = "DeviceHelpMapping")
    public DeviceHelpMapping getDeviceHelpMapping() {
	return m_deviceHelpMapping;
    }

    public void setDeviceHelpMapping(DeviceHelpMapping deviceHelpMapping) {
	m_deviceHelpMapping = deviceHelpMapping;
    }
}
