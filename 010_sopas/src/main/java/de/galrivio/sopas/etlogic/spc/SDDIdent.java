/*
 * Maps the Name and Version attributes of an SDDIdent element onto JavaFX string properties. JAXB
 * reads and writes these properties through StringPropertyXmlAdapter. Both properties start as
 * null, so an instance made with the no-argument constructor has null values until unmarshalling
 * fills them.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class represents the <code>SDDIdent</code> tag within the SPC device information file,
 * with the required attributes <code>Name</code> and <code>Version</code>.
 */
public class SDDIdent {

    /** The <code>String</code> property containing the device family name. */
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_nameProperty = new SimpleStringProperty(null);

    /** The <code>String</code> property containing the device IDENT version. */
    @XmlAttribute(name = "Version", required = true)
    @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_versionProperty = new SimpleStringProperty(null);

    /**
     * Instantiates a new <code>SDDIdent</code> object.
     */
    public SDDIdent() {
    }

    /**
     * Instantiates a new <code>SDDIdent</code> object with the given parameters.
     *
     * @param name The device family name.
     * @param version The device IDENT version.
     */
    public SDDIdent(String name, String version) {
        // The properties are final and created when the object is made, so this constructor only
        // sets their values.
        this.m_nameProperty.set(name);
        this.m_versionProperty.set(version);
    }

    /**
     * Gets the device family name.
     *
     * @return The device family name.
     */
    public String getName() {
        // The result is null if the attribute was never set.
        return this.m_nameProperty.get();
    }

    /**
     * Gets the device version.
     *
     * @return The device IDENT version.
     */
    public String getVersion() {
        return this.m_versionProperty.get();
    }

    @Override
    public String toString() {
        // For example, new SDDIdent("A", "2") gives "[Device: Name=A, Version=2]". Unset values
        // print as null.
        return "[Device: Name=" + getName() + ", Version=" + getVersion() + "]";
    }
}
