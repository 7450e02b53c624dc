package de.galrivio.sopas.framework.frontend.channel;

import java.util.Set;

/**
 * A channel provides access to a set of {@link IChannelEntity}s grouped on the
 * channel.<br>
 * Entities may be grouped in several ways; so, on one hand there is the default
 * group which holds entities giving access to a single parameter of one
 * {@link IDeviceObject} and on the other hand there are user defined groups.
 * E.g. all the coordinates values of a single axes may be grouped together
 * inside another group.<br>
 */
public interface IChannel {

    /**
     * Returns the channel specific key which identifies the
     * {@link IDeviceObject} this channel accesses.<br>
     * 
     * @return the key identifying the {@link IDeviceObject} accessed by this
     *         channel.
     */
    String getDeviceKey();

    /**
     * Returns the {@link IChannelEntity} which is defined by
     * <code>entityKey</code>.<br>
     * 
     * @param entityKey
     *        the entity key specifying the requested entity.
     * 
     * @return the {@link IChannelEntity} if found, <code>null</code> if no
     *         entity with such a key exists.<br>
     */
    IChannelEntity getEntity(String entityKey) throws ChannelException;

    /**
     * Returns the keys of the entities contained in this channel.
     * 
     * @return the keys of all {@link IChannelEntity}s in this channel.
     */
    Set<?> keySet() throws ChannelException;

    /**
     * Enables all entities in the channel at once.<br>
     * 
     * @param bEnable
     *        <code>true</code> of all entities shall be enabled,
     *        <code>false</code> otherwise.
     * 
     * @see IChannelEntity#setEnabled(boolean)
     */
    void setEnabled(boolean bEnable);

    /**
     * Return a sub-channel of this channel.
     * 
     * @param key
     *        identifies the sub-channel
     * @return the sub-channel, if {@code key} denotes a valid sub-channel,
     *         otherwise {@code null}
     */
    IChannel getSubChannel(String key);

}
