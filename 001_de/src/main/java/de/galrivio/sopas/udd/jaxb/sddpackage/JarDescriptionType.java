package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for JarDescriptionType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "JarDescriptionType", propOrder =
{ "buildInfo", "system", "device", "firmwareDownload",
		"etBuildInfo" })
public class JarDescriptionType
{

	// propOrder fixes the output order as BuildInfo, System, all Device entries, all
	// FirmwareDownload entries, then ETBuildInfo. Its entries are Java field names.
	@XmlElement(name = "BuildInfo")
	protected BuildInfoType buildInfo;
	@XmlElement(name = "System")
	protected SystemType system;
	// Repeated Device elements collect here in document order. Use getDevice, which never returns
	// null.
	@XmlElement(name = "Device")
	protected List<DeviceType> device;
	@XmlElement(name = "FirmwareDownload")
	protected List<FirmwareDownloadType> firmwareDownload;
	// Typed as Object, so nothing here limits its content. Callers must check the runtime type
	// before using it.
	@XmlElement(name = "ETBuildInfo")
	protected Object etBuildInfo;
	@XmlAttribute(name = "Version", required = true)
	protected String version;
	// Attribute name is "Filename" with a lower-case n. That differs from "FileName" in
	// ExecutableType and FileType, and XML names are case-sensitive.
	@XmlAttribute(name = "Filename", required = true)
	protected String filename;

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

	/**
	 * Gets the value of the system property.
	 * 
	 * @return possible object is {@link SystemType }
	 *
	 */
	public SystemType getSystem()
	{
		return system;
	}

	/**
	 * Sets the value of the system property.
	 * 
	 * @param value
	 *            allowed object is {@link SystemType }
	 *
	 */
	public void setSystem(SystemType value)
	{
		this.system = value;
	}

	/**
	 * Gets the value of the device property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
	 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the device property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getDevice().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link DeviceType }
	 *
	 *
	 */
	public List<DeviceType> getDevice()
	{
		// Created on first access, so a jar with no Device elements yields an empty list. Changes
		// to the returned list go into marshalled output.
		if (device == null)
		{
			device = new ArrayList<DeviceType>();
		}
		return device;
	}

	/**
	 * Gets the value of the firmwareDownload property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
	 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the firmwareDownload property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getFirmwareDownload().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link FirmwareDownloadType }
	 *
	 *
	 */
	public List<FirmwareDownloadType> getFirmwareDownload()
	{
		// Never null. Entries added here are marshalled after all Device elements.
		if (firmwareDownload == null)
		{
			firmwareDownload = new ArrayList<FirmwareDownloadType>();
		}
		return firmwareDownload;
	}

	/**
	 * Gets the value of the etBuildInfo property.
	 * 
	 * @return possible object is {@link Object }
	 *
	 */
	public Object getETBuildInfo()
	{
		return etBuildInfo;
	}

	/**
	 * Sets the value of the etBuildInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link Object }
	 *
	 */
	public void setETBuildInfo(Object value)
	{
		this.etBuildInfo = value;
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

	/**
	 * Gets the value of the filename property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Sets the value of the filename property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setFilename(String value)
	{
		this.filename = value;
	}

}
