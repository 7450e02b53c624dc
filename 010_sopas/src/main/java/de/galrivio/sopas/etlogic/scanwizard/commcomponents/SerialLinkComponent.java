package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Communication component for a serial link
 */
@XmlRootElement(name = "SerialLinkComponent")
public class SerialLinkComponent extends CommunicationComponent {

    /**
     * Each port becomes a "serialport" element inside a "serialports" wrapper. The list is handed
     * out directly by getSerialPorts, so callers edit this list in place.
     */
    @XmlElementWrapper(name = "serialports", required = true)
    @XmlElements({ @XmlElement(name = "serialport") })
    private List<SerialPort> m_serialPorts = new ArrayList<>();

    @XmlElementWrapper(name = "baudrates", required = true)
    @XmlElements({ @XmlElement(name = "baudrate") })
    private List<Baudrate> m_baudrates = new ArrayList<>();

    /**
     * Defaults are 8 data bits, no parity and 1 stop bit. They hold until a setter or
     * unmarshalling replaces them.
     */
    @XmlAttribute(name = "databits", required = true)
    @XmlJavaTypeAdapter(DatabitsAdapter.class)
    private final ObjectProperty<Databits> m_databits = new SimpleObjectProperty<>(Databits._8);

    @XmlAttribute(name = "parity", required = true)
    @XmlJavaTypeAdapter(ParityAdapter.class)
    private final ObjectProperty<Parity> m_parity = new SimpleObjectProperty<>(Parity.NONE);

    @XmlAttribute(name = "stopbits", required = true)
    @XmlJavaTypeAdapter(StopbitsAdapter.class)
    private final ObjectProperty<Stopbits> m_stopbits = new SimpleObjectProperty<>(Stopbits._1);

    /**
     * A new component starts activated. A value read from XML overwrites this default.
     */
    @XmlAttribute(name = "activation", required = true)
    @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
    private final BooleanProperty m_activation = new SimpleBooleanProperty(true);

    /**
     * Constructor
     */
    public SerialLinkComponent() {
    }

    /**
     * Constructor
     *
     * @param serialPorts serial ports of this component
     */
    public SerialLinkComponent(List<SerialPort> serialPorts) {
        // Copies the element references, so later changes to the caller's list do not reach this
        // component. A null list throws NullPointerException.
        m_serialPorts.addAll(serialPorts);
    }

    @Override
    public CommunicationComponentId getId() {
        return CommunicationComponentId.SERIAL_LINK;
    }

    @Override
    public boolean isSerialLinkComponent() {
        return true;
    }

    @Override
    public SerialLinkComponent toSerialLinkComponent() {
        return this;
    }

    /**
     * Returns the live list, not a copy. Changes made through it are what copyInto and marshalling
     * see.
     */
    public List<SerialPort> getSerialPorts() {
        return m_serialPorts;
    }

    public List<Baudrate> getBaudrates() {
        return m_baudrates;
    }

    public ObjectProperty<Databits> databits() {
        return m_databits;
    }

    public ObjectProperty<Parity> parity() {
        return m_parity;
    }

    public ObjectProperty<Stopbits> stopbits() {
        return m_stopbits;
    }

    public BooleanProperty isActivation() {
        return m_activation;
    }

    /**
     * Target lists are cleared first so the target ends up with exactly these entries instead of
     * appending to its own. SerialPort and Baudrate elements are shared, not cloned. Property
     * values are set, not bound, so later edits on either side stay separate.
     */
    public void copyInto(SerialLinkComponent component) {
        super.copyInto(component);
        component.m_serialPorts.clear();
        component.m_serialPorts.addAll(m_serialPorts);
        component.m_baudrates.clear();
        component.m_baudrates.addAll(m_baudrates);
        component.m_databits.set(m_databits.get());
        component.m_parity.set(m_parity.get());
        component.m_stopbits.set(m_stopbits.get());
        component.m_activation.set(m_activation.get());
    }

    @Override
    public String toString() {
        StringBuffer l_buf = new StringBuffer();
        for (SerialPort l_port : m_serialPorts) {
            l_buf.append(l_port);
            // Appends a separator after every port except the last.
            if (m_serialPorts.indexOf(l_port) < m_serialPorts.size() - 1) {
                l_buf.append(", ");
            }
        }
        return "[SerialLinkComponent: " + "selected=" + isSelected() + ", ports='" + l_buf.toString()
                + ", activation='" + isActivation() + "']";
    }

    /**
     * Adapter for m_databits. We wrap the SCL datatype in a JavaFX property
     * object. Therefore it cannot be directly processed by JAXB. With this
     * adapter the data type defined in the SCL will be (un)marshalled.
     */
    private static class DatabitsAdapter extends ObjectPropertyXmlAdapter<Databits> {
    }

    /**
     * Adapter for m_parity. We wrap the SCL datatype in a JavaFX property
     * object. Therefore it cannot be directly processed by JAXB. With this
     * adapter the data type defined in the SCL will be (un)marshalled.
     */
    private static class ParityAdapter extends ObjectPropertyXmlAdapter<Parity> {
    }

    /**
     * Adapter for m_stopbits. We wrap the SCL datatype in a JavaFX property
     * object. Therefore it cannot be directly processed by JAXB. With this
     * adapter the data type defined in the SCL will be (un)marshalled.
     */
    private static class StopbitsAdapter extends ObjectPropertyXmlAdapter<Stopbits> {
    }
}
