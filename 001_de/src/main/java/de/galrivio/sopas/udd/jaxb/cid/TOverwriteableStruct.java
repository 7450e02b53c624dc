package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tOverwriteableStruct complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tOverwriteableStruct")
public class TOverwriteableStruct
        extends TStruct {

}
