/*
 * Binds the size and src attributes of a File element to strings through its property accessors.
 * Size is not parsed, so a caller that needs a number must convert it.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "File")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class File {

    private String m_size;
    private String m_src;

    @XmlAttribute(name = "size")
    public String getSize() {
	return m_size;
    }

    public void setSize(String size) {
	m_size = size;
    }

    @XmlAttribute(name = "src")
    public String getSrc() {
	return m_src;
    }

    public void setSrc(String src) {
	m_src = src;
    }
}
