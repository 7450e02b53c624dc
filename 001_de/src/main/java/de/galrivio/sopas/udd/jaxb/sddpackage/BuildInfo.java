package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="BuildTime" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BuildVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="BuildNumber" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="GenVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="GenBranch" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="GenDate" type="{http://www.w3.org/2001/XMLSchema}dateTime" />
 *       &lt;attribute name="GeneratedBy" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Version" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Number" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Time" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "BuildInfo")
public class BuildInfo {

    /**
     * Every attribute of BuildInfo is optional. Each field is therefore a reference or wrapper
     * type and is null when its attribute is absent.
     */
    @XmlAttribute(name = "BuildTime")
    protected String buildTime;
    @XmlAttribute(name = "BuildVersion")
    protected String buildVersion;
    /**
     * BuildNumber is free text here, while CompiledAgainst stores an attribute of the same name as
     * a short. A value valid here may therefore not parse there.
     */
    @XmlAttribute(name = "BuildNumber")
    protected String buildNumber;
    @XmlAttribute(name = "GenVersion")
    protected String genVersion;
    @XmlAttribute(name = "GenBranch")
    protected String genBranch;
    /**
     * GenDate is an xs:dateTime read into an XMLGregorianCalendar. A lexical value without a time
     * zone leaves the zone field undefined instead of using a default.
     */
    @XmlAttribute(name = "GenDate")
    protected XMLGregorianCalendar genDate;
    @XmlAttribute(name = "GeneratedBy")
    protected String generatedBy;
    @XmlAttribute(name = "Version")
    protected String version;
    @XmlAttribute(name = "Number")
    protected String number;
    /**
     * Time is declared as an xs:int and kept as an Integer, so its absence shows as null. Unlike
     * BuildTime, which is any string, it must be a whole number.
     */
    @XmlAttribute(name = "Time")
    protected Integer time;

    /**
     * Gets the value of the buildTime property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBuildTime() {
        // The getters and setters pass values through with no checking or conversion, so an empty
        // string stays empty and is not made null.
        return buildTime;
    }

    /**
     * Sets the value of the buildTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBuildTime(String value) {
        this.buildTime = value;
    }

    /**
     * Gets the value of the buildVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBuildVersion() {
        return buildVersion;
    }

    /**
     * Sets the value of the buildVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBuildVersion(String value) {
        this.buildVersion = value;
    }

    /**
     * Gets the value of the buildNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBuildNumber() {
        return buildNumber;
    }

    /**
     * Sets the value of the buildNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBuildNumber(String value) {
        this.buildNumber = value;
    }

    /**
     * Gets the value of the genVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenVersion() {
        return genVersion;
    }

    /**
     * Sets the value of the genVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenVersion(String value) {
        this.genVersion = value;
    }

    /**
     * Gets the value of the genBranch property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGenBranch() {
        return genBranch;
    }

    /**
     * Sets the value of the genBranch property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGenBranch(String value) {
        this.genBranch = value;
    }

    /**
     * Gets the value of the genDate property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getGenDate() {
        // This returns the stored calendar object itself, not a copy. XMLGregorianCalendar is
        // mutable, so changing the returned object changes this BuildInfo.
        return genDate;
    }

    /**
     * Sets the value of the genDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setGenDate(XMLGregorianCalendar value) {
        // The setter keeps the caller's calendar reference. Later changes the caller makes to that
        // object show up here and in the marshalled output.
        this.genDate = value;
    }

    /**
     * Gets the value of the generatedBy property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGeneratedBy() {
        return generatedBy;
    }

    /**
     * Sets the value of the generatedBy property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGeneratedBy(String value) {
        this.generatedBy = value;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the time property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getTime() {
        return time;
    }

    /**
     * Sets the value of the time property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setTime(Integer value) {
        // Passing null removes the Time attribute from the output, since the field then holds no
        // value.
        this.time = value;
    }

}
