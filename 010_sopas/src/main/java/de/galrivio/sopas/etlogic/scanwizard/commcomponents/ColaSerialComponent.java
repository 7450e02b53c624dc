/*
 * Serial-line Cola component, written as the ColaSerialComponent XML root element. It adds a list
 * of serial ports and a list of baud rates as wrapped child elements, the frame settings databits,
 * parity and stopbits, two SiLink flags, and a group of transparent-mode settings stored as
 * optional attributes. The settings are JavaFX properties returned live by their accessors, while
 * the two lists are returned as the backing ArrayLists. copyInto fills another instance from this
 * one, cloning the ports but sharing the baud rate objects, and toString lists the port labels for
 * display.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "ColaSerialComponent")
public class ColaSerialComponent extends ColaComponent {

    private static class DatabitsAdapter extends ObjectPropertyXmlAdapter<Databits> {
    }

    private static class ParityAdapter extends ObjectPropertyXmlAdapter<Parity> {
    }

    private static class StopbitsAdapter extends ObjectPropertyXmlAdapter<Stopbits> {
    }

    private static class TransparentModeParityAdapter extends ObjectPropertyXmlAdapter<TransparentModeParity> {
    }

    private static class TransparentModeBaudrateAdapter extends ObjectPropertyXmlAdapter<TransparentModeBaudrates> {
    }

    private static class TransparentModeDatabitsAdapter extends ObjectPropertyXmlAdapter<TransparentModeDatabits> {
    }

    /**
     * Serialized as a serialports wrapper with one serialport element per entry; the list object
     * is final and only its contents change.
     */
    @XmlElementWrapper(name = "serialports", required = true)
    @XmlElements(value = {
        @XmlElement(name = "serialport") })
    private final List<SerialPort> m_serialPorts = new ArrayList<SerialPort>();

    @XmlElementWrapper(name = "baudrates", required = true)
    @XmlElements(value = {
        @XmlElement(name = "baudrate") })
    private final List<Baudrate> m_baudrates = new ArrayList<Baudrate>();

    @XmlAttribute(name = "databits", required = true)
    @XmlJavaTypeAdapter(DatabitsAdapter.class)
    private final ObjectProperty<Databits> m_databits = new SimpleObjectProperty<Databits>(Databits._8);

    @XmlAttribute(name = "parity", required = true)
    @XmlJavaTypeAdapter(ParityAdapter.class)
    private final ObjectProperty<Parity> m_parity = new SimpleObjectProperty<Parity>(Parity.NONE);

    @XmlAttribute(name = "stopbits", required = true)
    @XmlJavaTypeAdapter(StopbitsAdapter.class)
    private final ObjectProperty<Stopbits> m_stopbits = new SimpleObjectProperty<Stopbits>(Stopbits._1);

    @XmlAttribute(name = "siLinkWakeup", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_siLinkWeakup = new SimpleBooleanProperty(false);

    /**
     * Decides in copyInto whether the four transparent-mode settings are carried over.
     */
    @XmlAttribute(name = "siLink2TransparentMode", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_siLink2TransparentMode = new SimpleBooleanProperty(false);

    /**
     * Final without an initializer, so each constructor must assign it; both constructors use the
     * default baud rate from TransparentModeParameters.
     */
    @XmlAttribute(name = "transparentModeBaudrate", required = false)
    @XmlJavaTypeAdapter(TransparentModeBaudrateAdapter.class)
    private final ObjectProperty<TransparentModeBaudrates> m_transparentModeBaudrate;

    @XmlAttribute(name = "transparentModeDatabits", required = false)
    @XmlJavaTypeAdapter(TransparentModeDatabitsAdapter.class)
    private final ObjectProperty<TransparentModeDatabits> m_transparentModeDatabits =
        new SimpleObjectProperty<TransparentModeDatabits>(TransparentModeDatabits._8);

    @XmlAttribute(name = "transparentModeParity", required = false)
    @XmlJavaTypeAdapter(TransparentModeParityAdapter.class)
    private final ObjectProperty<TransparentModeParity> m_transparentModeParity =
        new SimpleObjectProperty<TransparentModeParity>(TransparentModeParity.NONE);

    /**
     * Starts from a String built from the default return pattern of TransparentModeParameters.
     */
    @XmlAttribute(name = "transparentModeReturnPattern", required = false)
    @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
    private final StringProperty m_transparentModeReturnPattern =
        new SimpleStringProperty(new String(TransparentModeParameters.getDefaultReturnPattern()));

    /**
     * JAXB needs a no-argument constructor to create the object while reading; this one leaves
     * both lists empty.
     */
    public ColaSerialComponent() {
        super();

        this.m_transparentModeBaudrate =
            new SimpleObjectProperty<TransparentModeBaudrates>(TransparentModeParameters.getDefaultBaudrate());
    }

    public ColaSerialComponent(List<SerialPort> serialPorts) {
        super();

        // Adds the given entries to the component's own list rather than keeping the caller's
        // list, so later changes to that list do not reach the component. The SerialPort objects
        // themselves are shared, and a null list throws NullPointerException.
        this.m_serialPorts.addAll(serialPorts);
        this.m_transparentModeBaudrate =
            new SimpleObjectProperty<TransparentModeBaudrates>(TransparentModeParameters.getDefaultBaudrate());
    }

    @Override
    public CommunicationComponentId getId() {
        return CommunicationComponentId.COLA_SERIAL;
    }

    @Override
    public boolean isColaSerialComponent() {
        return true;
    }

    @Override
    public ColaSerialComponent toColaSerialComponent() {
        return this;
    }

    /**
     * Returns the backing list itself, so adding or removing ports here changes the component and
     * what JAXB writes.
     */
    public List<SerialPort> getSerialPorts() {
        return m_serialPorts;
    }

    public List<Baudrate> getBaudrates() {
        return this.m_baudrates;
    }

    public ObjectProperty<TransparentModeBaudrates> getTransparentModeBaudrate() {
        return this.m_transparentModeBaudrate;
    }

    public ObjectProperty<Databits> databits() {
        return this.m_databits;
    }

    public ObjectProperty<TransparentModeDatabits> transparentModeDatabits() {
        return this.m_transparentModeDatabits;
    }

    public ObjectProperty<Parity> parity() {
        return this.m_parity;
    }

    public ObjectProperty<TransparentModeParity> transparentModeParity() {
        return this.m_transparentModeParity;
    }

    public ObjectProperty<Stopbits> stopbits() {
        return this.m_stopbits;
    }

    public StringProperty transparentModeReturnPattern() {
        return this.m_transparentModeReturnPattern;
    }

    public BooleanProperty siLinkWeakup() {
        return this.m_siLinkWeakup;
    }

    public BooleanProperty siLink2TransparentMode() {
        return this.m_siLink2TransparentMode;
    }

    /**
     * Overloads the generic copyInto of ColaComponent for this exact type and calls it first for
     * the shared Cola and base settings. Both lists are cleared before filling, so the target ends
     * with the source's entries instead of adding them to its own.
     */
    public void copyInto(ColaSerialComponent component) {
        super.copyInto(component);

        // Make a deep copy of ports
        component.m_serialPorts.clear();
        // Each target port is the result of clone() on the source port, not the same object.
        for (SerialPort l_serialPort : this.m_serialPorts) {
            component.m_serialPorts.add(l_serialPort.clone());
        }

        // Baudrates are copied by reference
        component.m_baudrates.clear();
        component.m_baudrates.addAll(this.m_baudrates);

        component.m_databits.set(this.m_databits.get());
        component.m_parity.set(this.m_parity.get());
        component.m_stopbits.set(this.m_stopbits.get());

        component.m_siLinkWeakup.set(this.m_siLinkWeakup.get());
        component.m_siLink2TransparentMode.set(this.m_siLink2TransparentMode.get());

        // Transparent mode settings are only copied when transparent mode is enabled
        if (this.m_siLink2TransparentMode.get()) {
            component.m_transparentModeBaudrate.set(this.m_transparentModeBaudrate.get());
            component.m_transparentModeDatabits.set(this.m_transparentModeDatabits.get());
            component.m_transparentModeParity.set(this.m_transparentModeParity.get());
            component.m_transparentModeReturnPattern.set(this.m_transparentModeReturnPattern.get());
        }
    }

    @Override
    public String toString() {
        // Joins the port labels with ", " and adds the separator only before a port that is not
        // the last by index. Ports labelled COM1 and COM2 with selected true give
        // [ColaSerialComponent: selected=true, ports='COM1, COM2'], and an empty list gives
        // ports=''.
        StringBuffer l_buf = new StringBuffer();
        for (SerialPort l_port : this.m_serialPorts) {
            l_buf.append(l_port.getLabel());
            if (this.m_serialPorts.indexOf(l_port) < this.m_serialPorts.size() - 1) {
                l_buf.append(", ");
            }
        }
        return "[ColaSerialComponent: selected=" + isSelected() + ", ports='" + l_buf.toString() + "']";
    }
}
