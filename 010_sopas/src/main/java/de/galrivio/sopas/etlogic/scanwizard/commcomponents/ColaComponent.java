/*
 * Abstract base for communication components that speak the Cola protocol, holding their
 * connection settings as JavaFX properties that JAXB writes as required XML attributes. Each field
 * starts with a default: both Cola variants and both hubscan flags on, Cola2 SSL off, AUTO
 * dialect, BY_INDEX addressing, full duplex, big-endian byte order and a session timeout of 10000.
 * Each field is reached through a final accessor that returns the live property. copyInto moves
 * all these values to another instance after the inherited fields, and the two overrides let code
 * holding a generic component detect and narrow to this type.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.DuplexMode;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class ColaComponent extends CommunicationComponent {

    private static class ColaAddressingModeAdapter extends ObjectPropertyXmlAdapter<ColaAddressingMode> {
    }

    private static class DuplexModeAdapter extends ObjectPropertyXmlAdapter<DuplexMode> {
    }

    private static class ByteOrderAdapter extends ObjectPropertyXmlAdapter<ByteOrder> {
    }

    private static class ColaDialectOptionsAdapter extends ObjectPropertyXmlAdapter<ColaDialectOptions> {
    }

    @XmlAttribute(name = "useCola", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_useCola = new SimpleBooleanProperty(true);

    @XmlAttribute(name = "useCola2", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_useCola2 = new SimpleBooleanProperty(true);

    /**
     * Session timeout is a plain integer defaulting to 10000; this class sets no unit or bound on
     * it.
     */
    @XmlAttribute(name = "sessionTimeout", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_sessionTimeout = new SimpleIntegerProperty(10000);

    @XmlAttribute(name = "hubscanEnabled", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_hubscanEnabled = new SimpleBooleanProperty(true);

    @XmlAttribute(name = "hubscanEnabledCola2", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_hubscanEnabledCola2 = new SimpleBooleanProperty(true);

    @XmlAttribute(name = "sslEnabledCola2", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_sslEnabledCola2 = new SimpleBooleanProperty(false);

    @XmlAttribute(name = "colaDialect", required = true)
    @XmlJavaTypeAdapter(ColaDialectOptionsAdapter.class)
    private final ObjectProperty<ColaDialectOptions> m_colaDialect =
        new SimpleObjectProperty<ColaDialectOptions>(ColaDialectOptions.AUTO);

    @XmlAttribute(name = "colaAddressingMode", required = true)
    @XmlJavaTypeAdapter(ColaAddressingModeAdapter.class)
    private final ObjectProperty<ColaAddressingMode> m_colaAddressingMode =
        new SimpleObjectProperty<ColaAddressingMode>(ColaAddressingMode.BY_INDEX);

    @XmlAttribute(name = "duplexMode", required = true)
    @XmlJavaTypeAdapter(DuplexModeAdapter.class)
    private final ObjectProperty<DuplexMode> m_duplexMode =
        new SimpleObjectProperty<DuplexMode>(DuplexMode.FULL_DUPLEX);

    @XmlAttribute(name = "byteOrder", required = true)
    @XmlJavaTypeAdapter(ByteOrderAdapter.class)
    private final ObjectProperty<ByteOrder> m_byteOrder = new SimpleObjectProperty<ByteOrder>(ByteOrder.BIG_ENDIAN);

    /**
     * The accessors hand out the live property itself, so callers can set it or listen to it. They
     * are final, so subclasses cannot swap the backing field.
     */
    public final BooleanProperty useColaProperty() {
        return this.m_useCola;
    }

    public final BooleanProperty useCola2Property() {
        return this.m_useCola2;
    }

    public final IntegerProperty sessionTimeoutProperty() {
        return this.m_sessionTimeout;
    }

    public final ObjectProperty<ColaAddressingMode> colaAddressingModeProperty() {
        return this.m_colaAddressingMode;
    }

    public final ObjectProperty<DuplexMode> duplexModeProperty() {
        return this.m_duplexMode;
    }

    public final BooleanProperty hubscanEnabledProperty() {
        return this.m_hubscanEnabled;
    }

    public final BooleanProperty hubscanEnabledCola2Property() {
        return this.m_hubscanEnabledCola2;
    }

    public final BooleanProperty sslEnabledCola2Property() {
        return this.m_sslEnabledCola2;
    }

    public final ObjectProperty<ColaDialectOptions> colaDialectProperty() {
        return this.m_colaDialect;
    }

    public final ObjectProperty<ByteOrder> byteOrderProperty() {
        return this.m_byteOrder;
    }

    /**
     * Generic over T so any subclass can pass a target of its own type. The inherited fields are
     * copied first, then each Cola setting is copied by get and set, which leaves the target's own
     * property objects and their listeners in place.
     */
    protected <T extends ColaComponent> void copyInto(T component) {
        super.copyInto(component);

        component.useColaProperty().set(this.useColaProperty().get());
        component.useCola2Property().set(this.useCola2Property().get());
        component.sessionTimeoutProperty().set(this.sessionTimeoutProperty().get());

        component.colaAddressingModeProperty().set(this.colaAddressingModeProperty().get());
        component.duplexModeProperty().set(this.duplexModeProperty().get());
        component.hubscanEnabledProperty().set(this.hubscanEnabledProperty().get());
        component.hubscanEnabledCola2Property().set(this.hubscanEnabledCola2Property().get());
        component.colaDialectProperty().set(this.colaDialectProperty().get());
        component.byteOrderProperty().set(this.byteOrderProperty().get());
        component.sslEnabledCola2Property().set(this.sslEnabledCola2Property().get());
    }

    /**
     * Fixed to true for every Cola component. Together with toColaComponent, it lets callers
     * holding a CommunicationComponent test and narrow without a cast.
     */
    @Override
    public final boolean isColaComponent() {
        return true;
    }

    @Override
    public final ColaComponent toColaComponent() {
        // Returns this instance, so changes made through the result act on the same object.
        return this;
    }
}
