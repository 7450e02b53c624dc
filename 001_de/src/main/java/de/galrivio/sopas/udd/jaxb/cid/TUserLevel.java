package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tUserLevel complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserLevel")
public class TUserLevel {

    @XmlAttribute(name = "Password")
    protected String password;
    /**
     * Adapter1 maps the attribute text to StSopasBoolean. An absent attribute leaves the field
     * null, and the getter then reports the default.
     */
    @XmlAttribute(name = "Changeable")
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected StSopasBoolean changeable;
    @XmlAttribute(name = "StoreInProject")
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected StSopasBoolean storeInProject;
    /**
     * Stored as a plain String with no adapter. The field is null when the attribute is absent.
     */
    @XmlAttribute(name = "RAMPassword")
    protected String ramPassword;

    /**
     * Gets the value of the password property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPassword() {
        return password;
    }

    /**
     * Sets the value of the password property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPassword(String value) {
        this.password = value;
    }

    /**
     * Gets the value of the changeable property.
     * 
     * @return
     *     possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getChangeable() {
        // If the attribute is absent, this returns Adapter1's value for "False", built fresh on
        // each call. The field stays null, so the attribute is still omitted on marshal.
        if (changeable == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return changeable;
        }
    }

    /**
     * Sets the value of the changeable property.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setChangeable(StSopasBoolean value) {
        this.changeable = value;
    }

    /**
     * Gets the value of the storeInProject property.
     * 
     * @return
     *     possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getStoreInProject() {
        // This has the same default rule as Changeable: "False" through Adapter1 when absent,
        // never written back to the field.
        if (storeInProject == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return storeInProject;
        }
    }

    /**
     * Sets the value of the storeInProject property.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setStoreInProject(StSopasBoolean value) {
        this.storeInProject = value;
    }

    /**
     * Gets the value of the ramPassword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRAMPassword() {
        return ramPassword;
    }

    /**
     * Sets the value of the ramPassword property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRAMPassword(String value) {
        this.ramPassword = value;
    }

}
