package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Types of data in the device that are directly communicated, shall have a name.
 * 
 * <p>
 * Java class for tBasicTypeNamed complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBasicTypeNamed")
public class TBasicTypeNamed extends TBasicType {

	/**
	 * Required in the schema, but only enforced when validating, so it can still be null after
	 * unmarshalling. Whitespace is collapsed on input: " Speed  Max " becomes "Speed Max".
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
	 * No adapter, so the text keeps its whitespace as written.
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
		// Stored unchanged; collapsing happens only when XML is read. The data-type fields and
		// Usage are inherited from TBasicType.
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
