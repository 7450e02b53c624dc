package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tErrorSubSystem complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorSubSystem", propOrder = {
	"error"
})
public class TErrorSubSystem
	extends TErrorItem
{

	// The schema requires Error, but this list may be empty in memory, and then no Error elements
	// are written.
	@XmlElement(name = "Error", required = true)
	protected List<TError> error;

	/**
	 * Gets the value of the error property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the error property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getError().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TError }
	 * 
	 * 
	 */
	public List<TError> getError() {
		// The list is created on first access, so this never returns null.
		if (error == null) {
			error = new ArrayList<TError>();
		}
		return this.error;
	}

}
