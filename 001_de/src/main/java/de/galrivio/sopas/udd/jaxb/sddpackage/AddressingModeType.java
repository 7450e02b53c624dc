/*
 * Maps the XML addressing-mode text to enum constants by exact name.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for AddressingModeType.
 *
 */
@XmlType(name = "AddressingModeType")
@XmlEnum
public enum AddressingModeType
{

	BY_INDEX, BY_NAME;

	public String value()
	{
		return name();
	}

	public static AddressingModeType fromValue(String v)
	{
		// Unknown or differently cased text throws IllegalArgumentException, and null throws
		// NullPointerException.
		return valueOf(v);
	}

}
