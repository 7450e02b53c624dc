/*
 * Binds XML byte-order text to enum constants named exactly like that text.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ByteOrderType.
 *
 */
@XmlType(name = "ByteOrderType")
@XmlEnum
public enum ByteOrderType
{

	BIG_ENDIAN, LITTLE_ENDIAN;

	public String value()
	{
		return name();
	}

	public static ByteOrderType fromValue(String v)
	{
		// Matching is case-sensitive, so text such as big_endian throws IllegalArgumentException.
		return valueOf(v);
	}

}
