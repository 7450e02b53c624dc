package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Boolean data that can be directly communicated.
 * 
 * <p>
 * Java class for tBoolX complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBoolX")
public class TBoolX extends TBool {

	/**
	 * TBool has no Usage attribute; only this subclass carries one. It is null when absent.
	 */
	@XmlAttribute(name = "Usage")
	protected StUsage usage;
	/**
	 * Required in the schema but only enforced when validating. Whitespace is collapsed on input,
	 * e.g. " On  Off " becomes "On Off".
	 */
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	/**
	 * Optional; null when absent, with the same collapsing as name.
	 */
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	/**
	 * No adapter, so whitespace is kept as written.
	 */
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return possible object is {@link StUsage }
	 * 
	 */
	public StUsage getUsage() {
		// Returns null when absent; no default is applied, unlike the inherited getDefaultValue,
		// which falls back to "False".
		return this.usage;
	}

	/**
	 * Sets the value of the usage property.
	 * 
	 * @param value
	 *            allowed object is {@link StUsage }
	 * 
	 */
	public void setUsage(final StUsage value) {
		this.usage = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(final String value) {
		// Stored as given; collapsing applies only to values read from XML.
		this.name = value;
	}

	/**
	 * Gets the value of the communicationName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getCommunicationName() {
		return this.communicationName;
	}

	/**
	 * Sets the value of the communicationName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setCommunicationName(final String value) {
		this.communicationName = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(final String value) {
		this.description = value;
	}

}
