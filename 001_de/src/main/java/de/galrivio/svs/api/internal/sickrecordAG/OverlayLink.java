/*
 * Binds an OverlayLink root element holding one required FileName text element; the empty
 * propOrder lets children appear in any order, and a missing FileName leaves null without schema
 * validation.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "OverlayLink")
public class OverlayLink {

    @XmlElement(name = "FileName", required = true)
    protected String fileName;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String value) {
        this.fileName = value;
    }

}
