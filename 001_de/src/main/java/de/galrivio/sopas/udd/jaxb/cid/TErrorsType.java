package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tErrorsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tErrorsType", propOrder = {
	"levelList",
	"origin"
})
public class TErrorsType {

	// LevelList is written before the Origin elements, per propOrder. Its getter returns null when
	// it is absent.
	@XmlElement(name = "LevelList")
	protected TErrorLevelList levelList;
	// Origin entries keep document order.
	@XmlElement(name = "Origin")
	protected List<TErrorOrigin> origin;
	// Level, SubSys, Origin and SeqNo each get a required Pos and Width pair. All eight stay
	// unparsed strings, with no getter defaults.
	@XmlAttribute(name = "LevelPos", required = true)
	protected String levelPos;
	@XmlAttribute(name = "LevelWidth", required = true)
	protected String levelWidth;
	// Nothing here checks how the SubSys position and width relate to those of the other fields.
	@XmlAttribute(name = "SubSysPos", required = true)
	protected String subSysPos;
	@XmlAttribute(name = "SubSysWidth", required = true)
	protected String subSysWidth;
	// The Origin pair is likewise stored as given, without any range check.
	@XmlAttribute(name = "OriginPos", required = true)
	protected String originPos;
	@XmlAttribute(name = "OriginWidth", required = true)
	protected String originWidth;
	// The SeqNo pair is read and written verbatim, like the other three pairs.
	@XmlAttribute(name = "SeqNoPos", required = true)
	protected String seqNoPos;
	@XmlAttribute(name = "SeqNoWidth", required = true)
	protected String seqNoWidth;

	/**
	 * Gets the value of the levelList property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link TErrorLevelList }
	 *     
	 */
	public TErrorLevelList getLevelList() {
		// Unlike origin, levelList is not created on demand, so callers must handle null.
		return levelList;
	}

	/**
	 * Sets the value of the levelList property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link TErrorLevelList }
	 *     
	 */
	public void setLevelList(TErrorLevelList value) {
		this.levelList = value;
	}

	/**
	 * Gets the value of the origin property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list,
	 * not a snapshot. Therefore any modification you make to the
	 * returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the origin property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getOrigin().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link TErrorOrigin }
	 * 
	 * 
	 */
	public List<TErrorOrigin> getOrigin() {
		// The list is created on first access, so this never returns null.
		if (origin == null) {
			origin = new ArrayList<TErrorOrigin>();
		}
		return this.origin;
	}

	/**
	 * Gets the value of the levelPos property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLevelPos() {
		return levelPos;
	}

	/**
	 * Sets the value of the levelPos property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLevelPos(String value) {
		this.levelPos = value;
	}

	/**
	 * Gets the value of the levelWidth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getLevelWidth() {
		return levelWidth;
	}

	/**
	 * Sets the value of the levelWidth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setLevelWidth(String value) {
		this.levelWidth = value;
	}

	/**
	 * Gets the value of the subSysPos property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSubSysPos() {
		return subSysPos;
	}

	/**
	 * Sets the value of the subSysPos property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSubSysPos(String value) {
		this.subSysPos = value;
	}

	/**
	 * Gets the value of the subSysWidth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSubSysWidth() {
		return subSysWidth;
	}

	/**
	 * Sets the value of the subSysWidth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSubSysWidth(String value) {
		this.subSysWidth = value;
	}

	/**
	 * Gets the value of the originPos property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getOriginPos() {
		return originPos;
	}

	/**
	 * Sets the value of the originPos property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setOriginPos(String value) {
		this.originPos = value;
	}

	/**
	 * Gets the value of the originWidth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getOriginWidth() {
		return originWidth;
	}

	/**
	 * Sets the value of the originWidth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setOriginWidth(String value) {
		this.originWidth = value;
	}

	/**
	 * Gets the value of the seqNoPos property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSeqNoPos() {
		return seqNoPos;
	}

	/**
	 * Sets the value of the seqNoPos property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSeqNoPos(String value) {
		this.seqNoPos = value;
	}

	/**
	 * Gets the value of the seqNoWidth property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link String }
	 *     
	 */
	public String getSeqNoWidth() {
		return seqNoWidth;
	}

	/**
	 * Sets the value of the seqNoWidth property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link String }
	 *     
	 */
	public void setSeqNoWidth(String value) {
		this.seqNoWidth = value;
	}

}
