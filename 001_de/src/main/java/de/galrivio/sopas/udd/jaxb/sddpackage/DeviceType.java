package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceType", propOrder =
{ "ident", "compatibility", "firmwareDownload",
		"propertiesOrResourcesOrLibrary", "softSensor" })
public class DeviceType
{

	// propOrder fixes the marshalled element order as Ident, Compatibility, FirmwareDownload, the
	// mixed list, then SoftSensor. Its entries are Java field names.
	@XmlElement(name = "Ident", required = true)
	protected DeviceIdentType ident;
	@XmlElement(name = "Compatibility")
	protected DeviceCompatibilityType compatibility;
	@XmlElement(name = "FirmwareDownload")
	protected DeviceFirmwareDownloadType firmwareDownload;
	// One list holds all three element kinds, so their interleaved document order is kept. The
	// element name picks the class: Properties maps to PropertiesType, Resources to ResourcesType,
	// Library to LibraryType. Only these three classes belong in the list.
	@XmlElements(
	{ @XmlElement(name = "Properties", type = PropertiesType.class),
			@XmlElement(name = "Resources", type = ResourcesType.class),
			@XmlElement(name = "Library", type = LibraryType.class) })
	protected List<Object> propertiesOrResourcesOrLibrary;
	// At most one SoftSensor per device. It comes after every Properties, Resources and Library
	// entry.
	@XmlElement(name = "SoftSensor")
	protected SoftSensorType softSensor;
	// Required attribute. It is still null until set on a hand-built instance.
	@XmlAttribute(name = "Version", required = true)
	protected String version;

	/**
	 * Gets the value of the ident property.
	 * 
	 * @return possible object is {@link DeviceIdentType }
	 *
	 */
	public DeviceIdentType getIdent()
	{
		return ident;
	}

	/**
	 * Sets the value of the ident property.
	 * 
	 * @param value
	 *            allowed object is {@link DeviceIdentType }
	 *
	 */
	public void setIdent(DeviceIdentType value)
	{
		this.ident = value;
	}

	/**
	 * Gets the value of the compatibility property.
	 * 
	 * @return possible object is {@link DeviceCompatibilityType }
	 *
	 */
	public DeviceCompatibilityType getCompatibility()
	{
		return compatibility;
	}

	/**
	 * Sets the value of the compatibility property.
	 * 
	 * @param value
	 *            allowed object is {@link DeviceCompatibilityType }
	 *
	 */
	public void setCompatibility(DeviceCompatibilityType value)
	{
		this.compatibility = value;
	}

	/**
	 * Gets the value of the firmwareDownload property.
	 * 
	 * @return possible object is {@link DeviceFirmwareDownloadType }
	 *
	 */
	public DeviceFirmwareDownloadType getFirmwareDownload()
	{
		return firmwareDownload;
	}

	/**
	 * Sets the value of the firmwareDownload property.
	 * 
	 * @param value
	 *            allowed object is {@link DeviceFirmwareDownloadType }
	 *
	 */
	public void setFirmwareDownload(DeviceFirmwareDownloadType value)
	{
		this.firmwareDownload = value;
	}

	/**
	 * Gets the value of the propertiesOrResourcesOrLibrary property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
	 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the propertiesOrResourcesOrLibrary property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPropertiesOrResourcesOrLibrary().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link PropertiesType } {@link ResourcesType }
	 * {@link LibraryType }
	 *
	 *
	 */
	public List<Object> getPropertiesOrResourcesOrLibrary()
	{
		// Created on first access, so callers never get null, even for a device with no such
		// elements. The returned list is the field itself, and changes to it are marshalled.
		if (propertiesOrResourcesOrLibrary == null)
		{
			propertiesOrResourcesOrLibrary = new ArrayList<Object>();
		}
		return propertiesOrResourcesOrLibrary;
	}

	/**
	 * Gets the value of the softSensor property.
	 * 
	 * @return possible object is {@link SoftSensorType }
	 *
	 */
	public SoftSensorType getSoftSensor()
	{
		return softSensor;
	}

	/**
	 * Sets the value of the softSensor property.
	 * 
	 * @param value
	 *            allowed object is {@link SoftSensorType }
	 *
	 */
	public void setSoftSensor(SoftSensorType value)
	{
		this.softSensor = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setVersion(String value)
	{
		this.version = value;
	}

}
