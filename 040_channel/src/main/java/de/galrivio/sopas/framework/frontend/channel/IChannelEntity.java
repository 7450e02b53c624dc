package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.NapiException;

/**
 * A channel entity, giving access to a single datum via a {@code String}
 * representation.<br>
 * The channel entity may be associated either to a single parameter or some
 * other value (e.g. multiple parameters and constants).<br>
 */
public interface IChannelEntity {

    /**
     * Sets the value of the parameter associated with the entity.<br>
     * 
     * @param value
     *        the new value to set
     * @param append
     *        in case this is a parameter or method entity and contains a list
     *        or table value this string is allowed to tell whether to add one
     *        or multiple values, remove values or clear the existing values.
     * 
     * @throws ChannelException
     *         if an error occurred setting the value.
     */
    public void setValue(final String value, final String append) throws ChannelException;

    /**
     * Reads the value of the parameter associated with the entity.<br>
     * 
     * @return the value of the parameter associated with the entity.
     * 
     * @throws ChannelException
     *         if an error occurred reading the value.
     */
    public String getValue() throws ChannelException;

    /**
     * Reads the value of the parameter associated with the entity.<br>
     * 
     * @return the value of the parameter associated with the entity.
     * 
     * @throws ChannelException
     *         if an error occurred reading the value.
     */
    public Object getObjectValue() throws ChannelException;

    /**
     * Sets the value of the parameter associated with the entity.<br>
     * 
     * @param value
     *        the new value to set as an Object
     * 
     * @throws ChannelException
     *         if an error occurred setting the value.
     * 
     * @see IDeviceParameter#setValue(java.lang.String, java.lang.Object)
     */
    public void setObjectValue(Object value) throws ChannelException, NapiException;

    /**
     * If enabled, entity may register itself to receive events on value changes
     * and eventually inform listeners of the channel.<br>
     * 
     * @param isEnabled
     *        <code>true</code> if entity will register for events.
     *        <code>false</code> if entity shall not register for events.
     */
    public void setEnabled(boolean isEnabled);

    /**
     * Adds a new {@link IChannelListener} to the channel.<br>
     * 
     * @param newListener
     *        the {@link IChannelListener} to add.
     */
    public void addChannelListener(IChannelListener newListener);

    /**
     * Removes an {@link IChannelListener} from the channel.<br>
     * 
     * @param remListener
     *        the {@link IChannelListener} to remove.
     */
    public void removeChannelListener(IChannelListener remListener);

    /**
     * Adds a new {@link IObjectChannelListener} to the channel.<br>
     * 
     * @param newListener
     *        the {@link IObjectChannelListener} to add.
     */
    public void addObjectChannelListener(IObjectChannelListener newListener);

    /**
     * Removes an {@link IObjectChannelListener} from the channel.<br>
     * 
     * @param remListener
     *        the {@link IObjectChannelListener} to remove.
     */
    public void removeObjectChannelListener(IObjectChannelListener remListener);

    /**
     * Gets the key for this channel entity according to {@link IChannel}.<br>
     * 
     * @return the key of the entity specific to the channel.
     */
    public String getKey();

    /**
     * Returns a usage counter.<br>
     * 
     * @return the usage counter for this entity
     */
    public int getReferenceCount();

    /**
     * Increases the usage counter.
     * 
     * @see #getReferenceCount()
     */
    public void increaseReferenceCount();

    /**
     * Decreases the usage counter.
     * 
     * @see #getReferenceCount()
     */
    public void decreaseReferenceCount();
}
