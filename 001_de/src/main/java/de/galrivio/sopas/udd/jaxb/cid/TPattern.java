/*
 * A JAXB binding for a named attribute pattern. Name is bound to its own field, while
 * @XmlAnyAttribute gathers every other attribute of the element into a map keyed by qualified
 * name. Marshalling writes the map entries back out as attributes.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

/**
 * Defines an element Pattern of the AttributePatterns of the CID: a named set of attributes.
 * 
 * <p>
 * Java class for tPattern complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tPattern")
public class TPattern {

	/**
	 * Because Name is bound here, it is never put into the map of other attributes.
	 */
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	// Every other attribute of the pattern is kept by its name.
	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<QName, String>();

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
	 * Gets the live map of the other attributes of the pattern.
	 * 
	 * @return always non-null
	 */
	public Map<QName, String> getOtherAttributes() {
		// The map is created with the object and handed out directly, so entries put into it are
		// marshalled as attributes.
		return otherAttributes;
	}

}
