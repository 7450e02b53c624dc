package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tUsedVariables complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUsedVariables", propOrder = {
    "variableLink"
})
public class TUsedVariables {

    // Because of required = true, the generated schema demands at least one VariableLink. Nothing
    // in this class enforces that, so the list may be empty.
    @XmlElement(name = "VariableLink", required = true)
    protected List<String> variableLink;

    /**
     * Gets the value of the variableLink property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variableLink property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariableLink().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getVariableLink() {
        // The list is created lazily and returned live, so there is no setter. An empty list
        // marshals to no VariableLink elements.
        if (variableLink == null) {
            variableLink = new ArrayList<String>();
        }
        return this.variableLink;
    }

}
