/*
 * Wraps the single CompiledAgainst child of an ETBuildInfo element. With property access, JAXB
 * reads and writes it through the getter and setter below, and it stays null when the element is
 * absent.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ETBuildInfo")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class ETBuildInfo {

    private CompiledAgainst m_compiledAgainst;

    @XmlElement(name = "CompiledAgainst")
    public CompiledAgainst getCompiledAgainst() {
	return m_compiledAgainst;
    }

    public void setCompiledAgainst(CompiledAgainst compiledAgainst) {
	m_compiledAgainst = compiledAgainst;
    }
}
