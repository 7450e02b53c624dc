package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;
import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java-Klasse für tVariable complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="tVariable"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element name="BasicType" type="tBasicType"/&gt;
 *         &lt;element name="Struct" type="tStruct"/&gt;
 *         &lt;element name="Array" type="tArray"/&gt;
 *         &lt;element name="UserType" type="tUserTypeReference"/&gt;
 *       &lt;/choice&gt;
 *       &lt;element name="LocalCondition" type="tContentContainer" minOccurs="0"/&gt;
 *       &lt;element name="WriteCondition" type="tWriteCondition" minOccurs="0"/&gt;
 *       &lt;element name="PreReadAction" type="tContentContainer" minOccurs="0"/&gt;
 *       &lt;element name="PostReadAction" type="tContentContainer" minOccurs="0"/&gt;
 *       &lt;element name="PreWriteAction" type="tContentContainer" minOccurs="0"/&gt;
 *       &lt;element name="PostWriteAction" type="tContentContainer" minOccurs="0"/&gt;
 *       &lt;element name="RefreshList" type="tRefreshLinkList" minOccurs="0"/&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tVariable", propOrder = {"basicType", "struct", "array", "userType", "localCondition", "writeCondition",
        "preReadAction", "postReadAction", "preWriteAction", "postWriteAction", "refreshList"})
public class TVariable {

    // The schema makes BasicType, Struct, Array and UserType a choice, so a valid document sets
    // exactly one of these four fields. JAXB maps each option to its own field, and the setters
    // below do not clear the other three. Code building a variable by hand has to leave the unused
    // options null.
    @XmlElement(name = "BasicType")
    protected TBasicType basicType;
    @XmlElement(name = "Struct")
    protected TStruct struct;
    @XmlElement(name = "Array")
    protected TArray array;
    @XmlElement(name = "UserType")
    protected TUserTypeReference userType;
    // These elements follow the choice and are all optional, so each field is null when its
    // element is absent. The propOrder in the class annotation fixes their marshalled order, and
    // it has to keep matching the schema sequence.
    @XmlElement(name = "LocalCondition")
    protected TContentContainer localCondition;
    @XmlElement(name = "WriteCondition")
    protected TWriteCondition writeCondition;
    @XmlElement(name = "PreReadAction")
    protected TContentContainer preReadAction;
    @XmlElement(name = "PostReadAction")
    protected TContentContainer postReadAction;
    @XmlElement(name = "PreWriteAction")
    protected TContentContainer preWriteAction;
    @XmlElement(name = "PostWriteAction")
    protected TContentContainer postWriteAction;
    @XmlElement(name = "RefreshList")
    protected TRefreshLinkList refreshList;
    // The attributes from here on are not listed in propOrder, because attribute order carries no
    // meaning in XML. SVIdx and SEIdx are kept as raw strings with no default.
    @XmlAttribute(name = "SVIdx")
    protected String svIdx;
    @XmlAttribute(name = "SEIdx")
    protected String seIdx;
    // Both access attributes go through Adapter2 in each direction. The defaults in the getters
    // are parsed through the same adapter, so they match what the attribute text would yield.
    @XmlAttribute(name = "WriteAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight writeAccessRef;
    @XmlAttribute(name = "ViewAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight viewAccessRef;
    @XmlAttribute(name = "ProvideEvent")
    protected StProvideEvent provideEvent;
    @XmlAttribute(name = "RWDirection")
    protected StRWDirection rwDirection;
    // SyncRelevance and HashedSync share Adapter1 but default differently in their getters: True
    // for SyncRelevance, False for HashedSync.
    @XmlAttribute(name = "SyncRelevance")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean syncRelevance;
    @XmlAttribute(name = "VariantsMap")
    protected String variantsMap;
    @XmlAttribute(name = "Vector")
    protected String vector;
    @XmlAttribute(name = "HashedSync")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean hashedSync;
    @XmlAttribute(name = "VariableCategory")
    protected String variableCategory;
    @XmlAttribute(name = "DefaultValue")
    protected String defaultValue;
    // The attribute is required by the schema, yet the field is still null on an object built in
    // code until setName is called. CollapsedStringAdapter trims the text on unmarshal and
    // collapses inner runs of whitespace, so a name read back can differ from the raw attribute
    // text.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Ruft den Wert der basicType-Eigenschaft ab.
     * 
     * @return possible object is {@link TBasicType }
     * 
     */
    public TBasicType getBasicType() {
        return basicType;
    }

    /**
     * Legt den Wert der basicType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TBasicType }
     * 
     */
    public void setBasicType(TBasicType value) {
        // The other three type options are left untouched here, see the note on the fields.
        this.basicType = value;
    }

    /**
     * Ruft den Wert der struct-Eigenschaft ab.
     * 
     * @return possible object is {@link TStruct }
     * 
     */
    public TStruct getStruct() {
        return struct;
    }

    /**
     * Legt den Wert der struct-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TStruct }
     * 
     */
    public void setStruct(TStruct value) {
        this.struct = value;
    }

    /**
     * Ruft den Wert der array-Eigenschaft ab.
     * 
     * @return possible object is {@link TArray }
     * 
     */
    public TArray getArray() {
        return array;
    }

    /**
     * Legt den Wert der array-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TArray }
     * 
     */
    public void setArray(TArray value) {
        this.array = value;
    }

    /**
     * Ruft den Wert der userType-Eigenschaft ab.
     * 
     * @return possible object is {@link TUserTypeReference }
     * 
     */
    public TUserTypeReference getUserType() {
        return userType;
    }

    /**
     * Legt den Wert der userType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TUserTypeReference }
     * 
     */
    public void setUserType(TUserTypeReference value) {
        this.userType = value;
    }

    /**
     * Ruft den Wert der localCondition-Eigenschaft ab.
     * 
     * @return possible object is {@link TContentContainer }
     * 
     */
    public TContentContainer getLocalCondition() {
        return localCondition;
    }

    /**
     * Legt den Wert der localCondition-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TContentContainer }
     * 
     */
    public void setLocalCondition(TContentContainer value) {
        this.localCondition = value;
    }

    /**
     * Ruft den Wert der writeCondition-Eigenschaft ab.
     * 
     * @return possible object is {@link TWriteCondition }
     * 
     */
    public TWriteCondition getWriteCondition() {
        return writeCondition;
    }

    /**
     * Legt den Wert der writeCondition-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TWriteCondition }
     * 
     */
    public void setWriteCondition(TWriteCondition value) {
        this.writeCondition = value;
    }

    /**
     * Ruft den Wert der preReadAction-Eigenschaft ab.
     * 
     * @return possible object is {@link TContentContainer }
     * 
     */
    public TContentContainer getPreReadAction() {
        return preReadAction;
    }

    /**
     * Legt den Wert der preReadAction-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TContentContainer }
     * 
     */
    public void setPreReadAction(TContentContainer value) {
        this.preReadAction = value;
    }

    /**
     * Ruft den Wert der postReadAction-Eigenschaft ab.
     * 
     * @return possible object is {@link TContentContainer }
     * 
     */
    public TContentContainer getPostReadAction() {
        return postReadAction;
    }

    /**
     * Legt den Wert der postReadAction-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TContentContainer }
     * 
     */
    public void setPostReadAction(TContentContainer value) {
        this.postReadAction = value;
    }

    /**
     * Ruft den Wert der preWriteAction-Eigenschaft ab.
     * 
     * @return possible object is {@link TContentContainer }
     * 
     */
    public TContentContainer getPreWriteAction() {
        return preWriteAction;
    }

    /**
     * Legt den Wert der preWriteAction-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TContentContainer }
     * 
     */
    public void setPreWriteAction(TContentContainer value) {
        this.preWriteAction = value;
    }

    /**
     * Ruft den Wert der postWriteAction-Eigenschaft ab.
     * 
     * @return possible object is {@link TContentContainer }
     * 
     */
    public TContentContainer getPostWriteAction() {
        return postWriteAction;
    }

    /**
     * Legt den Wert der postWriteAction-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TContentContainer }
     * 
     */
    public void setPostWriteAction(TContentContainer value) {
        this.postWriteAction = value;
    }

    /**
     * Ruft den Wert der refreshList-Eigenschaft ab.
     * 
     * @return possible object is {@link TRefreshLinkList }
     * 
     */
    public TRefreshLinkList getRefreshList() {
        return refreshList;
    }

    /**
     * Legt den Wert der refreshList-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TRefreshLinkList }
     * 
     */
    public void setRefreshList(TRefreshLinkList value) {
        this.refreshList = value;
    }

    /**
     * Ruft den Wert der svIdx-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSVIdx() {
        return svIdx;
    }

    /**
     * Legt den Wert der svIdx-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSVIdx(String value) {
        this.svIdx = value;
    }

    /**
     * Ruft den Wert der seIdx-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSEIdx() {
        return seIdx;
    }

    /**
     * Legt den Wert der seIdx-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setSEIdx(String value) {
        this.seIdx = value;
    }

    /**
     * Ruft den Wert der writeAccessRef-Eigenschaft ab.
     * 
     * @return possible object is {@link StStandardAccessRight }
     * 
     */
    public StStandardAccessRight getWriteAccessRef() {
        // An absent attribute reads as "Run" converted by Adapter2, but the field stays null, so
        // marshalling still omits the attribute. A null result from this getter cannot mark
        // "unset"; check the field itself when that difference matters.
        if (writeAccessRef == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return writeAccessRef;
        }
    }

    /**
     * Legt den Wert der writeAccessRef-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StStandardAccessRight }
     * 
     */
    public void setWriteAccessRef(StStandardAccessRight value) {
        // Passing null brings back the "Run" default on read and drops the attribute on write.
        this.writeAccessRef = value;
    }

    /**
     * Ruft den Wert der viewAccessRef-Eigenschaft ab.
     * 
     * @return possible object is {@link StStandardAccessRight }
     * 
     */
    public StStandardAccessRight getViewAccessRef() {
        // This follows the same rule as the write access: a missing ViewAccessRef reads as "Run"
        // and is never stored.
        if (viewAccessRef == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return viewAccessRef;
        }
    }

    /**
     * Legt den Wert der viewAccessRef-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StStandardAccessRight }
     * 
     */
    public void setViewAccessRef(StStandardAccessRight value) {
        this.viewAccessRef = value;
    }

    /**
     * Ruft den Wert der provideEvent-Eigenschaft ab.
     * 
     * @return possible object is {@link StProvideEvent }
     * 
     */
    public StProvideEvent getProvideEvent() {
        // A missing ProvideEvent reads as NO_EVENT. Only an explicit set writes the attribute back
        // out.
        if (provideEvent == null) {
            return StProvideEvent.NO_EVENT;
        } else {
            return provideEvent;
        }
    }

    /**
     * Legt den Wert der provideEvent-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StProvideEvent }
     * 
     */
    public void setProvideEvent(StProvideEvent value) {
        this.provideEvent = value;
    }

    /**
     * Ruft den Wert der rwDirection-Eigenschaft ab.
     * 
     * @return possible object is {@link StRWDirection }
     * 
     */
    public StRWDirection getRWDirection() {
        // A missing RWDirection reads as BIDIRECTIONAL, and the field is left null.
        if (rwDirection == null) {
            return StRWDirection.BIDIRECTIONAL;
        } else {
            return rwDirection;
        }
    }

    /**
     * Legt den Wert der rwDirection-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StRWDirection }
     * 
     */
    public void setRWDirection(StRWDirection value) {
        this.rwDirection = value;
    }

    /**
     * Ruft den Wert der syncRelevance-Eigenschaft ab.
     * 
     * @return possible object is {@link StSopasBoolean }
     * 
     */
    public StSopasBoolean getSyncRelevance() {
        // A missing SyncRelevance reads as "True" through Adapter1, so a variable counts as sync
        // relevant unless the document says otherwise.
        if (syncRelevance == null) {
            return new Adapter1().unmarshal("True");
        } else {
            return syncRelevance;
        }
    }

    /**
     * Legt den Wert der syncRelevance-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StSopasBoolean }
     * 
     */
    public void setSyncRelevance(StSopasBoolean value) {
        this.syncRelevance = value;
    }

    /**
     * Ruft den Wert der variantsMap-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVariantsMap() {
        return variantsMap;
    }

    /**
     * Legt den Wert der variantsMap-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVariantsMap(String value) {
        this.variantsMap = value;
    }

    /**
     * Ruft den Wert der vector-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVector() {
        return vector;
    }

    /**
     * Legt den Wert der vector-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVector(String value) {
        this.vector = value;
    }

    /**
     * Ruft den Wert der hashedSync-Eigenschaft ab.
     * 
     * @return possible object is {@link StSopasBoolean }
     * 
     */
    public StSopasBoolean getHashedSync() {
        // A missing HashedSync reads as "False" through Adapter1, which is the opposite default to
        // SyncRelevance.
        if (hashedSync == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return hashedSync;
        }
    }

    /**
     * Legt den Wert der hashedSync-Eigenschaft fest.
     * 
     * @param value allowed object is {@link StSopasBoolean }
     * 
     */
    public void setHashedSync(StSopasBoolean value) {
        this.hashedSync = value;
    }

    /**
     * Ruft den Wert der variableCategory-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVariableCategory() {
        // The category is a free string with no adapter. Absent reads as "Other", while an empty
        // attribute stays as the empty string.
        if (variableCategory == null) {
            return "Other";
        } else {
            return variableCategory;
        }
    }

    /**
     * Legt den Wert der variableCategory-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVariableCategory(String value) {
        this.variableCategory = value;
    }

    /**
     * Ruft den Wert der defaultValue-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Legt den Wert der defaultValue-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der communicationName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Legt den Wert der communicationName-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Ruft den Wert der description-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Legt den Wert der description-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
