package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Defines the element DeviceInfo of the StandardsInfo of a device: the identification of the
 * device by its vendor.
 * 
 * <p>
 * Java class for tDeviceInfo complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tDeviceInfo")
public class TDeviceInfo {

	@XmlAttribute(name = "VendorName")
	protected String vendorName;
	@XmlAttribute(name = "VendorId")
	protected String vendorId;
	@XmlAttribute(name = "DeviceName")
	protected String deviceName;
	@XmlAttribute(name = "DeviceId")
	protected String deviceId;

	/**
	 * Gets the value of the vendorName property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getVendorName() {
		return vendorName;
	}

	/**
	 * Sets the value of the vendorName property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setVendorName(String value) {
		this.vendorName = value;
	}

	/**
	 * Gets the value of the vendorId property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getVendorId() {
		return vendorId;
	}

	/**
	 * Sets the value of the vendorId property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setVendorId(String value) {
		this.vendorId = value;
	}

	/**
	 * Gets the value of the deviceName property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * Sets the value of the deviceName property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setDeviceName(String value) {
		this.deviceName = value;
	}

	/**
	 * Gets the value of the deviceId property.
	 * 
	 * @return possible object is {@link String }
	 */
	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Sets the value of the deviceId property.
	 * 
	 * @param value allowed object is {@link String }
	 */
	public void setDeviceId(String value) {
		this.deviceId = value;
	}

}
