package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SoftSensorType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SoftSensorType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Executable" type="{}ExecutableType"/>
 *         &lt;element name="Settings" type="{}SoftSensorCommunicationSettingsType"/>
 *         &lt;element name="File" type="{}FileType" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="DescriptionVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoftSensorType", propOrder = {
    "executable",
    "settings",
    "file"
})
public class SoftSensorType {

    // propOrder writes Executable, then Settings, then File, which matches the schema sequence.
    // Reordering propOrder changes the output order.
    @XmlElement(name = "Executable", required = true)
    protected ExecutableType executable;
    // Settings is required like Executable. Neither field is checked for null before marshalling.
    @XmlElement(name = "Settings", required = true)
    protected SoftSensorCommunicationSettingsType settings;
    // File is optional and unbounded. An empty list writes no File elements.
    @XmlElement(name = "File")
    protected List<FileType> file;
    // DescriptionVersion is an optional attribute and stays null when absent. It is not parsed or
    // compared here.
    @XmlAttribute(name = "DescriptionVersion")
    protected String descriptionVersion;

    /**
     * Gets the value of the executable property.
     * 
     * @return
     *     possible object is
     *     {@link ExecutableType }
     *     
     */
    public ExecutableType getExecutable() {
        return executable;
    }

    /**
     * Sets the value of the executable property.
     * 
     * @param value
     *     allowed object is
     *     {@link ExecutableType }
     *     
     */
    public void setExecutable(ExecutableType value) {
        this.executable = value;
    }

    /**
     * Gets the value of the settings property.
     * 
     * @return
     *     possible object is
     *     {@link SoftSensorCommunicationSettingsType }
     *     
     */
    public SoftSensorCommunicationSettingsType getSettings() {
        return settings;
    }

    /**
     * Sets the value of the settings property.
     * 
     * @param value
     *     allowed object is
     *     {@link SoftSensorCommunicationSettingsType }
     *     
     */
    public void setSettings(SoftSensorCommunicationSettingsType value) {
        this.settings = value;
    }

    /**
     * Gets the value of the file property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the file property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFile().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link FileType }
     * 
     * 
     */
    public List<FileType> getFile() {
        // The list is created on first access, so this getter never returns null. Adding through
        // the returned list is the only way to attach files.
        if (file == null) {
            file = new ArrayList<FileType>();
        }
        return this.file;
    }

    /**
     * Gets the value of the descriptionVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescriptionVersion() {
        return descriptionVersion;
    }

    /**
     * Sets the value of the descriptionVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescriptionVersion(String value) {
        this.descriptionVersion = value;
    }

}
