/*
 * Maps the File children of a Help element onto a list bound on the field.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Help")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class Help {

    @XmlElement(name = "File")
    private ArrayList<File> m_file;

    /**
     * Returns the stored list itself, or null when no File element was read or set, because this
     * getter creates no list.
     */
    public ArrayList<File> getFiles() {
	return m_file;
    }

    public void setFile(ArrayList<File> file) {
	m_file = file;
    }
}
