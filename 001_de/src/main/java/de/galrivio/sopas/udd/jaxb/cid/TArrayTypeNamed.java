package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * An array of elements.
 * 
 * <p>
 * Java class for tArrayTypeNamed complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tArrayTypeNamed")
public class TArrayTypeNamed extends TArray {

	/**
	 * Marked required, but that is only enforced when a schema is set for validation, so
	 * unmarshalled objects can still hold null. The adapter collapses whitespace on input: " a  b
	 * " becomes "a b".
	 */
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	/**
	 * Optional and null when absent; it gets the same whitespace collapsing as name.
	 */
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	/**
	 * No adapter here, so whitespace in the description is kept as written.
	 */
	@XmlAttribute(name = "Description")
	protected String description;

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
		// Stored as given; the adapter collapses whitespace only when reading XML, not when
		// writing it.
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
