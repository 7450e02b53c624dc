package de.galrivio.sopas.framework.frontend.channel;

/**
 * An interface allowing to register listeners for events occurring on an
 * {@link IChannelEntity} based on an {@link IDeviceParameter}.<br>
 */
public interface IObjectChannelListener {

    /**
     * An event indicating a value change of the given channel entity reading
     * {@code Object} values from the {@link IDeviceParameter}.<br>
     * 
     * @param newValue
     *        the value the affected parameter has been modified to.
     */
    public void valueChanged(final Object newValue);
}
