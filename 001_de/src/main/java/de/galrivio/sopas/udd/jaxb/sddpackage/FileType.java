package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for FileType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileType")
public class FileType
{

	/**
	 * Attribute name is "FileName" with a capital N. JarDescriptionType uses "Filename", and XML
	 * names are case-sensitive.
	 */
	@XmlAttribute(name = "FileName", required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String fileName;

	/**
	 * Gets the value of the fileName property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getFileName()
	{
		return fileName;
	}

	/**
	 * Sets the value of the fileName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setFileName(String value)
	{
		this.fileName = value;
	}

}
