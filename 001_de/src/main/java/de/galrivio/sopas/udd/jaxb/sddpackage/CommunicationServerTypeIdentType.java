package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CommunicationServerTypeIdentType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommunicationServerTypeIdentType", propOrder =
{ "csInfo", "buildInfo" })
public class CommunicationServerTypeIdentType
{

	// propOrder fixes the output order, with CSInfo written before BuildInfo. It lists Java field
	// names, not XML names, so renaming this field also means editing propOrder.
	@XmlElement(name = "CSInfo", required = true)
	protected InfoType csInfo;
	// Optional. getBuildInfo returns null when the element is absent.
	@XmlElement(name = "BuildInfo")
	protected BuildInfoType buildInfo;

	/**
	 * Gets the value of the csInfo property.
	 * 
	 * @return possible object is {@link InfoType }
	 *
	 */
	public InfoType getCSInfo()
	{
		return csInfo;
	}

	/**
	 * Sets the value of the csInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link InfoType }
	 *
	 */
	public void setCSInfo(InfoType value)
	{
		this.csInfo = value;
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
