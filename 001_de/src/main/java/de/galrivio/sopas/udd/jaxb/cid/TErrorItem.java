/*
 * The JAXB base binding for error items, holding the Name, Value and Description attributes.
 * @XmlSeeAlso lists four subclasses, so a JAXB context built from this class also knows those
 * types. The accessors only read and assign the fields, and the subclasses inherit all three.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tErrorItem complex type: the common part of error levels, origins,
 * subsystems and errors (a name, the numeric value of the item within the error code and a
 * description).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorItem")
@XmlSeeAlso({
	TError.class,
	TErrorLevel.class,
	TErrorOrigin.class,
	TErrorSubSystem.class
})
public class TErrorItem
{

	// Only Name is marked required, and even that is not checked here, so name is null on a new
	// object until it is set.
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	// Value is optional and kept as text, so it is null when absent and is not parsed as a number
	// here.
	@XmlAttribute(name = "Value")
	protected String value;
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the value property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value of the value property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
