package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tCompatibility complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCompatibility", propOrder = {
	"deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion"
})
public class TCompatibility {

	// All four element names share this one list, in document order. Each entry is a JAXBElement
	// so the element name is kept alongside the TCompatibilityExpression value; the value alone
	// cannot tell a FirmwareVersion from a SerialNumber.
	@XmlElementRefs({
		@XmlElementRef(name = "FirmwareVersion", type = JAXBElement.class),
		@XmlElementRef(name = "DeviceIdentName", type = JAXBElement.class),
		@XmlElementRef(name = "DeviceIdentVersion", type = JAXBElement.class),
		@XmlElementRef(name = "SerialNumber", type = JAXBElement.class)
	})
	protected List<JAXBElement<TCompatibilityExpression>> deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;

	/**
	 * Gets the value of the deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link JAXBElement }{@code <}{@link TCompatibilityExpression }{@code >}
	 * 
	 * 
	 */
	public List<JAXBElement<TCompatibilityExpression>> getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion() {
		// The list is created on first access, so callers never get null. An absent list and an
		// empty list both marshal to no elements.
		if (deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion == null) {
			deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion = new ArrayList<JAXBElement<TCompatibilityExpression>>();
		}
		return this.deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;
	}

}
