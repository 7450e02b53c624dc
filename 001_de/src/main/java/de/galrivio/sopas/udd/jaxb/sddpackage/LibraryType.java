package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for LibraryType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "LibraryType", propOrder =
{ "bean" })
public class LibraryType
{

	// Required, meaning at least one Bean in the schema. getBean still returns an empty list when
	// none were read, so an empty result must be handled.
	@XmlElement(name = "Bean", required = true)
	protected List<LibraryTypeDefType> bean;
	@XmlAttribute(name = "Name", required = true)
	protected String name;
	// Required, like Name, yet both stay null on an instance built in code until set.
	@XmlAttribute(name = "PackageName", required = true)
	protected String packageName;

	/**
	 * Gets the value of the bean property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make
	 * to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method
	 * for the bean property.
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 * 
	 * <pre>
	 * getBean().add(newItem);
	 * </pre>
	 *
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link LibraryTypeDefType }
	 *
	 *
	 */
	public List<LibraryTypeDefType> getBean()
	{
		// Created on first access. Callers add beans through the returned list because no setter
		// exists.
		if (bean == null)
		{
			bean = new ArrayList<LibraryTypeDefType>();
		}
		return bean;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setName(String value)
	{
		this.name = value;
	}

	/**
	 * Gets the value of the packageName property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getPackageName()
	{
		return packageName;
	}

	/**
	 * Sets the value of the packageName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setPackageName(String value)
	{
		this.packageName = value;
	}

}
