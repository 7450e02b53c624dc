package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DeviceCompatibilityType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DeviceCompatibilityType")
public class DeviceCompatibilityType
extends TCompatibility
{

}
