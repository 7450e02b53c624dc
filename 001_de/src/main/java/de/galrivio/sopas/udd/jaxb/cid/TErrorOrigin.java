package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tErrorOrigin complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorOrigin", propOrder = {
	"subSystem"
})
public class TErrorOrigin
	extends TErrorItem
{

	// The schema requires SubSystem, but the in-memory list may be empty; this class does not
	// enforce at least one entry.
	@XmlElement(name = "SubSystem", required = true)
	protected List<TErrorSubSystem> subSystem;

	/**
	 * Gets the value of the subSystem property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the subSystem property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getSubSystem().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TErrorSubSystem }
	 * 
	 * 
	 */
	public List<TErrorSubSystem> getSubSystem() {
		// The list is created on first access, so this never returns null.
		if (subSystem == null) {
			subSystem = new ArrayList<TErrorSubSystem>();
		}
		return this.subSystem;
	}

}
