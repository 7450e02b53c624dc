package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CommunicationServerType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CommunicationServerType", propOrder =
{ "ident" })
public class CommunicationServerType
{

	// Being required does not keep this field from being null: setIdent accepts null and getIdent
	// returns whatever is held.
	@XmlElement(name = "Ident", required = true)
	protected CommunicationServerTypeIdentType ident;

	/**
	 * Gets the value of the ident property.
	 * 
	 * @return possible object is {@link CommunicationServerTypeIdentType }
	 *
	 */
	public CommunicationServerTypeIdentType getIdent()
	{
		// May return null if the Ident element was missing from the source.
		return ident;
	}

	/**
	 * Sets the value of the ident property.
	 * 
	 * @param value
	 *            allowed object is {@link CommunicationServerTypeIdentType }
	 *
	 */
	public void setIdent(CommunicationServerTypeIdentType value)
	{
		this.ident = value;
	}

}
