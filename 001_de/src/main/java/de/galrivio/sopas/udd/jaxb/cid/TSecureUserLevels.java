package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tSecureUserLevels complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tSecureUserLevels", propOrder = {
    "maintenance",
    "authorizedClient",
    "service",
    "sickService",
    "production",
    "developer"
})
public class TSecureUserLevels {

    // The propOrder list fixes the element order Maintenance, AuthorizedClient, Service,
    // SICKService, Production, Developer. Reordering these fields does not change the output;
    // editing propOrder does.
    @XmlElement(name = "Maintenance")
    protected TSecureUserLevel maintenance;
    @XmlElement(name = "AuthorizedClient")
    protected TSecureUserLevel authorizedClient;
    @XmlElement(name = "Service")
    protected TSecureUserLevel service;
    // Unlike the other five levels, SICKService uses TUserLevel rather than TSecureUserLevel, so
    // it carries Changeable, StoreInProject and RAMPassword as well as Password.
    @XmlElement(name = "SICKService")
    protected TUserLevel sickService;
    @XmlElement(name = "Production")
    protected TSecureUserLevel production;
    // Because of required = true, the generated schema marks Developer as mandatory. Without
    // schema validation on unmarshal, a missing element still leaves this field null.
    @XmlElement(name = "Developer", required = true)
    protected TSecureUserLevel developer;
    // Typed as anySimpleType, so the attribute text is kept as a raw String with no conversion or
    // whitespace collapsing.
    @XmlAttribute(name = "LastOfflineUserLevel")
    @XmlSchemaType(name = "anySimpleType")
    protected String lastOfflineUserLevel;
    // Adapter1 converts between the attribute text and StSopasBoolean. An absent attribute leaves
    // the field null, and the getter then reports the default.
    @XmlAttribute(name = "ExclusiveAccess")
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected StSopasBoolean exclusiveAccess;
    @XmlAttribute(name = "MinDownloadUserLevelPassword")
    protected String minDownloadUserLevelPassword;
    // A required attribute in the generated schema. Unlike TUserLevels, this type has no
    // MinDownloadUserLevel attribute.
    @XmlAttribute(name = "SecurePasswordVirtualMemoryRef", required = true)
    protected String securePasswordVirtualMemoryRef;

    /**
     * Gets the value of the maintenance property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevel }
     *     
     */
    public TSecureUserLevel getMaintenance() {
        return maintenance;
    }

    /**
     * Sets the value of the maintenance property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevel }
     *     
     */
    public void setMaintenance(TSecureUserLevel value) {
        this.maintenance = value;
    }

    /**
     * Gets the value of the authorizedClient property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevel }
     *     
     */
    public TSecureUserLevel getAuthorizedClient() {
        return authorizedClient;
    }

    /**
     * Sets the value of the authorizedClient property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevel }
     *     
     */
    public void setAuthorizedClient(TSecureUserLevel value) {
        this.authorizedClient = value;
    }

    /**
     * Gets the value of the service property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevel }
     *     
     */
    public TSecureUserLevel getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevel }
     *     
     */
    public void setService(TSecureUserLevel value) {
        this.service = value;
    }

    /**
     * Gets the value of the sickService property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getSICKService() {
        return sickService;
    }

    /**
     * Sets the value of the sickService property.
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
     * Gets the value of the production property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevel }
     *     
     */
    public TSecureUserLevel getProduction() {
        return production;
    }

    /**
     * Sets the value of the production property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevel }
     *     
     */
    public void setProduction(TSecureUserLevel value) {
        this.production = value;
    }

    /**
     * Gets the value of the developer property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevel }
     *     
     */
    public TSecureUserLevel getDeveloper() {
        return developer;
    }

    /**
     * Sets the value of the developer property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevel }
     *     
     */
    public void setDeveloper(TSecureUserLevel value) {
        this.developer = value;
    }

    /**
     * Gets the value of the lastOfflineUserLevel property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getLastOfflineUserLevel() {
        return lastOfflineUserLevel;
    }

    /**
     * Sets the value of the lastOfflineUserLevel property.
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
     * Gets the value of the exclusiveAccess property.
     * 
     * @return
     *     possible object is
     *     {@link StSopasBoolean }
     *     
     */
    public StSopasBoolean getExclusiveAccess() {
        // When the attribute is absent, this returns whatever Adapter1 makes of "False", built
        // fresh on each call. The field stays null, so marshalling still omits the attribute.
        // Setting null restores this default.
        if (exclusiveAccess == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return exclusiveAccess;
        }
    }

    /**
     * Sets the value of the exclusiveAccess property.
     * 
     * @param value
     *     allowed object is
     *     {@link StSopasBoolean }
     *     
     */
    public void setExclusiveAccess(StSopasBoolean value) {
        this.exclusiveAccess = value;
    }

    /**
     * Gets the value of the minDownloadUserLevelPassword property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMinDownloadUserLevelPassword() {
        return minDownloadUserLevelPassword;
    }

    /**
     * Sets the value of the minDownloadUserLevelPassword property.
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
     * Gets the value of the securePasswordVirtualMemoryRef property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecurePasswordVirtualMemoryRef() {
        return securePasswordVirtualMemoryRef;
    }

    /**
     * Sets the value of the securePasswordVirtualMemoryRef property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecurePasswordVirtualMemoryRef(String value) {
        this.securePasswordVirtualMemoryRef = value;
    }

}
