package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceFirmwareDownloadType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceFirmwareDownloadType", propOrder =
{ "ident" })
public class DeviceFirmwareDownloadType
{

	// Uses the same ident type as FirmwareDownloadType, so both share one AlgorithmInfo/BuildInfo
	// layout. Required in the schema, yet still null if never set.
	@XmlElement(name = "Ident", required = true)
	protected FirmwareDownloadIdentType ident;

	/**
	 * Gets the value of the ident property.
	 * 
	 * @return possible object is {@link FirmwareDownloadIdentType }
	 *
	 */
	public FirmwareDownloadIdentType getIdent()
	{
		return ident;
	}

	/**
	 * Sets the value of the ident property.
	 * 
	 * @param value
	 *            allowed object is {@link FirmwareDownloadIdentType }
	 *
	 */
	public void setIdent(FirmwareDownloadIdentType value)
	{
		this.ident = value;
	}

}
