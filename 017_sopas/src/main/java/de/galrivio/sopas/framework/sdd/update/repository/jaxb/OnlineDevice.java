/*
 * Binds one OnlineDevice element: its src attribute and the ETBuildInfo, Ident, Properties, Help
 * and Image children, which are written in the propOrder sequence through the property accessors.
 * Equality and hashing look only at the name and version inside the ident's device info. Two
 * entries with the same name and version therefore count as one in hash-based collections,
 * whatever their src, help or images.
 */
package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import de.galrivio.sopas.udd.jaxb.sddpackage.DeviceIdentType;
import de.galrivio.sopas.udd.jaxb.sddpackage.PropertiesType;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.PROPERTY)
@XmlType(name = "", propOrder = { "etBuildInfo", "ident", "properties", "help", "image" })
@XmlRootElement(name = "OnlineDevice")
public class OnlineDevice {

    private String m_src;
    private ETBuildInfo m_etBuildInfo;
    private DeviceIdentType m_ident;
    private PropertiesType m_properties;
    private Help m_help;
    // Image entries reuse the File type and are filled through the list that getImage returns,
    // since there is no setter.
    private List<File> m_images;

    @XmlAttribute(name = "src")
    public String getSrc() {
	return m_src;
    }

    public void setSrc(String src) {
	m_src = src;
    }

    @XmlElement(name = "ETBuildInfo")
    public ETBuildInfo getEtBuildInfo() {
	return m_etBuildInfo;
    }

    public void setEtBuildInfo(ETBuildInfo etBuildInfo) {
	m_etBuildInfo = etBuildInfo;
    }

    @XmlElement(name = "Ident")
    public DeviceIdentType getIdent() {
	return m_ident;
    }

    public void setIdent(DeviceIdentType ident) {
	m_ident = ident;
    }

    @XmlElement(name = "Properties")
    public PropertiesType getProperties() {
	return m_properties;
    }

    public void setProperties(PropertiesType properties) {
	m_properties = properties;
    }

    @XmlElement(name = "Help")
    public Help getHelp() {
	return m_help;
    }

    public void setHelp(Help help) {
	m_help = help;
    }

    @XmlElement(name = "Image")
    public List<File> getImage() {
	if (m_images == null) {
	    m_images = new ArrayList<File>();
	}
	return m_images;
    }

    @Override
    public int hashCode() {
	final int l_prime = 31;
	int l_result = 1;

	// A missing ident or device info contributes 0, giving 31. Otherwise the name and then the
	// version are folded in with the multiplier 31, so device info with a null name and version
	// gives 31*31 = 961.
	if ((m_ident == null) || (m_ident.getDeviceInfo() == null)) {
	    l_result = l_prime * l_result + 0;
	} else {
	    // use name version as unique key
	    l_result = l_prime * l_result + ((m_ident.getDeviceInfo().getName() == null) ? 0 : m_ident.getDeviceInfo().getName().hashCode());
	    l_result = l_prime * l_result + ((m_ident.getDeviceInfo().getVersion() == null) ? 0 : m_ident.getDeviceInfo().getVersion().hashCode());
	}

	return l_result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj) {
	    return true;
	}
	if (obj == null) {
	    return false;
	}
	// The exact class check means a subclass instance never equals an OnlineDevice.
	if (getClass() != obj.getClass()) {
	    return false;
	}
	OnlineDevice l_other = (OnlineDevice) obj;
	// Compares the same name and version that hashCode uses; at each level, a null ident or null
	// device info must be null on both sides.
	if (m_ident == null) {
	    if (l_other.m_ident != null) {
		return false;
	    }
	} else if (l_other.m_ident == null) {
	    return false;
	} else if (m_ident.getDeviceInfo() == null) {
	    if (l_other.m_ident.getDeviceInfo() != null) {
		return false;
	    }
	} else if (l_other.m_ident.getDeviceInfo() == null) {
	    return false;
	} else if (m_ident.getDeviceInfo().getName() == null) {
	    if (!(l_other.m_ident.getDeviceInfo().getName() == null)) {
		return false;
	    }
	} else if (m_ident.getDeviceInfo().getVersion() == null) {
	    if (!(l_other.m_ident.getDeviceInfo().getVersion() == null)) {
		return false;
	    }
	} else if (!(m_ident.getDeviceInfo().getName().equals(l_other.m_ident.getDeviceInfo().getName()) && m_ident.getDeviceInfo().getVersion()
	        .equals(l_other.m_ident.getDeviceInfo().getVersion()))) {
	    return false;
	}

	return true;
    }
}
