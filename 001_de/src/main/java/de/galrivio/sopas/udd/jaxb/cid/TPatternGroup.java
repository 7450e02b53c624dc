/*
 * A JAXB binding that adds a required Name attribute to the content inherited from
 * TAttributePatterns. Its accessors only read and assign that name.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an element PatternGroup of the AttributePatterns of the CID: a named group of patterns
 * and nested groups.
 * 
 * <p>
 * Java class for tPatternGroup complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tPatternGroup")
public class TPatternGroup extends TAttributePatterns {

	/**
	 * Name is marked required, but the setter takes any value, null included.
	 */
	@XmlAttribute(name = "Name", required = true)
	protected String name;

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

}
