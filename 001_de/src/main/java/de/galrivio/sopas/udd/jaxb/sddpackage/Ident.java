package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}DeviceInfo" minOccurs="0"/>
 *         &lt;element ref="{}AlgorithmInfo" minOccurs="0"/>
 *         &lt;element ref="{}BuildInfo"/>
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
    "deviceInfo",
    "algorithmInfo",
    "buildInfo"
})
@XmlRootElement(name = "Ident")
public class Ident {

    // DeviceInfo and AlgorithmInfo are optional and null when absent. When present, propOrder
    // writes them in that order before BuildInfo.
    @XmlElement(name = "DeviceInfo")
    protected DeviceInfo deviceInfo;
    @XmlElement(name = "AlgorithmInfo")
    protected AlgorithmInfo algorithmInfo;
    // BuildInfo is the one required child, yet it can still be null here if it was never set or
    // was missing from input that was not validated.
    @XmlElement(name = "BuildInfo", required = true)
    protected BuildInfo buildInfo;

    /**
     * Gets the value of the deviceInfo property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceInfo }
     *     
     */
    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Sets the value of the deviceInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceInfo }
     *     
     */
    public void setDeviceInfo(DeviceInfo value) {
        this.deviceInfo = value;
    }

    /**
     * Gets the value of the algorithmInfo property.
     * 
     * @return
     *     possible object is
     *     {@link AlgorithmInfo }
     *     
     */
    public AlgorithmInfo getAlgorithmInfo() {
        return algorithmInfo;
    }

    /**
     * Sets the value of the algorithmInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link AlgorithmInfo }
     *     
     */
    public void setAlgorithmInfo(AlgorithmInfo value) {
        this.algorithmInfo = value;
    }

    /**
     * Gets the value of the buildInfo property.
     * 
     * @return
     *     possible object is
     *     {@link BuildInfo }
     *     
     */
    public BuildInfo getBuildInfo() {
        return buildInfo;
    }

    /**
     * Sets the value of the buildInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link BuildInfo }
     *     
     */
    public void setBuildInfo(BuildInfo value) {
        this.buildInfo = value;
    }

}
