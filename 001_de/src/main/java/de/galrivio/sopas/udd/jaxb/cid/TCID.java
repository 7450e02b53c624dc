package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root node of XML CID representing the instrument data model.
 * 
 * <p>
 * Java class for tCID complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCID", propOrder = { "globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction",
		"userTypes", "applicationConstants", "attributePatterns", "block", "napiErrors" })
public class TCID {

	// The three global kinds share one list that keeps their relative document order. The element
	// name picks the class created, and only these three types can be written back. On output they
	// all come before UserTypes, because of propOrder.
	@XmlElements({ @XmlElement(name = "GlobalCondition", type = TGlobalCondition.class),
			@XmlElement(name = "GlobalWriteCondition", type = TGlobalWriteCondition.class),
			@XmlElement(name = "GlobalPrePostReadWriteAction", type = TGlobalPrePostReadWriteAction.class) })
	protected List<Object> globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction;
	// Single optional children such as this one are null when absent; unlike the lists, they are
	// never created on demand.
	@XmlElement(name = "UserTypes")
	protected TUserTypes userTypes;
	@XmlElement(name = "ApplicationConstants")
	protected TApplicationConstants applicationConstants;
	@XmlElement(name = "AttributePatterns")
	protected TAttributePatterns attributePatterns;
	// Blocks are kept in document order. The field stays null until a Block child is read or
	// getBlock is called.
	@XmlElement(name = "Block")
	protected List<TBlock> block;
	// Written last on output regardless of when it was set, following propOrder.
	@XmlElement(name = "NapiErrors")
	protected TNapiErrors napiErrors;
	// Optional root attribute. Whitespace is collapsed on input, so " ab  cd " becomes "ab cd".
	@XmlAttribute(name = "ComponentPrefix")
	@XmlJavaTypeAdapter(CollapsedStringAdapter.class)
	@XmlSchemaType(name = "NMTOKEN")
	protected String componentPrefix;

	/**
	 * Gets the value of the globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the
	 * globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction
	 * property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getGlobalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction().add(newItem);
	 * </pre>
	 * 
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TGlobalCondition } {@link TGlobalWriteCondition } {@link TGlobalPrePostReadWriteAction }
	 * 
	 * 
	 * @return java.util.List&lt;java.lang.Object&gt;
	 */
	public List<Object> getGlobalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction() {
		// Created on first access, so this never returns null. The list is returned itself, not a
		// copy, so adding to it changes what is marshalled.
		if (this.globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction == null) {
			this.globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction = new ArrayList<Object>();
		}
		return this.globalConditionOrGlobalWriteConditionOrGlobalPrePostReadWriteAction;
	}

	/**
	 * Gets the value of the userTypes property.
	 * 
	 * @return possible object is {@link TUserTypes }
	 * 
	 */
	public TUserTypes getUserTypes() {
		// Returns null when the document has no UserTypes element; callers must check before use.
		return this.userTypes;
	}

	/**
	 * Sets the value of the userTypes property.
	 * 
	 * @param value
	 *            allowed object is {@link TUserTypes }
	 * 
	 */
	public void setUserTypes(final TUserTypes value) {
		// Passing null removes the UserTypes element from output.
		this.userTypes = value;
	}

	/**
	 * Gets the value of the applicationConstants property.
	 * 
	 * @return possible object is {@link TApplicationConstants }
	 * 
	 */
	public TApplicationConstants getApplicationConstants() {
		// Null when absent; no empty TApplicationConstants is created here.
		return this.applicationConstants;
	}

	/**
	 * Sets the value of the applicationConstants property.
	 * 
	 * @param value
	 *            allowed object is {@link TApplicationConstants }
	 * 
	 */
	public void setApplicationConstants(final TApplicationConstants value) {
		this.applicationConstants = value;
	}

	/**
	 * Gets the value of the attributePatterns property.
	 * 
	 * @return possible object is {@link TAttributePatterns }
	 * 
	 */
	public TAttributePatterns getAttributePatterns() {
		// Null when absent; no empty TAttributePatterns is created here.
		return this.attributePatterns;
	}

	/**
	 * Sets the value of the attributePatterns property.
	 * 
	 * @param value
	 *            allowed object is {@link TAttributePatterns }
	 * 
	 */
	public void setAttributePatterns(final TAttributePatterns value) {
		this.attributePatterns = value;
	}

	/**
	 * Gets the value of the block property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the block property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBlock().add(newItem);
	 * </pre>
	 * 
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link TBlock }
	 * 
	 * 
	 * @return java.util.List&lt;de.galrivio.sopas.udd.jaxb.cid.TBlock&gt;
	 */
	public List<TBlock> getBlock() {
		// Created on first access, so this never returns null. The stored list is returned, so
		// changes appear in marshalled output in list order.
		if (this.block == null) {
			this.block = new ArrayList<TBlock>();
		}
		return this.block;
	}

	/**
	 * Gets the value of the napiErrors property.
	 * 
	 * @return possible object is {@link TNapiErrors }
	 * 
	 */
	public TNapiErrors getNapiErrors() {
		// Null when the document has no NapiErrors element.
		return this.napiErrors;
	}

	/**
	 * Sets the value of the napiErrors property.
	 * 
	 * @param value
	 *            allowed object is {@link TNapiErrors }
	 * 
	 */
	public void setNapiErrors(final TNapiErrors value) {
		this.napiErrors = value;
	}

	/**
	 * Gets the value of the componentPrefix property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComponentPrefix() {
		return this.componentPrefix;
	}

	/**
	 * Sets the value of the componentPrefix property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComponentPrefix(final String value) {
		// Stored unchanged; whitespace is collapsed only when XML is read.
		this.componentPrefix = value;
	}

}
