package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tEnumX complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEnumX")
public class TEnumX
	extends TEnum
{

	/**
	 * Width is required by the schema but stored unparsed.
	 */
	@XmlAttribute(name = "Width", required = true)
	protected String width;
	/**
	 * Usage is bound to StUsage and is null when the attribute is absent; the getter has no
	 * default.
	 */
	@XmlAttribute(name = "Usage")
	protected StUsage usage;
	/**
	 * TEnumX adds Name, CommunicationName and Description to the Choice list, DefaultValue and
	 * OverWriteType it inherits. Name is required and whitespace-collapsed on read.
	 */
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	/**
	 * CommunicationName is optional, null when absent, and whitespace-collapsed on read.
	 */
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	/**
	 * Description is kept verbatim, with no whitespace collapsing, unlike the two name attributes.
	 */
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the width property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getWidth() {
		return width;
	}

	/**
	 * Sets the value of the width property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setWidth(String value) {
		this.width = value;
	}

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link StUsage }
	 *     
	 */
	public StUsage getUsage() {
		return usage;
	}

	/**
	 * Sets the value of the usage property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link StUsage }
	 *     
	 */
	public void setUsage(StUsage value) {
		this.usage = value;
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
