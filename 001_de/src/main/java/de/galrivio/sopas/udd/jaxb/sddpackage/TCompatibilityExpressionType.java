/*
 * A JAXB binding for a compatibility expression. One list holds its Match, WildcardMatch,
 * RegularExpression and Range children in document order, each as an instance of the class mapped
 * to that element. Each of the three nested classes binds its element's text to a single String.
 * The getter creates the list lazily, so callers add to it in place. Nothing here evaluates an
 * expression: the entries are stored and written back as text.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for tCompatibilityExpressionType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCompatibilityExpressionType", propOrder = {
	"matchOrWildcardMatchOrRegularExpression"
})
public class TCompatibilityExpressionType {

	// Match, WildcardMatch, RegularExpression and Range entries share one list in document order.
	// On output, the runtime class of each entry picks its element name, so only these four
	// classes belong in the list.
	@XmlElements({
		// Example: reading an expression with two Match children followed by one Range gives a
		// list of three entries, Match, Match and RangeType, in that order.
		@XmlElement(name = "Match", type = TCompatibilityExpressionType.Match.class),
		@XmlElement(name = "WildcardMatch", type = TCompatibilityExpressionType.WildcardMatch.class),
		@XmlElement(name = "RegularExpression", type = TCompatibilityExpressionType.RegularExpression.class),
		@XmlElement(name = "Range", type = RangeType.class)
	})
	protected List<Object> matchOrWildcardMatchOrRegularExpression;

	/**
	 * Gets the value of the matchOrWildcardMatchOrRegularExpression property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the matchOrWildcardMatchOrRegularExpression property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getMatchOrWildcardMatchOrRegularExpression().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TCompatibilityExpressionType.Match }
	 * {@link TCompatibilityExpressionType.WildcardMatch }
	 * {@link TCompatibilityExpressionType.RegularExpression }
	 * {@link RangeType }
	 * 
	 * 
	 */
	public List<Object> getMatchOrWildcardMatchOrRegularExpression() {
		// The list is created on first access, so the getter never returns null. Items added
		// through it go straight into this object.
		if (matchOrWildcardMatchOrRegularExpression == null) {
			// An empty list and a null list both marshal to no child elements, so creating the
			// list here does not change the output.
			matchOrWildcardMatchOrRegularExpression = new ArrayList<Object>();
		}
		return this.matchOrWildcardMatchOrRegularExpression;
	}


	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"value"
	})
	public static class Match {

		// The element's text content is bound to value. Match carries no attributes or child
		// elements.
		@XmlValue
		protected String value;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getValue() {
			// This is null on a new object until it is set or read from XML.
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setValue(String value) {
			this.value = value;
		}

	}


	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"value"
	})
	public static class RegularExpression {

		// The text is kept verbatim. It is not compiled as a pattern here, so its syntax is not
		// checked when it is read.
		@XmlValue
		protected String value;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getValue() {
			// The pattern text is returned unchanged, so callers compile it themselves before
			// matching.
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setValue(String value) {
			// Setting the text does not check that it is a valid pattern, and an invalid one only
			// shows up when a caller compiles it.
			this.value = value;
		}

	}


	/**
	 * <p>Java class for anonymous complex type.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
		"value"
	})
	public static class WildcardMatch {

		// The wildcard text is kept verbatim, and no wildcard syntax is checked here.
		@XmlValue
		protected String value;

		/**
		 * Gets the value of the value property.
		 * 
		 * @return
		 *     possible object is
		 *     {@link String }
		 *     
		 */
		public String getValue() {
			// The text is returned as stored, and its wildcard characters are left for the caller
			// to interpret.
			return value;
		}

		/**
		 * Sets the value of the value property.
		 * 
		 * @param value
		 *     allowed object is
		 *     {@link String }
		 *     
		 */
		public void setValue(String value) {
			this.value = value;
		}

	}

}
