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
 * <p>Java class for tUserLevels complex type.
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

    // Here all six levels, including SICKService, use TUserLevel. Element order comes from
    // propOrder, not from the order of these fields.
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
    // Because of required = true, only the generated schema marks Developer as mandatory. Without
    // validation, a missing element leaves this field null.
    @XmlElement(name = "Developer", required = true)
    protected TUserLevel developer;
    // Typed as anySimpleType, so the attribute text is stored as a raw String with no conversion.
    @XmlAttribute(name = "LastOfflineUserLevel")
    @XmlSchemaType(name = "anySimpleType")
    protected String lastOfflineUserLevel;
    // An absent attribute leaves the field null, and the getter then substitutes the default
    // through Adapter1.
    @XmlAttribute(name = "ExclusiveAccess")
    @XmlJavaTypeAdapter(Adapter1 .class)
    protected StSopasBoolean exclusiveAccess;
    // Adapter2 converts between the attribute text and StStandardAccessRight. A null field means
    // the attribute is absent, and the getter then reports "Run".
    @XmlAttribute(name = "MinDownloadUserLevel")
    @XmlJavaTypeAdapter(Adapter2 .class)
    protected StStandardAccessRight minDownloadUserLevel;
    // This is a plain String. Unlike TSecureUserLevels, this type has no
    // SecurePasswordVirtualMemoryRef attribute.
    @XmlAttribute(name = "MinDownloadUserLevelPassword")
    protected String minDownloadUserLevelPassword;

    /**
     * Gets the value of the maintenance property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getMaintenance() {
        return maintenance;
    }

    /**
     * Sets the value of the maintenance property.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevel }
     *     
     */
    public void setMaintenance(TUserLevel value) {
        this.maintenance = value;
    }

    /**
     * Gets the value of the authorizedClient property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getAuthorizedClient() {
        return authorizedClient;
    }

    /**
     * Sets the value of the authorizedClient property.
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
     * Gets the value of the service property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getService() {
        return service;
    }

    /**
     * Sets the value of the service property.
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
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getProduction() {
        return production;
    }

    /**
     * Sets the value of the production property.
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
     * Gets the value of the developer property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevel }
     *     
     */
    public TUserLevel getDeveloper() {
        return developer;
    }

    /**
     * Sets the value of the developer property.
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
        // When the attribute is absent, this returns Adapter1's value for "False", built fresh on
        // each call. The field stays null, so marshalling omits ExclusiveAccess.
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
     * Gets the value of the minDownloadUserLevel property.
     * 
     * @return
     *     possible object is
     *     {@link StStandardAccessRight }
     *     
     */
    public StStandardAccessRight getMinDownloadUserLevel() {
        // When the attribute is absent, this returns what Adapter2 makes of "Run". The default is
        // never stored, so the attribute is omitted on marshal until it is set explicitly.
        if (minDownloadUserLevel == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return minDownloadUserLevel;
        }
    }

    /**
     * Sets the value of the minDownloadUserLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link StStandardAccessRight }
     *     
     */
    public void setMinDownloadUserLevel(StStandardAccessRight value) {
        this.minDownloadUserLevel = value;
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

}
