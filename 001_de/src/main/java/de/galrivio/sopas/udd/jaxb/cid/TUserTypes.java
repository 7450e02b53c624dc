package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tUserTypes complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserTypes", propOrder = {
    "typeDefinition"
})
public class TUserTypes {

    // This is a repeated, optional element, so zero TypeDefinition children is valid. Entries keep
    // document order.
    @XmlElement(name = "TypeDefinition")
    protected List<TTypeDefinition> typeDefinition;

    /**
     * Gets the value of the typeDefinition property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the typeDefinition property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTypeDefinition().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TTypeDefinition }
     * 
     * 
     */
    public List<TTypeDefinition> getTypeDefinition() {
        // The list is created lazily and returned live, so there is no setter. An empty list
        // marshals to no TypeDefinition elements.
        if (typeDefinition == null) {
            typeDefinition = new ArrayList<TTypeDefinition>();
        }
        return this.typeDefinition;
    }

}
