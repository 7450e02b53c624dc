package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Boolean data with true false values.
 * 
 * <p>
 * Java class for tBool complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tBool")
@XmlSeeAlso({ TBoolX.class })
public class TBool {

	// The adapter converts between the attribute text and StSopasBoolean. The field is null when
	// the attribute is absent.
	@XmlAttribute(name = "DefaultValue")
	@XmlJavaTypeAdapter(Adapter1.class)
	protected StSopasBoolean defaultValue;

	/**
	 * Gets the value of the defaultValue property, "False" if unset.
	 * 
	 * @return possible object is {@link StSopasBoolean }
	 * 
	 */
	public StSopasBoolean getDefaultValue() {
		// An absent value yields a result built from "False" on every call, but the field stays
		// null. The attribute is therefore still omitted on output, and setDefaultValue(null)
		// restores this fallback.
		if (this.defaultValue == null) {
			return new Adapter1().unmarshal("False");
		}
		else {
			return this.defaultValue;
		}
	}

	/**
	 * Sets the value of the defaultValue property.
	 * 
	 * @param value
	 *            allowed object is {@link StSopasBoolean }
	 * 
	 */
	public void setDefaultValue(final StSopasBoolean value) {
		this.defaultValue = value;
	}

}
