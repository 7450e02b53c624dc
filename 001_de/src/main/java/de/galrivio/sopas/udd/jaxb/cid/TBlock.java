package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Block, i.e., a group of other elements with a name.
 * 
 * <p>
 * Java class for tBlock complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBlock", propOrder = { "group" })
public class TBlock {

	// Group children are kept in document order; the field stays null until a child is read or
	// getGroup is called.
	@XmlElement(name = "Group")
	protected List<TGroup> group;
	// Required, but only enforced when validating against the schema. Leading and trailing
	// whitespace is removed and inner runs become one space on input.
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	// Optional; null when the attribute is absent, with the same whitespace collapsing as name.
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	// Description text is kept exactly as written; it has no whitespace adapter.
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the group property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the group property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGroup().add(newItem);
	 * </pre>
	 * 
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TGroup }
	 * 
	 * 
	 * @return java.util.List&lt;de.galrivio.sopas.udd.jaxb.cid.TGroup&gt;
	 */
	public List<TGroup> getGroup() {
		// Created on first access, so callers always get a list they can add to. Changes to it are
		// written back on marshal.
		if (this.group == null) {
			this.group = new ArrayList<TGroup>();
		}
		return this.group;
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
		// The value is not collapsed here; the adapter only affects text read from XML.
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
