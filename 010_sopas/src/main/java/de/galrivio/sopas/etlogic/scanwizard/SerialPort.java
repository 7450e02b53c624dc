package de.galrivio.sopas.etlogic.scanwizard;

import de.galrivio.sopas.one.toolkit.fx.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper for a serial port identifier, e.g. "com3" or "ttyUSB1".
 *
 */
public final class SerialPort extends Selectable implements Cloneable {

    /**
     * Constructor.
     */
    public SerialPort() {
        // Creates an unselected port with no name.
        this(null, false);
    }

    /**
     * Constructor.
     *
     * @param label
     *            Port name, e.g. "com3"
     */
    public SerialPort(final String label) {
        this(label, false);
    }

    /**
     * Constructor.
     *
     * @param label
     *            Port name, e.g. "com3"
     * @param selected
     *            True, if serial port is selected.
     */
    public SerialPort(final String label, final boolean selected) {
        setLabel(label);
        selectedProperty().set(selected);
    }


    /**
     * @return the port, e.g. "com3"
     */
    public String getPort() {
        return labelProperty().get();
    }

    /**
     * Equality is by label only and ignores the selected state. Comparison is case sensitive, so
     * "com3" and "COM3" differ.
     */
    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof SerialPort)) {
            return false;
        }

        return labelProperty().get().equals(((SerialPort) obj).labelProperty().get());
    }

    @Override
    public int hashCode() {
        // Uses the same label as equals, keeping hash-based collections consistent.
        return labelProperty().get().hashCode();
    }

    @Override
    public SerialPort clone() {
        // Returns a new instance with the same label and selected state, so selecting the clone
        // leaves this port unchanged.
        return new SerialPort(getLabel(), isSelected());
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SerialPort(")
                .append(labelProperty().get()).append(", ")
                .append(isSelected()).append(")").toString();
    }


    /**
     * Convert a list of {@link SerialPort}s to list of port names.
     *
     * @param serialPorts
     *            List of {@link SerialPort}s
     * @param onlySelected
     *            True, if only active serial ports shall be inserted.
     * @return List of serial port names, e.g. "com3"
     */
    public static List<String> toPortList(final List<SerialPort> serialPorts, final boolean onlySelected) {

        // Keeps input order. With onlySelected false, every port name is returned.
        List<String> l_portNames = new ArrayList<>();

        for (SerialPort l_port : serialPorts) {
            if (onlySelected && !l_port.isSelected()) {
                continue;
            }

            l_portNames.add(l_port.getPort());
        }

        return l_portNames;
    }

    /**
     * Convert a list of port names to wrapper classes.
     *
     * @param serialPorts
     *            List of serial port names, e.g. "com3"
     * @return List of {@link SerialPort}s with port name set.
     */
    public static List<SerialPort> fromPortList(final List<String> serialPorts) {
        // Creates new unselected objects on every call, so separate calls never share instances.
        List<SerialPort> l_portNames = new ArrayList<>();

        for (String l_port : serialPorts) {
            l_portNames.add(new SerialPort(l_port));
        }

        return l_portNames;
    }

}
