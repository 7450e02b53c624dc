package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tCont complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCont", propOrder = {
	"boolXOrIntXOrUIntX"
})
public class TCont {

	// The four element kinds share one list in document order, with differing value types, hence
	// JAXBElement<?>. Callers must check the element name or the value's class before casting.
	@XmlElementRefs({
		@XmlElementRef(name = "BoolX", type = JAXBElement.class),
		@XmlElementRef(name = "UIntX", type = JAXBElement.class),
		@XmlElementRef(name = "EnumX", type = JAXBElement.class),
		@XmlElementRef(name = "IntX", type = JAXBElement.class)
	})
	protected List<JAXBElement<?>> boolXOrIntXOrUIntX;

	/**
	 * Gets the value of the boolXOrIntXOrUIntX property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the boolXOrIntXOrUIntX property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getBoolXOrIntXOrUIntX().add(newItem);
	 * </pre>
	 * 
	 * 
	 */
	public List<JAXBElement<?>> getBoolXOrIntXOrUIntX() {
		// The list is created on first access, so this never returns null.
		if (boolXOrIntXOrUIntX == null) {
			boolXOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
		}
		return this.boolXOrIntXOrUIntX;
	}

}
