package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tEnumItem complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEnumItem")
public class TEnumItem {

	/**
	 * PreAllocation is an unparsed string, and its getter has no default.
	 */
	@XmlAttribute(name = "PreAllocation")
	protected String preAllocation;
	/**
	 * Adapter1 converts between the attribute text and StSopasBoolean in both directions.
	 */
	@XmlAttribute(name = "Hidden")
	@XmlJavaTypeAdapter(Adapter1.class)
	protected StSopasBoolean hidden;
	/**
	 * CollapsedStringAdapter trims and collapses whitespace on read, so a padded Name arrives
	 * normalised. Name is required by the schema.
	 */
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	/**
	 * CommunicationName gets the same whitespace collapsing as Name. It is optional and null when
	 * absent.
	 */
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	/**
	 * Description is kept verbatim, without whitespace collapsing.
	 */
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the preAllocation property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getPreAllocation() {
		return preAllocation;
	}

	/**
	 * Sets the value of the preAllocation property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setPreAllocation(String value) {
		this.preAllocation = value;
	}

	/**
	 * Gets the value of the hidden property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link StSopasBoolean }
	 *     
	 */
	public StSopasBoolean getHidden() {
		// An absent Hidden reads as false, parsed by the same adapter used for the attribute. The
		// field stays null, so marshalling still omits the attribute.
		if (hidden == null) {
			return new Adapter1().unmarshal("False");
		} else {
			return hidden;
		}
	}

	/**
	 * Sets the value of the hidden property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link StSopasBoolean }
	 *     
	 */
	public void setHidden(StSopasBoolean value) {
		this.hidden = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the communicationName property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCommunicationName() {
		return communicationName;
	}

	/**
	 * Sets the value of the communicationName property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCommunicationName(String value) {
		this.communicationName = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
