package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an element ApplicationConstants of the CID.
 * 
 * <p>
 * Java class for tApplicationConstants complex type.
 * 
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tApplicationConstants", propOrder = { "constant" })
public class TApplicationConstants {

	// Repeated Constant children are kept in document order; the field stays null until a child is
	// read or the getter is called.
	@XmlElement(name = "Constant")
	protected List<TConstant> constant;

	/**
	 * Gets the live list of constants.
	 * 
	 * @return the value of the constant property.
	 */
	public List<TConstant> getConstant() {
		// Created on first access so callers never receive null and can add entries directly.
		if (this.constant == null) {
			this.constant = new ArrayList<TConstant>();
		}
		return this.constant;
	}

}
