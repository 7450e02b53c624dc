package de.galrivio.sopas.tool;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse fur anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Menu" maxOccurs="unbounded"/>
 *         &lt;element ref="{}ToolbarItem" maxOccurs="unbounded"/>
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
    "menu",
    "toolbarItem"
})
@XmlRootElement(name = "Tool")
public class Tool {

    // propOrder puts all Menu elements before all ToolbarItem elements, and marshalling writes
    // them in that order.
    @XmlElement(name = "Menu", required = true)
    protected List<Menu> menu;
    // The unmarshaller fills this list through the field; it stays null when no ToolbarItem
    // element is present.
    @XmlElement(name = "ToolbarItem", required = true)
    protected List<ToolbarItem> toolbarItem;

    /**
     * Gets the value of the menu property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the menu property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMenu().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Menu }
     * 
     * 
     */
    public List<Menu> getMenu() {
        // The list is created lazily, so the getter never returns null. Changes to the returned
        // list are marshalled.
        if (menu == null) {
            menu = new ArrayList<Menu>();
        }
        return this.menu;
    }

    /**
     * Gets the value of the toolbarItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the toolbarItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getToolbarItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link ToolbarItem }
     * 
     * 
     */
    public List<ToolbarItem> getToolbarItem() {
        // This is the same lazy, live list contract as getMenu().
        if (toolbarItem == null) {
            toolbarItem = new ArrayList<ToolbarItem>();
        }
        return this.toolbarItem;
    }

}
