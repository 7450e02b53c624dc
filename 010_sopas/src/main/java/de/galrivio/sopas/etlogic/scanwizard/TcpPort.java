/*
 * Models one TCP port entry for the scan wizard, either a single port number or a from-to range,
 * selectable in a list and stored as XML attributes through JAXB. The type and the three numbers
 * are JavaFX properties, and a string binding over all four computes the display text. A listener
 * pushes each new text into the inherited label. cleanup zeroes the numbers the current type does
 * not use, and clone builds a fresh instance and copies the selection flag and values into it.
 */
package de.galrivio.sopas.etlogic.scanwizard;

import de.galrivio.sopas.one.toolkit.fx.Selectable;
import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public final class TcpPort extends Selectable implements Cloneable {

    /**
     * 	Types for TCP ports.
     *
     */
    public enum TCPPortType {
        SINGLE,
        RANGE;

        /**
         * Lets JAXB write the type as a plain enum attribute: unmarshal wraps the constant it
         * reads in a new property, and marshal unwraps the current value.
         */
        private static class Adapter extends XmlAdapter<TCPPortType, ObjectProperty<TCPPortType>> {
            @Override
            public ObjectProperty<TCPPortType> unmarshal(TCPPortType value) throws Exception {
                return new SimpleObjectProperty<TCPPortType>(value);
            }

            @Override
            public TCPPortType marshal(ObjectProperty<TCPPortType> value) throws Exception {
                return value.get();
            }
        }
    }

    @XmlAttribute(name = "type", required = true)
    @XmlJavaTypeAdapter(TCPPortType.Adapter.class)
    private final ObjectProperty<TCPPortType> m_type = new SimpleObjectProperty<TcpPort.TCPPortType>(null);

    @XmlAttribute(name = "singlePortNumber", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_port = new SimpleIntegerProperty();

    @XmlAttribute(name = "portRangeFromNumber", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_portRangeFrom = new SimpleIntegerProperty();

    @XmlAttribute(name = "portRangeTONumber", required = true)
    @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
    private final IntegerProperty m_portRangeTo = new SimpleIntegerProperty();

    /**
     * Recomputed whenever the type or any of the three numbers changes: SINGLE with port 2112
     * gives "2112", and RANGE from 2000 to 2010 gives "2000 - 2010".
     */
    private StringBinding m_labelBinding;

    public TcpPort() {
        super();

        // Every new port starts as SINGLE; clone then overwrites it with the source type.
        this.m_type.set(TCPPortType.SINGLE);

        this.m_labelBinding =
            Bindings.createStringBinding(new Callable<String>() {

                @Override
                public String call() throws Exception {

                    switch (m_type.get()) {
                        case SINGLE:
                            return m_port.get() + "";
                        case RANGE:
                            return m_portRangeFrom.get() + " - " + m_portRangeTo.get();
                        default:
                            return "";
                    }
                }
            },
                this.m_port,
                this.m_portRangeFrom,
                this.m_portRangeTo,
                this.m_type);

        // A ChangeListener fires only when the computed text differs from the previous one, so the
        // label follows later edits of the type or numbers.
        this.m_labelBinding.addListener(new ChangeListener<String>() {

            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                TcpPort.this.setLabel(newValue.toString());
            }
        });
    }

    public final ObjectProperty<TCPPortType> typeProperty() {
        return this.m_type;
    }

    public IntegerProperty portProperty() {
        return this.m_port;
    }

    public IntegerProperty fromProperty() {
        return this.m_portRangeFrom;
    }

    public IntegerProperty toProperty() {
        return this.m_portRangeTo;
    }

    public void cleanup() {

        // Clears the values the chosen type ignores, e.g. a RANGE 2000 - 2010 that also holds port
        // 2112 keeps the range and sets port to 0.
        switch (this.typeProperty().get()) {
            case SINGLE:
                this.m_portRangeTo.set(0);
                this.m_portRangeFrom.set(0);
                break;
            case RANGE:
                this.m_port.set(0);
                break;
        }
    }

    @Override
    public TcpPort clone() {
        // Starts from the no-argument constructor so the copy gets its own binding and listener.
        // The values are then set through its properties, which updates its label the same way an
        // edit would.
        TcpPort l_port = new TcpPort();

        l_port.setSelected(this.isSelected());

        l_port.m_type.set(this.m_type.get());

        l_port.m_port.set(this.m_port.get());
        l_port.m_portRangeFrom.set(this.m_portRangeFrom.get());
        l_port.m_portRangeTo.set(this.m_portRangeTo.get());

        return l_port;
    }
}
