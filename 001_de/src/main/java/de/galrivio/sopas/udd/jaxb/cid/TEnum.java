package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tEnum complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEnum", propOrder = {
	"choice"
})
@XmlSeeAlso({
	// A context built on TEnum also binds TEnumX through this list.
	TEnumX.class
})
public class TEnum {

	// Choice entries keep document order. The schema requires Choice, yet an empty list is
	// accepted in memory and marshals with no Choice elements.
	@XmlElement(name = "Choice", required = true)
	protected List<TEnumItem> choice;
	// DefaultValue and OverWriteType stay unparsed strings, and their getters supply no fallback.
	@XmlAttribute(name = "DefaultValue")
	protected String defaultValue;
	@XmlAttribute(name = "OverWriteType")
	protected String overWriteType;

	/**
	 * Gets the value of the choice property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the choice property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getChoice().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TEnumItem }
	 * 
	 * 
	 */
	public List<TEnumItem> getChoice() {
		// The list is created on first access, so this never returns null.
		if (choice == null) {
			choice = new ArrayList<TEnumItem>();
		}
		return this.choice;
	}

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDefaultValue(String value) {
		this.defaultValue = value;
	}

	/**
	 * Gets the value of the overWriteType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getOverWriteType() {
		return overWriteType;
	}

	/**
	 * Sets the value of the overWriteType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setOverWriteType(String value) {
		this.overWriteType = value;
	}

}
