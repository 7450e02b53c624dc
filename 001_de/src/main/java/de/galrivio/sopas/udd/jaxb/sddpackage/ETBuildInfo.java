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
 *         &lt;element ref="{}CompiledAgainst"/>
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
    "compiledAgainst"
})
@XmlRootElement(name = "ETBuildInfo")
public class ETBuildInfo {

    // This holds the single required CompiledAgainst child. It stays null until it is set or read
    // from input, so callers must check for it.
    @XmlElement(name = "CompiledAgainst", required = true)
    protected CompiledAgainst compiledAgainst;

    /**
     * Gets the value of the compiledAgainst property.
     * 
     * @return
     *     possible object is
     *     {@link CompiledAgainst }
     *     
     */
    public CompiledAgainst getCompiledAgainst() {
        return compiledAgainst;
    }

    /**
     * Sets the value of the compiledAgainst property.
     * 
     * @param value
     *     allowed object is
     *     {@link CompiledAgainst }
     *     
     */
    public void setCompiledAgainst(CompiledAgainst value) {
        this.compiledAgainst = value;
    }

}
