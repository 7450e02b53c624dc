package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java-Klasse für tUserLevels complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="tUserLevels"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;element name="Maintenance" type="tUserLevel" minOccurs="0"/&gt;
 *         &lt;element name="AuthorizedClient" type="tUserLevel" minOccurs="0"/&gt;
 *         &lt;element name="Service" type="tUserLevel" minOccurs="0"/&gt;
 *         &lt;element name="SICKService" type="tUserLevel" minOccurs="0"/&gt;
 *         &lt;element name="Production" type="tUserLevel" minOccurs="0"/&gt;
 *         &lt;element name="Developer" type="tUserLevel"/&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="LastOfflineUserLevel" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *       &lt;attribute name="ExclusiveAccess" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *       &lt;attribute name="MinDownloadUserLevel" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" /&gt;
 *       &lt;attribute name="MinDownloadUserLevelPassword" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="PasswordVirtualMemoryRef" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tUserLevels", propOrder = {
    "maintenance",
    "authorizedClient",
    "service",
    "sickService",
    "production",
    "developer"
})
public class TUserLevels {

    // The elements before Developer are optional, and each field stays null when its element is
    // missing from the input. Marshal order comes from propOrder above, so a new element must be
    // added there as well.
    @XmlElement(name = "Maintenance")
    protected TUserLevel maintenance;
    @XmlElement(name = "AuthorizedClient")
    protected TUserLevel authorizedClient;
    @XmlElement(name = "Service")
    protected TUserLevel service;
    @XmlElement(name = "SICKService")
    protected TUserLevel sickService;
    @XmlElement(name = "Production")
    protected TUserLevel production;
    // Developer is the only element the schema requires, but nothing here rejects null. A null
    // developer is only caught if schema validation is switched on.
    @XmlElement(name = "Developer", required = true)
    protected TUserLevel developer;
    // This attribute is declared anySimpleType, so its text is kept as a raw String and its
    // content is not checked.
    @XmlAttribute(name = "LastOfflineUserLevel")
    @XmlSchemaType(name = "anySimpleType")
    protected String lastOfflineUserLevel;
    // Adapter1 converts between the attribute text and StSopasBoolean in both directions. The
    // field is null when the attribute is absent.
    @XmlAttribute(name = "ExclusiveAccess")
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected StSopasBoolean exclusiveAccess;
    // Adapter2 does the same conversion for StStandardAccessRight.
    @XmlAttribute(name = "MinDownloadUserLevel")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected StStandardAccessRight minDownloadUserLevel;
    // The value is stored and marshalled exactly as the string given. This class applies no
    // conversion to it.
    @XmlAttribute(name = "MinDownloadUserLevelPassword")
    protected String minDownloadUserLevelPassword;
    @XmlAttribute(name = "PasswordVirtualMemoryRef")
    protected String passwordVirtualMemoryRef;

    /**
     * Ruft den Wert der maintenance-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getMaintenance() {
        return maintenance;
    }

    /**
     * Legt den Wert der maintenance-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setMaintenance(TUserLevel value) {
        // Setting any optional level to null removes its element from marshalled output.
        this.maintenance = value;
    }

    /**
     * Ruft den Wert der authorizedClient-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getAuthorizedClient() {
        return authorizedClient;
    }

    /**
     * Legt den Wert der authorizedClient-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setAuthorizedClient(TUserLevel value) {
        this.authorizedClient = value;
    }

    /**
     * Ruft den Wert der service-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getService() {
        return service;
    }

    /**
     * Legt den Wert der service-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setService(TUserLevel value) {
        this.service = value;
    }

    /**
     * Ruft den Wert der sickService-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getSICKService() {
        return sickService;
    }

    /**
     * Legt den Wert der sickService-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setSICKService(TUserLevel value) {
        this.sickService = value;
    }

    /**
     * Ruft den Wert der production-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getProduction() {
        return production;
    }

    /**
     * Legt den Wert der production-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setProduction(TUserLevel value) {
        this.production = value;
    }

    /**
     * Ruft den Wert der developer-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getDeveloper() {
        return developer;
    }

    /**
     * Legt den Wert der developer-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setDeveloper(TUserLevel value) {
        this.developer = value;
    }

    /**
     * Ruft den Wert der lastOfflineUserLevel-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getLastOfflineUserLevel() {
        return lastOfflineUserLevel;
    }

    /**
     * Legt den Wert der lastOfflineUserLevel-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setLastOfflineUserLevel(String value) {
        this.lastOfflineUserLevel = value;
    }

    /**
     * Ruft den Wert der exclusiveAccess-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getExclusiveAccess() {
        // When ExclusiveAccess is absent, a value is built from "False" on every call and not
        // stored. Binding reads fields directly, so the field stays null and marshalling still
        // omits the attribute.
        if (exclusiveAccess == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return exclusiveAccess;
        }
    }

    /**
     * Legt den Wert der exclusiveAccess-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setExclusiveAccess(StSopasBoolean value) {
        // Passing null does not clear what callers read, because the getter then returns the
        // "False" default again.
        this.exclusiveAccess = value;
    }

    /**
     * Ruft den Wert der minDownloadUserLevel-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link StStandardAccessRight }
     *     
     */
    public StStandardAccessRight getMinDownloadUserLevel() {
        // This follows the same pattern as exclusiveAccess. An absent MinDownloadUserLevel reads
        // as the value Adapter2 makes from "Run", but the field stays null and the attribute is
        // not written back.
        if (minDownloadUserLevel == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return minDownloadUserLevel;
        }
    }

    /**
     * Legt den Wert der minDownloadUserLevel-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link StStandardAccessRight }
     *     
     */
    public void setMinDownloadUserLevel(StStandardAccessRight value) {
        // Passing null brings back the "Run" default on read and drops the attribute when
        // marshalling.
        this.minDownloadUserLevel = value;
    }

    /**
     * Ruft den Wert der minDownloadUserLevelPassword-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getMinDownloadUserLevelPassword() {
        return minDownloadUserLevelPassword;
    }

    /**
     * Legt den Wert der minDownloadUserLevelPassword-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMinDownloadUserLevelPassword(String value) {
        this.minDownloadUserLevelPassword = value;
    }

    /**
     * Ruft den Wert der passwordVirtualMemoryRef-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getPasswordVirtualMemoryRef() {
        return passwordVirtualMemoryRef;
    }

    /**
     * Legt den Wert der passwordVirtualMemoryRef-Eigenschaft fest.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPasswordVirtualMemoryRef(String value) {
        this.passwordVirtualMemoryRef = value;
    }

}
