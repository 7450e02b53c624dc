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
 * <p>Java class for tMethodIn complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tMethodIn", propOrder = {
        "returnValue",
        "refreshList"
})
public class TMethodIn extends TFunctionInterface {

    // The marshalled order is Parameter, inherited from TFunctionInterface, then ReturnValue, then
    // RefreshList, because JAXB writes superclass properties first.
    @XmlElement(name = "ReturnValue")
    protected TComplexData returnValue;
    @XmlElement(name = "RefreshList")
    protected TRefreshLinkList refreshList;
    // Kept as text. The getter supplies "5000" when the attribute is absent, and nothing here
    // parses or checks the value, so a non-numeric value passes through unchanged.
    @XmlAttribute(name = "ExecutionTimeout")
    protected String executionTimeout;
    // Unlike WriteAccessRef in TFile, this has no default; getInvocationAccessRef returns null
    // when the attribute is absent.
    @XmlAttribute(name = "InvocationAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight invocationAccessRef;
    // SMIdx and VariantsMap are plain strings with no default; both are null when absent.
    @XmlAttribute(name = "SMIdx")
    protected String smIdx;
    // Absent means the value Adapter1 produces from "False".
    @XmlAttribute(name = "Asynchronous")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean asynchronous;
    // No default; getMethodType returns null when the attribute is absent.
    @XmlAttribute(name = "MethodType")
    protected StMethod methodType;
    @XmlAttribute(name = "VariantsMap")
    protected String variantsMap;
    // TMethodIn declares its own Name, CommunicationName and Description, since TFunctionInterface
    // has none of them. Name and CommunicationName are whitespace-collapsed on unmarshal.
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
     * Gets the value of the returnValue property.
     *
     * @return possible object is
     * {@link TComplexData }
     */
    public TComplexData getReturnValue() {
        return returnValue;
    }

    /**
     * Sets the value of the returnValue property.
     *
     * @param value allowed object is
     *              {@link TComplexData }
     */
    public void setReturnValue(TComplexData value) {
        this.returnValue = value;
    }

    /**
     * Gets the value of the refreshList property.
     *
     * @return possible object is
     * {@link TRefreshLinkList }
     */
    public TRefreshLinkList getRefreshList() {
        return refreshList;
    }

    /**
     * Sets the value of the refreshList property.
     *
     * @param value allowed object is
     *              {@link TRefreshLinkList }
     */
    public void setRefreshList(TRefreshLinkList value) {
        this.refreshList = value;
    }

    /**
     * Gets the value of the executionTimeout property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getExecutionTimeout() {
        // The default is applied only on read. The field stays null, so an unset timeout is not
        // written when marshalling.
        if (executionTimeout == null) {
            return "5000";
        } else {
            return executionTimeout;
        }
    }

    /**
     * Sets the value of the executionTimeout property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setExecutionTimeout(String value) {
        this.executionTimeout = value;
    }

    /**
     * Gets the value of the invocationAccessRef property.
     *
     * @return possible object is
     * {@link StStandardAccessRight }
     */
    public StStandardAccessRight getInvocationAccessRef() {
        return invocationAccessRef;
    }

    /**
     * Sets the value of the invocationAccessRef property.
     *
     * @param value allowed object is
     *              {@link StStandardAccessRight }
     */
    public void setInvocationAccessRef(StStandardAccessRight value) {
        this.invocationAccessRef = value;
    }

    /**
     * Gets the value of the smIdx property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getSMIdx() {
        return smIdx;
    }

    /**
     * Sets the value of the smIdx property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setSMIdx(String value) {
        this.smIdx = value;
    }

    /**
     * Gets the value of the asynchronous property.
     *
     * @return possible object is
     * {@link StSopasBoolean }
     */
    public StSopasBoolean getAsynchronous() {
        // Converted from the literal on every call, so callers cannot distinguish an explicit
        // False from a missing attribute.
        if (asynchronous == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return asynchronous;
        }
    }

    /**
     * Sets the value of the asynchronous property.
     *
     * @param value allowed object is
     *              {@link StSopasBoolean }
     */
    public void setAsynchronous(StSopasBoolean value) {
        this.asynchronous = value;
    }

    /**
     * Gets the value of the methodType property.
     *
     * @return possible object is
     * {@link StMethod }
     */
    public StMethod getMethodType() {
        return methodType;
    }

    /**
     * Sets the value of the methodType property.
     *
     * @param value allowed object is
     *              {@link StMethod }
     */
    public void setMethodType(StMethod value) {
        this.methodType = value;
    }

    /**
     * Gets the value of the variantsMap property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getVariantsMap() {
        return variantsMap;
    }

    /**
     * Sets the value of the variantsMap property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setVariantsMap(String value) {
        this.variantsMap = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the communicationName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Sets the value of the communicationName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
