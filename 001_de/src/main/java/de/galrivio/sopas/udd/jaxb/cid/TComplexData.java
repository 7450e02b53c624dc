package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tComplexData complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tComplexData", propOrder = {
	"struct",
	"userType"
})
public class TComplexData {

	// Struct and UserType are both optional elements, written in that order. This class itself
	// does not stop both from being set at once.
	@XmlElement(name = "Struct")
	protected TStruct struct;
	@XmlElement(name = "UserType")
	protected TUserTypeReferenceNamed userType;
	// DefaultValue stays an unparsed string. Null means the attribute was absent; the getter
	// supplies no fallback.
	@XmlAttribute(name = "DefaultValue")
	protected String defaultValue;

	/**
	 * Gets the value of the struct property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link TStruct }
	 *     
	 */
	public TStruct getStruct() {
		return struct;
	}

	/**
	 * Sets the value of the struct property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link TStruct }
	 *     
	 */
	public void setStruct(TStruct value) {
		this.struct = value;
	}

	/**
	 * Gets the value of the userType property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link TUserTypeReferenceNamed }
	 *     
	 */
	public TUserTypeReferenceNamed getUserType() {
		return userType;
	}

	/**
	 * Sets the value of the userType property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link TUserTypeReferenceNamed }
	 *     
	 */
	public void setUserType(TUserTypeReferenceNamed value) {
		this.userType = value;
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

}
