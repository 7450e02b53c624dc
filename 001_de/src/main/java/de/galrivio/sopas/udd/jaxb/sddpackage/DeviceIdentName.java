package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="WildcardMatch" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "wildcardMatch"
})
@XmlRootElement(name = "DeviceIdentName")
public class DeviceIdentName {

    // WildcardMatch is the single required child, held as plain text. This class does no pattern
    // parsing or checking on it.
    @XmlElement(name = "WildcardMatch", required = true)
    protected String wildcardMatch;

    /**
     * Gets the value of the wildcardMatch property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWildcardMatch() {
        return wildcardMatch;
    }

    /**
     * Sets the value of the wildcardMatch property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWildcardMatch(String value) {
        // Any string, including null, is accepted. A null value leaves the required element out of
        // the output.
        this.wildcardMatch = value;
    }

}
