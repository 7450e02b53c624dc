package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FirmwareDownloadIdentType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FirmwareDownloadIdentType", propOrder =
{ "algorithmInfo", "buildInfo" })
public class FirmwareDownloadIdentType
{

	// Required in the schema but not enforced here: getAlgorithmInfo returns null when it was
	// never set.
	@XmlElement(name = "AlgorithmInfo", required = true)
	protected InfoType algorithmInfo;
	// Optional. It is written after AlgorithmInfo because of propOrder.
	@XmlElement(name = "BuildInfo")
	protected BuildInfoType buildInfo;

	/**
	 * Gets the value of the algorithmInfo property.
	 * 
	 * @return possible object is {@link InfoType }
	 *
	 */
	public InfoType getAlgorithmInfo()
	{
		return algorithmInfo;
	}

	/**
	 * Sets the value of the algorithmInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link InfoType }
	 *
	 */
	public void setAlgorithmInfo(InfoType value)
	{
		this.algorithmInfo = value;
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
