package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceIdentType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceIdentType", propOrder =
{ "deviceInfo", "buildInfo" })
public class DeviceIdentType
{

	// Always written before BuildInfo because of propOrder. Renaming the field means updating
	// propOrder too.
	@XmlElement(name = "DeviceInfo", required = true)
	protected InfoType deviceInfo;
	// Optional, so null when absent. Callers reading build data must handle that.
	@XmlElement(name = "BuildInfo")
	protected BuildInfoType buildInfo;

	/**
	 * Gets the value of the deviceInfo property.
	 * 
	 * @return possible object is {@link InfoType }
	 *
	 */
	public InfoType getDeviceInfo()
	{
		return deviceInfo;
	}

	/**
	 * Sets the value of the deviceInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link InfoType }
	 *
	 */
	public void setDeviceInfo(InfoType value)
	{
		this.deviceInfo = value;
	}

	/**
	 * Gets the value of the buildInfo property.
	 * 
	 * @return possible object is {@link BuildInfoType }
	 *
	 */
	public BuildInfoType getBuildInfo()
	{
		return buildInfo;
	}

	/**
	 * Sets the value of the buildInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link BuildInfoType }
	 *
	 */
	public void setBuildInfo(BuildInfoType value)
	{
		this.buildInfo = value;
	}

}
