package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ExecutableType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ExecutableType")
public class ExecutableType
{

	/**
	 * anySimpleType leaves the value unrestricted by the schema, so any text, including an empty
	 * string, binds here.
	 */
	@XmlAttribute(name = "FileName", required = true)
	@XmlSchemaType(name = "anySimpleType")
	protected String fileName;
	@XmlAttribute(name = "Version")
	@XmlSchemaType(name = "anySimpleType")
	protected String version;
	/**
	 * All arguments are held as one unsplit string. Quoting and splitting are left to whoever runs
	 * the executable.
	 */
	@XmlAttribute(name = "CommandLineArgs")
	@XmlSchemaType(name = "anySimpleType")
	protected String commandLineArgs;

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

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getVersion()
	{
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setVersion(String value)
	{
		this.version = value;
	}

	/**
	 * Gets the value of the commandLineArgs property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getCommandLineArgs()
	{
		return commandLineArgs;
	}

	/**
	 * Sets the value of the commandLineArgs property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setCommandLineArgs(String value)
	{
		// Null removes the CommandLineArgs attribute from marshalled output.
		this.commandLineArgs = value;
	}

}
