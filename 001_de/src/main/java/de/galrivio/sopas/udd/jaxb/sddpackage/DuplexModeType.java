/*
 * Binds XML duplex-mode text to enum constants whose names match it exactly.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DuplexModeType.
 *
 */
@XmlType(name = "DuplexModeType")
@XmlEnum
public enum DuplexModeType
{

	/**
	 * Renaming a constant changes its XML text.
	 */
	FULL_DUPLEX, HALF_DUPLEX;

	public String value()
	{
		return name();
	}

	public static DuplexModeType fromValue(String v)
	{
		return valueOf(v);
	}

}
