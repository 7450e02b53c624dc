package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an array of elements.
 * 
 * <p>
 * Java class for tArray complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tArray", propOrder = { "basicType", "struct", "array", "userType" })
@XmlSeeAlso({ TArrayTypeNamed.class })
public class TArray extends TCountable {

	// Nothing here keeps the four element-type fields exclusive. Setting one does not clear the
	// others, and every non-null one is written in propOrder order, BasicType first.
	@XmlElement(name = "BasicType")
	protected TBasicType basicType;
	@XmlElement(name = "Struct")
	protected TStruct struct;
	// A nested Array allows arrays of arrays; depth is limited only by the document.
	@XmlElement(name = "Array")
	protected TArray array;
	@XmlElement(name = "UserType")
	protected TUserTypeReference userType;
	// Kept as raw attribute text; it is not parsed or checked against the element type here.
	@XmlAttribute(name = "DefaultValue")
	protected String defaultValue;

	/**
	 * Gets the value of the basicType property.
	 * 
	 * @return possible object is {@link TBasicType }
	 * 
	 */
	public TBasicType getBasicType() {
		return this.basicType;
	}

	/**
	 * Sets the value of the basicType property.
	 * 
	 * @param value
	 *            allowed object is {@link TBasicType }
	 * 
	 */
	public void setBasicType(final TBasicType value) {
		// Passing null removes the BasicType child from marshalled output.
		this.basicType = value;
	}

	/**
	 * Gets the value of the struct property.
	 * 
	 * @return possible object is {@link TStruct }
	 * 
	 */
	public TStruct getStruct() {
		return this.struct;
	}

	/**
	 * Sets the value of the struct property.
	 * 
	 * @param value
	 *            allowed object is {@link TStruct }
	 * 
	 */
	public void setStruct(final TStruct value) {
		this.struct = value;
	}

	/**
	 * Gets the value of the array property.
	 * 
	 * @return possible object is {@link TArray }
	 * 
	 */
	public TArray getArray() {
		return this.array;
	}

	/**
	 * Sets the value of the array property.
	 * 
	 * @param value
	 *            allowed object is {@link TArray }
	 * 
	 */
	public void setArray(final TArray value) {
		this.array = value;
	}

	/**
	 * Gets the value of the userType property.
	 * 
	 * @return possible object is {@link TUserTypeReference }
	 * 
	 */
	public TUserTypeReference getUserType() {
		return this.userType;
	}

	/**
	 * Sets the value of the userType property.
	 * 
	 * @param value
	 *            allowed object is {@link TUserTypeReference }
	 * 
	 */
	public void setUserType(final TUserTypeReference value) {
		this.userType = value;
	}

	/**
	 * Gets the value of the defaultValue property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDefaultValue() {
		return this.defaultValue;
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDefaultValue(final String value) {
		this.defaultValue = value;
	}

}
