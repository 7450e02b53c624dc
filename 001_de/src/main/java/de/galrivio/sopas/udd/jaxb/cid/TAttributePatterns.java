package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines an element AttributePatterns of the CID.
 * 
 * <p>
 * Java class for tAttributePatterns complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tAttributePatterns", propOrder = { "patternOrPatternGroup" })
@XmlSeeAlso({ TPatternGroup.class })
public class TAttributePatterns {

	// Pattern and PatternGroup children share one list in their document order. The element name
	// decides which class is created, and only TPattern or TPatternGroup entries can be written
	// back out.
	@XmlElements({ @XmlElement(name = "Pattern", type = TPattern.class),
			@XmlElement(name = "PatternGroup", type = TPatternGroup.class) })
	protected List<Object> patternOrPatternGroup;

	/**
	 * Gets the value of the patternOrPatternGroup property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the patternOrPatternGroup property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getPatternOrPatternGroup().add(newItem);
	 * </pre>
	 * 
	 * 
	 *
	 * @return java.util.List&lt;java.lang.Object&gt;
	 */
	public List<Object> getPatternOrPatternGroup() {
		// Created on first access so this never returns null; the returned list is the stored one,
		// not a copy.
		if (this.patternOrPatternGroup == null) {
			this.patternOrPatternGroup = new ArrayList<Object>();
		}
		return this.patternOrPatternGroup;
	}

}
