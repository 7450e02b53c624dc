package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tCountable complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCountable")
@XmlSeeAlso({
	// A context built on TCountable also learns TArray and TString through this list.
	TArray.class,
	TString.class
})
public class TCountable {

	// Length is required by the schema but kept as a string; it is not parsed into a number here.
	@XmlAttribute(name = "Length", required = true)
	protected String length;
	@XmlAttribute(name = "FixedLength")
	@XmlJavaTypeAdapter(Adapter1.class)
	protected StSopasBoolean fixedLength;
	@XmlAttribute(name = "LengthWidth")
	protected String lengthWidth;

	/**
	 * Gets the value of the length property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLength() {
		return length;
	}

	/**
	 * Sets the value of the length property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLength(String value) {
		this.length = value;
	}

	/**
	 * Gets the value of the fixedLength property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link StSopasBoolean }
	 *     
	 */
	public StSopasBoolean getFixedLength() {
		// An absent FixedLength reads as true, while the field stays null, so the attribute is
		// still left out on output. Setting it explicitly to true makes it appear, though it reads
		// the same.
		if (fixedLength == null) {
			return new Adapter1().unmarshal("True");
		} else {
			return fixedLength;
		}
	}

	/**
	 * Sets the value of the fixedLength property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link StSopasBoolean }
	 *     
	 */
	public void setFixedLength(StSopasBoolean value) {
		this.fixedLength = value;
	}

	/**
	 * Gets the value of the lengthWidth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLengthWidth() {
		// An absent LengthWidth reads as "16", while the field stays null, so marshalling keeps
		// omitting it. The getter cannot tell an absent value from an explicit "16".
		if (lengthWidth == null) {
			return "16";
		} else {
			return lengthWidth;
		}
	}

	/**
	 * Sets the value of the lengthWidth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLengthWidth(String value) {
		this.lengthWidth = value;
	}

}
