/*
 * Abstract base for connection settings that keeps two timeout values as JavaFX integer
 * properties, so editor pages can bind controls to them, and maps each to a required XML attribute
 * through a JAXB adapter. The connect timeout starts at 1500 and the additional timeout at 0 until
 * set or read from XML. In this class every variant query answers false and every variant
 * conversion returns null.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class SettingsModel {

    /**
     * @see #getConnectTimeout()
     * @see #connectTimeoutProperty()
     */
    @XmlAttribute(name = "connectTimeout", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_connectTimeoutProperty = new SimpleIntegerProperty(1500);

    /**
     * @see #getAdditionalTimeout()
     * @see #additionalTimeoutProperty()
     */
    @XmlAttribute(name = "additionalTimeout", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_additionalTimeoutProperty = new SimpleIntegerProperty(0);
    
    protected SettingsModel() {
    }

    /**
     * Returns the live property, not a copy of its value, so a bidirectional binding made on it
     * writes straight into this model.
     */
    public final IntegerProperty additionalTimeoutProperty() {
        return m_additionalTimeoutProperty;
    }
    
    public final void setAdditionalTimeout(int additionalTimeout) {
        m_additionalTimeoutProperty.set(additionalTimeout);
    }
    
    public final int getAdditionalTimeout() {
        return m_additionalTimeoutProperty.get();
    }

    public final IntegerProperty connectTimeoutProperty() {
        return m_connectTimeoutProperty;
    }

    public final void setConnectTimeout(int connectTimeout) {
        m_connectTimeoutProperty.set(connectTimeout);
    }

    public final int getConnectTimeout() {
        return m_connectTimeoutProperty.get();
    }

    /**
     * Paired with toColaVariant: in this class the query is false and the conversion yields null.
     */
    public boolean isColaVariant() {

        return false;
    }

    public boolean isCola2Variant() {

        return false;
    }

    public boolean isIOLinkVariant() {

        return false;
    }

    /**
     * Returns null in this class, so a caller that skips the matching isColaVariant check gets
     * null here.
     */
    public ColaSettingsModel toColaVariant() {

        return null;
    }
    
    public Cola2SettingsModel toCola2Variant() {
        
        return null;
    }

    public IOLinkSettingsModel toIOLinkVariant() {

        return null;
    }
}
