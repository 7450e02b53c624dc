package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LibraryTypeDefType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LibraryTypeDefType")
public class LibraryTypeDefType
{

	/**
	 * Required attribute, held as raw text. Duplicate idents within one library are not rejected
	 * here.
	 */
	@XmlAttribute(name = "Ident", required = true)
	protected String ident;
	/**
	 * The Class attribute maps to the field clazz because "class" is a Java keyword. The XML name
	 * stays "Class".
	 */
	@XmlAttribute(name = "Class", required = true)
	protected String clazz;

	/**
	 * Gets the value of the ident property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getIdent()
	{
		return ident;
	}

	/**
	 * Sets the value of the ident property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setIdent(String value)
	{
		this.ident = value;
	}

	/**
	 * Gets the value of the clazz property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getClazz()
	{
		return clazz;
	}

	/**
	 * Sets the value of the clazz property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setClazz(String value)
	{
		this.clazz = value;
	}

}
