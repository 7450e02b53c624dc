package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for BuildInfoType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "BuildInfoType")
public class BuildInfoType
{

	/**
	 * Every attribute here is optional and held as raw text. Absent attributes stay null, and
	 * nothing checks or parses a version, number or date format.
	 */
	@XmlAttribute(name = "Version")
	protected String version;
	@XmlAttribute(name = "BuildNumber")
	protected String buildNumber;
	@XmlAttribute(name = "BuildTime")
	protected String buildTime;
	@XmlAttribute(name = "BuildVersion")
	protected String buildVersion;
	/**
	 * GenDate and BuildTime are plain strings, so comparing them orders them as text, not as
	 * times.
	 */
	@XmlAttribute(name = "GenDate")
	protected String genDate;
	@XmlAttribute(name = "GenVersion")
	protected String genVersion;
	/**
	 * The XML attribute name ends in "SopasET" exactly, and attribute names are case-sensitive.
	 * Renaming the Java field is harmless, but changing the name here stops existing documents
	 * from binding.
	 */
	@XmlAttribute(name = "CompiledAgainstSopasET")
	protected String compiledAgainstSopasET;
	@XmlAttribute(name = "AddInformation")
	protected String addInformation;

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getVersion()
	{
		// Returns null when the Version attribute was missing, so callers must check before
		// comparing.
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
	 * Gets the value of the buildNumber property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getBuildNumber()
	{
		return buildNumber;
	}

	/**
	 * Sets the value of the buildNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setBuildNumber(String value)
	{
		this.buildNumber = value;
	}

	/**
	 * Gets the value of the buildTime property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getBuildTime()
	{
		return buildTime;
	}

	/**
	 * Sets the value of the buildTime property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setBuildTime(String value)
	{
		this.buildTime = value;
	}

	/**
	 * Gets the value of the buildVersion property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getBuildVersion()
	{
		return buildVersion;
	}

	/**
	 * Sets the value of the buildVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setBuildVersion(String value)
	{
		this.buildVersion = value;
	}

	/**
	 * Gets the value of the genDate property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getGenDate()
	{
		return genDate;
	}

	/**
	 * Sets the value of the genDate property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setGenDate(String value)
	{
		this.genDate = value;
	}

	/**
	 * Gets the value of the genVersion property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getGenVersion()
	{
		return genVersion;
	}

	/**
	 * Sets the value of the genVersion property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setGenVersion(String value)
	{
		this.genVersion = value;
	}

	/**
	 * Gets the value of the compiledAgainstSopasET property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getCompiledAgainstSopasET()
	{
		return compiledAgainstSopasET;
	}

	/**
	 * Sets the value of the compiledAgainstSopasET property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setCompiledAgainstSopasET(String value)
	{
		this.compiledAgainstSopasET = value;
	}

	/**
	 * Gets the value of the addInformation property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getAddInformation()
	{
		return addInformation;
	}

	/**
	 * Sets the value of the addInformation property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setAddInformation(String value)
	{
		// Stores the value as given. Null removes the attribute from marshalled output.
		this.addInformation = value;
	}

}
