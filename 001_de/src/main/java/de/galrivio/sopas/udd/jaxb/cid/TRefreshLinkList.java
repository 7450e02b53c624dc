package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tRefreshLinkList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tRefreshLinkList", propOrder = {
        "variableLink"
})
public class TRefreshLinkList {

    // Optional and repeatable; the list order is the element order in the document.
    @XmlElement(name = "VariableLink")
    protected List<TVariableLink> variableLink;

    /**
     * Gets the value of the variableLink property.
     *
     * <p>This accessor method returns a reference to the live list,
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
     * {@link TVariableLink }
     *
     *
     */
    public List<TVariableLink> getVariableLink() {
        // Created lazily, so the getter never returns null. A RefreshList with no links is written
        // with no VariableLink children.
        if (variableLink == null) {
            variableLink = new ArrayList<>();
        }
        return this.variableLink;
    }

}
