/*
 * A JAXB binding for a named constant. Field access makes JAXB read and write the Name, Value and
 * optional Description attributes straight into the three fields. The getters and setters only
 * read and assign those fields and check nothing.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an element Constant of the ApplicationConstants of the CID: a named value.
 * 
 * <p>
 * Java class for tConstant complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tConstant")
public class TConstant {

	/**
	 * Name and Value are marked required in the binding, yet nothing in this class checks them.
	 * The field stays null until it is set or read from XML.
	 */
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	@XmlAttribute(name = "Value", required = true)
	protected String value;
	/**
	 * Description is optional, so it stays null when the attribute is absent.
	 */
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
