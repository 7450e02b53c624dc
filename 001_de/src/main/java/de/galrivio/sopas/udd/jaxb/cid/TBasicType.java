package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Types of data in the device that are directly communicated.
 * 
 * <p>
 * Java class for tBasicType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBasicType", propOrder = { "bool", "sInt", "_int", "dInt", "lInt", "usInt", "uInt", "udInt",
		"ulInt", "real", "lReal", "enum8", "enum16", "string", "_byte", "word", "dWord", "lWord", "xByte", "sCont",
		"cont", "dCont", "lCont" })
@XmlSeeAlso({ TBasicTypeNamed.class })
public class TBasicType {

	// Each data type has its own field, and nothing here enforces that only one is set. Setters
	// never clear the other fields, and every non-null field is written in propOrder order, so
	// readers should check all of them.
	@XmlElement(name = "Bool")
	protected TBool bool;
	// SInt through LReal all share TNumeric. The field, not the object's class, records which XML
	// element was present, so an instance moved to another field changes the element name on
	// output.
	@XmlElement(name = "SInt")
	protected TNumeric sInt;
	// The leading underscore avoids the Java keyword int. The XML element is still Int, and the
	// accessors are getInt and setInt.
	@XmlElement(name = "Int")
	protected TNumeric _int;
	@XmlElement(name = "DInt")
	protected TNumeric dInt;
	@XmlElement(name = "LInt")
	protected TNumeric lInt;
	@XmlElement(name = "USInt")
	protected TNumeric usInt;
	@XmlElement(name = "UInt")
	protected TNumeric uInt;
	@XmlElement(name = "UDInt")
	protected TNumeric udInt;
	@XmlElement(name = "ULInt")
	protected TNumeric ulInt;
	@XmlElement(name = "Real")
	protected TNumeric real;
	@XmlElement(name = "LReal")
	protected TNumeric lReal;
	// Enum8 and Enum16 share TEnum; only the field tells them apart.
	@XmlElement(name = "Enum8")
	protected TEnum enum8;
	@XmlElement(name = "Enum16")
	protected TEnum enum16;
	// Holds a TString describing the element, not a java.lang.String value.
	@XmlElement(name = "String")
	protected TString string;
	// The underscore avoids the keyword byte. Byte, Word, DWord, LWord and XByte all share TXByte,
	// and each is told apart only by its field.
	@XmlElement(name = "Byte")
	protected TXByte _byte;
	@XmlElement(name = "Word")
	protected TXByte word;
	@XmlElement(name = "DWord")
	protected TXByte dWord;
	@XmlElement(name = "LWord")
	protected TXByte lWord;
	@XmlElement(name = "XByte")
	protected TXByte xByte;
	// SCont, Cont, DCont and LCont share TCont; the field alone records which element was present.
	@XmlElement(name = "SCont")
	protected TCont sCont;
	@XmlElement(name = "Cont")
	protected TCont cont;
	@XmlElement(name = "DCont")
	protected TCont dCont;
	@XmlElement(name = "LCont")
	protected TCont lCont;
	// Unlike the data types above, which are child elements, Usage is an attribute. It is null
	// when absent.
	@XmlAttribute(name = "Usage")
	protected StUsage usage;

	/**
	 * Gets the value of the bool property.
	 * 
	 * @return possible object is {@link TBool }
	 * 
	 */
	public TBool getBool() {
		// Returns null when no Bool child was present; unlike TBool's own default value, no
		// fallback is created here.
		return this.bool;
	}

	/**
	 * Sets the value of the bool property.
	 * 
	 * @param value
	 *            allowed object is {@link TBool }
	 * 
	 */
	public void setBool(final TBool value) {
		// Does not clear any other data-type field, so an object can end up with several types set
		// at once.
		this.bool = value;
	}

	/**
	 * Gets the value of the sInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getSInt() {
		return this.sInt;
	}

	/**
	 * Sets the value of the sInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setSInt(final TNumeric value) {
		this.sInt = value;
	}

	/**
	 * Gets the value of the int property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getInt() {
		// Backed by _int, so the XML element Int maps here.
		return this._int;
	}

	/**
	 * Sets the value of the int property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setInt(final TNumeric value) {
		this._int = value;
	}

	/**
	 * Gets the value of the dInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getDInt() {
		return this.dInt;
	}

	/**
	 * Sets the value of the dInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setDInt(final TNumeric value) {
		this.dInt = value;
	}

	/**
	 * Gets the value of the lInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getLInt() {
		return this.lInt;
	}

	/**
	 * Sets the value of the lInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setLInt(final TNumeric value) {
		this.lInt = value;
	}

	/**
	 * Gets the value of the usInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getUSInt() {
		return this.usInt;
	}

	/**
	 * Sets the value of the usInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setUSInt(final TNumeric value) {
		this.usInt = value;
	}

	/**
	 * Gets the value of the uInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getUInt() {
		return this.uInt;
	}

	/**
	 * Sets the value of the uInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setUInt(final TNumeric value) {
		this.uInt = value;
	}

	/**
	 * Gets the value of the udInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getUDInt() {
		return this.udInt;
	}

	/**
	 * Sets the value of the udInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setUDInt(final TNumeric value) {
		this.udInt = value;
	}

	/**
	 * Gets the value of the ulInt property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getULInt() {
		return this.ulInt;
	}

	/**
	 * Sets the value of the ulInt property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setULInt(final TNumeric value) {
		this.ulInt = value;
	}

	/**
	 * Gets the value of the real property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getReal() {
		return this.real;
	}

	/**
	 * Sets the value of the real property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setReal(final TNumeric value) {
		this.real = value;
	}

	/**
	 * Gets the value of the lReal property.
	 * 
	 * @return possible object is {@link TNumeric }
	 * 
	 */
	public TNumeric getLReal() {
		return this.lReal;
	}

	/**
	 * Sets the value of the lReal property.
	 * 
	 * @param value
	 *            allowed object is {@link TNumeric }
	 * 
	 */
	public void setLReal(final TNumeric value) {
		this.lReal = value;
	}

	/**
	 * Gets the value of the enum8 property.
	 * 
	 * @return possible object is {@link TEnum }
	 * 
	 */
	public TEnum getEnum8() {
		return this.enum8;
	}

	/**
	 * Sets the value of the enum8 property.
	 * 
	 * @param value
	 *            allowed object is {@link TEnum }
	 * 
	 */
	public void setEnum8(final TEnum value) {
		this.enum8 = value;
	}

	/**
	 * Gets the value of the enum16 property.
	 * 
	 * @return possible object is {@link TEnum }
	 * 
	 */
	public TEnum getEnum16() {
		return this.enum16;
	}

	/**
	 * Sets the value of the enum16 property.
	 * 
	 * @param value
	 *            allowed object is {@link TEnum }
	 * 
	 */
	public void setEnum16(final TEnum value) {
		this.enum16 = value;
	}

	/**
	 * Gets the value of the string property.
	 * 
	 * @return possible object is {@link TString }
	 * 
	 */
	public TString getString() {
		return this.string;
	}

	/**
	 * Sets the value of the string property.
	 * 
	 * @param value
	 *            allowed object is {@link TString }
	 * 
	 */
	public void setString(final TString value) {
		this.string = value;
	}

	/**
	 * Gets the value of the byte property.
	 * 
	 * @return possible object is {@link TXByte }
	 * 
	 */
	public TXByte getByte() {
		// Backed by _byte, so the XML element Byte maps here.
		return this._byte;
	}

	/**
	 * Sets the value of the byte property.
	 * 
	 * @param value
	 *            allowed object is {@link TXByte }
	 * 
	 */
	public void setByte(final TXByte value) {
		this._byte = value;
	}

	/**
	 * Gets the value of the word property.
	 * 
	 * @return possible object is {@link TXByte }
	 * 
	 */
	public TXByte getWord() {
		return this.word;
	}

	/**
	 * Sets the value of the word property.
	 * 
	 * @param value
	 *            allowed object is {@link TXByte }
	 * 
	 */
	public void setWord(final TXByte value) {
		this.word = value;
	}

	/**
	 * Gets the value of the dWord property.
	 * 
	 * @return possible object is {@link TXByte }
	 * 
	 */
	public TXByte getDWord() {
		return this.dWord;
	}

	/**
	 * Sets the value of the dWord property.
	 * 
	 * @param value
	 *            allowed object is {@link TXByte }
	 * 
	 */
	public void setDWord(final TXByte value) {
		this.dWord = value;
	}

	/**
	 * Gets the value of the lWord property.
	 * 
	 * @return possible object is {@link TXByte }
	 * 
	 */
	public TXByte getLWord() {
		return this.lWord;
	}

	/**
	 * Sets the value of the lWord property.
	 * 
	 * @param value
	 *            allowed object is {@link TXByte }
	 * 
	 */
	public void setLWord(final TXByte value) {
		this.lWord = value;
	}

	/**
	 * Gets the value of the xByte property.
	 * 
	 * @return possible object is {@link TXByte }
	 * 
	 */
	public TXByte getXByte() {
		return this.xByte;
	}

	/**
	 * Sets the value of the xByte property.
	 * 
	 * @param value
	 *            allowed object is {@link TXByte }
	 * 
	 */
	public void setXByte(final TXByte value) {
		this.xByte = value;
	}

	/**
	 * Gets the value of the sCont property.
	 * 
	 * @return possible object is {@link TCont }
	 * 
	 */
	public TCont getSCont() {
		return this.sCont;
	}

	/**
	 * Sets the value of the sCont property.
	 * 
	 * @param value
	 *            allowed object is {@link TCont }
	 * 
	 */
	public void setSCont(final TCont value) {
		this.sCont = value;
	}

	/**
	 * Gets the value of the cont property.
	 * 
	 * @return possible object is {@link TCont }
	 * 
	 */
	public TCont getCont() {
		return this.cont;
	}

	/**
	 * Sets the value of the cont property.
	 * 
	 * @param value
	 *            allowed object is {@link TCont }
	 * 
	 */
	public void setCont(final TCont value) {
		this.cont = value;
	}

	/**
	 * Gets the value of the dCont property.
	 * 
	 * @return possible object is {@link TCont }
	 * 
	 */
	public TCont getDCont() {
		return this.dCont;
	}

	/**
	 * Sets the value of the dCont property.
	 * 
	 * @param value
	 *            allowed object is {@link TCont }
	 * 
	 */
	public void setDCont(final TCont value) {
		this.dCont = value;
	}

	/**
	 * Gets the value of the lCont property.
	 * 
	 * @return possible object is {@link TCont }
	 * 
	 */
	public TCont getLCont() {
		return this.lCont;
	}

	/**
	 * Sets the value of the lCont property.
	 * 
	 * @param value
	 *            allowed object is {@link TCont }
	 * 
	 */
	public void setLCont(final TCont value) {
		this.lCont = value;
	}

	/**
	 * Gets the value of the usage property.
	 * 
	 * @return possible object is {@link StUsage }
	 * 
	 */
	public StUsage getUsage() {
		// Null means the attribute was absent; choosing a default, such as NORMAL, is left to the
		// caller.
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
		// Passing null drops the Usage attribute from marshalled output.
		this.usage = value;
	}

}
