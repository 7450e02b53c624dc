package de.galrivio.sopas.framework.frontend.channel;

/**
 * An interface allowing to register listeners for events occurring on an
 * {@link IChannelEntity}.<br>
 */
public interface IChannelListener {

    /**
     * An event indicating a value change in the given channel entity
     * @param channel          the source of the event
     * @param channelEntityKey the key of the changed entity
     * @param newValue         the new value
     */
    public void valueChanged(Object channel, String channelEntityKey, String newValue);
}
