package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für tWriteCondition complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="tWriteCondition"&gt;
 *   &lt;complexContent&gt;
 *     &lt;extension base="tContentContainer"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="UsedVariables" type="tUsedVariables"/&gt;
 *       &lt;/sequence&gt;
 *     &lt;/extension&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tWriteCondition", propOrder = {"usedVariables"})
public class TWriteCondition extends TContentContainer {

    // UsedVariables is required, and under XSD extension rules it comes after all content
    // inherited from TContentContainer. JAXB marshals the superclass properties first, so this
    // element is always written last.
    @XmlElement(name = "UsedVariables", required = true)
    protected TUsedVariables usedVariables;

    /**
     * Ruft den Wert der usedVariables-Eigenschaft ab.
     * 
     * @return possible object is {@link TUsedVariables }
     * 
     */
    public TUsedVariables getUsedVariables() {
        // The getter returns null until the element has been read or set, even though the schema
        // requires it.
        return usedVariables;
    }

    /**
     * Legt den Wert der usedVariables-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TUsedVariables }
     * 
     */
    public void setUsedVariables(TUsedVariables value) {
        this.usedVariables = value;
    }

}
