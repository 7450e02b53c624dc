package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tFunctionInterface complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tFunctionInterface", propOrder = {
        "parameter"
})
@XmlSeeAlso({
        // Lists the subclasses so that a JAXB context built from this type also binds TMethodIn
        // and TEventOut.
        TMethodIn.class,
        TEventOut.class
})
public class TFunctionInterface {

    // Optional; getParameter returns null when the element is absent.
    @XmlElement(name = "Parameter")
    protected TComplexData parameter;

    /**
     * Gets the value of the parameter property.
     *
     * @return possible object is
     * {@link TComplexData }
     */
    public TComplexData getParameter() {
        return parameter;
    }

    /**
     * Sets the value of the parameter property.
     *
     * @param value allowed object is
     *              {@link TComplexData }
     */
    public void setParameter(TComplexData value) {
        this.parameter = value;
    }

}
