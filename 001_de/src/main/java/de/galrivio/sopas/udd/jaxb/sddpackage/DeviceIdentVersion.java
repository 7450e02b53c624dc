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
@XmlRootElement(name = "DeviceIdentVersion")
public class DeviceIdentVersion {

    // This has the same shape as DeviceIdentName but is its own class, because each is a separate
    // root element. The text is stored verbatim with no pattern checks.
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
        this.wildcardMatch = value;
    }

}
