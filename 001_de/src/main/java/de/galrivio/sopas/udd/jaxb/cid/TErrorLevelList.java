package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tErrorLevelList complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorLevelList", propOrder = {
	"level"
})
public class TErrorLevelList {

	// Level entries keep document order. The element is optional, so an empty list marshals with
	// no Level elements.
	@XmlElement(name = "Level")
	protected List<TErrorLevel> level;

	/**
	 * Gets the value of the level property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the level property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getLevel().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TErrorLevel }
	 * 
	 * 
	 */
	public List<TErrorLevel> getLevel() {
		// The list is created on first access, so this never returns null.
		if (level == null) {
			level = new ArrayList<TErrorLevel>();
		}
		return this.level;
	}

}
