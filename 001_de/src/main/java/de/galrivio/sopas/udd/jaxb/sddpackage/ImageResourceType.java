package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ImageResourceType.
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ImageResourceType")
public class ImageResourceType
{

	/**
	 * Both attributes are required. The image is found by bundle name plus path, so neither is
	 * useful alone.
	 */
	@XmlAttribute(name = "BundleName", required = true)
	protected String bundleName;
	/**
	 * Held exactly as written in the document. No path normalisation happens here.
	 */
	@XmlAttribute(name = "ImagePath", required = true)
	protected String imagePath;

	/**
	 * Gets the value of the bundleName property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getBundleName()
	{
		return bundleName;
	}

	/**
	 * Sets the value of the bundleName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setBundleName(String value)
	{
		this.bundleName = value;
	}

	/**
	 * Gets the value of the imagePath property.
	 * 
	 * @return possible object is {@link String }
	 *
	 */
	public String getImagePath()
	{
		return imagePath;
	}

	/**
	 * Sets the value of the imagePath property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setImagePath(String value)
	{
		this.imagePath = value;
	}

}
