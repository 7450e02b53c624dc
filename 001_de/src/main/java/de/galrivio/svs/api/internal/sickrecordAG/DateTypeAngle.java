package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Angle value that contains an Angle unit</p>
 *  
 * 
 * <p>
 * Classe Java pour DateTypeAngle complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTypeAngle")
public class DateTypeAngle
    extends DataTypeWithUnit
{

    /**
     * The unit attribute is required and is stored as free text. value and decimalexponent are
     * inherited from DataTypeWithUnit. The type name DateTypeAngle is kept exactly as written,
     * because xsi:type refers to it.
     */
    @XmlAttribute(name = "unit", required = true)
    protected String unit;

    /**
     * Obtient la valeur de la propriété unit.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Définit la valeur de la propriété unit.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnit(String value) {
        this.unit = value;
    }

}
