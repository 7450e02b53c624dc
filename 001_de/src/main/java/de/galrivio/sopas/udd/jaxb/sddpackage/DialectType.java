/*
 * Binds XML dialect text to enum constants by exact name.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for DialectType.
 *
 */
@XmlType(name = "DialectType")
@XmlEnum
public enum DialectType
{

	COLA_A, COLA_B;

	/**
	 * The returned text parses back through fromValue to the same constant.
	 */
	public String value()
	{
		return name();
	}

	public static DialectType fromValue(String v)
	{
		return valueOf(v);
	}

}
