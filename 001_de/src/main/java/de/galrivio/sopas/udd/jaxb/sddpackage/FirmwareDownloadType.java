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
 * Java class for FirmwareDownloadType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FirmwareDownloadType", propOrder =
{ "ident", "communicationServer",
		"propertiesOrResourcesOrLibrary" })
public class FirmwareDownloadType
{

	// Order on output is Ident, CommunicationServer, then the mixed list, as propOrder sets it.
	// propOrder uses Java field names.
	@XmlElement(name = "Ident", required = true)
	protected FirmwareDownloadIdentType ident;
	// Optional, so null when absent.
	@XmlElement(name = "CommunicationServer")
	protected CommunicationServerType communicationServer;
	// Same mapping as in DeviceType: Properties, Resources and Library share one list, so their
	// relative document order is kept. The runtime class tells which element each entry came from.
	@XmlElements(
	{ @XmlElement(name = "Properties", type = PropertiesType.class),
			@XmlElement(name = "Resources", type = ResourcesType.class),
			@XmlElement(name = "Library", type = LibraryType.class) })
	protected List<Object> propertiesOrResourcesOrLibrary;
	// Required attribute with no default, so null until set.
	@XmlAttribute(name = "Version", required = true)
	protected String version;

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

	/**
	 * Gets the value of the communicationServer property.
	 * 
	 * @return possible object is {@link CommunicationServerType }
	 *
	 */
	public CommunicationServerType getCommunicationServer()
	{
		return communicationServer;
	}

	/**
	 * Sets the value of the communicationServer property.
	 * 
	 * @param value
	 *            allowed object is {@link CommunicationServerType }
	 *
	 */
	public void setCommunicationServer(CommunicationServerType value)
	{
		this.communicationServer = value;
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
		// Never returns null. The caller edits the stored list directly, so no setter exists.
		if (propertiesOrResourcesOrLibrary == null)
		{
			propertiesOrResourcesOrLibrary = new ArrayList<Object>();
		}
		return propertiesOrResourcesOrLibrary;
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
