package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tContentContainer complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tContentContainer", propOrder = {
	"content"
})
@XmlSeeAlso({
	// Naming the subclass here means a context built from this class also binds TWriteCondition.
	TWriteCondition.class
})
public class TContentContainer {

	// Content is an optional element and is null when absent.
	@XmlElement(name = "Content")
	protected String content;

	/**
	 * Gets the value of the content property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getContent() {
		return content;
	}

	/**
	 * Sets the value of the content property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setContent(String value) {
		this.content = value;
	}

}
