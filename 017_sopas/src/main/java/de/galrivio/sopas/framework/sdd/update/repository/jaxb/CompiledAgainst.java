/*
 * Holds the three build attributes of a CompiledAgainst XML element as plain strings. With
 * property access, JAXB binds them through the annotated getters and their matching setters.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CompiledAgainst")
@XmlAccessorType(XmlAccessType.PROPERTY)
public class CompiledAgainst {

    private String m_buildNumber;
    private String m_buildTime;
    private String m_buildVersion;

    /**
     * Values are kept as read from the XML; the number, time and version are not parsed or
     * checked.
     */
    @XmlAttribute(name = "BuildNumber")
    public String getBuildNumber() {
	return m_buildNumber;
    }

    public void setBuildNumber(String buildNumber) {
	m_buildNumber = buildNumber;
    }

    @XmlAttribute(name = "BuildTime")
    public String getBuildTime() {
	return m_buildTime;
    }

    public void setBuildTime(String buildTime) {
	m_buildTime = buildTime;
    }

    @XmlAttribute(name = "BuildVersion")
    public String getBuildVersion() {
	return m_buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
	m_buildVersion = buildVersion;
    }
}
