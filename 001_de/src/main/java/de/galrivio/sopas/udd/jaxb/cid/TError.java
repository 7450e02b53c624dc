package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tError complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tError")
public class TError
	extends TErrorItem
{

	/**
	 * These three attributes extend the ones inherited from TErrorItem. Each is optional and null
	 * when absent.
	 */
	@XmlAttribute(name = "DetailedDescription")
	protected String detailedDescription;
	/**
	 * Level is an unparsed string; no value or range is checked here.
	 */
	@XmlAttribute(name = "Level")
	protected String level;
	/**
	 * ErrorNumber is kept as text, so leading zeros or non-numeric content pass through unchanged.
	 */
	@XmlAttribute(name = "ErrorNumber")
	protected String errorNumber;

	/**
	 * Gets the value of the detailedDescription property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getDetailedDescription() {
		return detailedDescription;
	}

	/**
	 * Sets the value of the detailedDescription property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setDetailedDescription(String value) {
		this.detailedDescription = value;
	}

	/**
	 * Gets the value of the level property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLevel() {
		return level;
	}

	/**
	 * Sets the value of the level property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLevel(String value) {
		this.level = value;
	}

	/**
	 * Gets the value of the errorNumber property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getErrorNumber() {
		return errorNumber;
	}

	/**
	 * Sets the value of the errorNumber property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setErrorNumber(String value) {
		this.errorNumber = value;
	}

}
