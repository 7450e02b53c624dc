/*
 * A JAXB binding for a device's name and version. Field access maps the Name and Version
 * attributes straight to the two fields, and the accessors only read and assign them.
 */
package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines the element DeviceInfo of the StandardsInfo of a device: name and version of the main
 * device (the variants follow in Variants).
 * 
 * <p>
 * Java class for tDeviceInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDeviceInfo")
public class TDeviceInfo {

	/**
	 * Both attributes are required in the binding, but the setters accept null and nothing here
	 * checks either value.
	 */
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	/**
	 * The version is kept as text, and nothing here parses or compares it.
	 */
	@XmlAttribute(name = "Version", required = true)
	protected String version;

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
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setVersion(String value) {
		this.version = value;
	}

}
