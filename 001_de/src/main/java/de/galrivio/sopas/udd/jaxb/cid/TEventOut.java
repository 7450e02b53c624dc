package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tEventOut complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tEventOut")
public class TEventOut
	extends TFunctionInterface
{

	/**
	 * The attribute SEIdx maps to the field seIdx. It is an unparsed string with no default.
	 */
	@XmlAttribute(name = "SEIdx")
	protected String seIdx;
	/**
	 * The attribute Fixed_SEIdx maps to fixedSEIdx, dropping the underscore. It has no default and
	 * is null when absent.
	 */
	@XmlAttribute(name = "Fixed_SEIdx")
	protected String fixedSEIdx;
	/**
	 * QueueLength is kept as text and is not parsed into a number here.
	 */
	@XmlAttribute(name = "QueueLength")
	protected String queueLength;
	/**
	 * VariantsMap is kept as one raw string; it is not split or parsed here.
	 */
	@XmlAttribute(name = "VariantsMap")
	protected String variantsMap;
	/**
	 * Name is required and whitespace-collapsed on read. These three attributes are declared on
	 * this class itself.
	 */
	@XmlAttribute(name = "Name", required = true)
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String name;
	/**
	 * CommunicationName is optional, null when absent, and whitespace-collapsed on read.
	 */
	@XmlAttribute(name = "CommunicationName")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String communicationName;
	/**
	 * Description is kept verbatim, without whitespace collapsing.
	 */
	@XmlAttribute(name = "Description")
	protected String description;

	/**
	 * Gets the value of the seIdx property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSEIdx() {
		return seIdx;
	}

	/**
	 * Sets the value of the seIdx property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSEIdx(String value) {
		this.seIdx = value;
	}

	/**
	 * Gets the value of the fixedSEIdx property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getFixedSEIdx() {
		return fixedSEIdx;
	}

	/**
	 * Sets the value of the fixedSEIdx property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setFixedSEIdx(String value) {
		this.fixedSEIdx = value;
	}

	/**
	 * Gets the value of the queueLength property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getQueueLength() {
		// An absent QueueLength reads as "1", while the field stays null, so the attribute is
		// still omitted on output. An explicit "1" reads the same but is written out.
		if (queueLength == null) {
			return "1";
		} else {
			return queueLength;
		}
	}

	/**
	 * Sets the value of the queueLength property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setQueueLength(String value) {
		this.queueLength = value;
	}

	/**
	 * Gets the value of the variantsMap property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getVariantsMap() {
		return variantsMap;
	}

	/**
	 * Sets the value of the variantsMap property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setVariantsMap(String value) {
		this.variantsMap = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setName(String value) {
		this.name = value;
	}

	/**
	 * Gets the value of the communicationName property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getCommunicationName() {
		return communicationName;
	}

	/**
	 * Sets the value of the communicationName property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setCommunicationName(String value) {
		this.communicationName = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDescription(String value) {
		this.description = value;
	}

}
