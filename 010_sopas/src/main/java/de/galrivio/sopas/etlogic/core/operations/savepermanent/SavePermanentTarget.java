package de.galrivio.sopas.etlogic.core.operations.savepermanent;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.Selectable;

/**
 * Selectable entry for one device in a list of save permanent targets.
 */
public class SavePermanentTarget
extends Selectable
{
    /** The referenced device which is select- and disable-able. */
    private final IETDevice m_device;
    /** The state for the given target */
    public enum State
    {
        /** Target available for save permanent. */
        AVAILABLE,
        /** Target not available for save permanent. */
        NOT_AVAILABLE,
        /** User level of target too low to allow save permanent. */
        USERLEVEL_TOO_LOW
    }

    /**
     * Create a new save permanent target for the given ET device with the given state.
     *
     * @param p_device
     *            The device being targeted by save permanent.
     * @param p_state
     *            State of the target.
     */
    public SavePermanentTarget(IETDevice p_device, State p_state)
    {
        m_device = p_device;
        // Pre-selected only when the device is selected and available and the state is AVAILABLE.
        // Disabled whenever either of the last two conditions fails. An available, unselected
        // device with state AVAILABLE stays enabled but unselected.
        setSelected(m_device.isSelected () && m_device.isAvailable() && p_state == State.AVAILABLE);
        setDisabled(!m_device.isAvailable() || p_state != State.AVAILABLE);
        String l_label = m_device.getLabel();
        // A null or empty serial number leaves the label unchanged. Otherwise the serial number is
        // appended: label "Scanner" and serial "1234" give "Scanner, 1234".
        if (m_device.getSerialNumber() != null && m_device.getSerialNumber().length() > 0)
        {
            l_label += ", " + m_device.getSerialNumber();
        }
        setLabel(l_label);
    }

    /**
     * @return The device being targeted by save permanent.
     */
    public final IETDevice getDevice()
    {
        return m_device;
    }

}
