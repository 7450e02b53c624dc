package de.galrivio.sopas.framework.frontend.channel;

import java.util.Map;

/**
 * Wraps a given String into this channel entity, allowing to register
 * channel into a channel substructure.<br>
 * This entity wraps a String constant.<br>
 */
final class StaticContentEntity extends ChannelEntityBase {

    /** The string value to return when get is invoked on this entity. */
    private final String m_value;

    /**
     * Creates a new <code>StaticContentEntity</code> instance.<br>
     * 
     * @param fullKey
     *        entity key used to identify this entity.
     * @param value
     *        the String value to return when get is invoked on this entity.
     * @param factoryUtilities
     *        a map holding references to all objects used by the
     *        {@link IChannelFactory} when creating entities.
     */
    StaticContentEntity(final String fullKey, final String value, final Map<?, ?> factoryUtilities) {
        super(fullKey, factoryUtilities);
        // The value is fixed for the entity's lifetime. It is not checked, so a null value makes
        // getValue return null.
        m_value = value;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setValue(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void setValue(final String value, final String append) throws ChannelException {
        // Constants are read-only through the channel, so every write fails.
        throw new OperationNotSupportedException();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#getValue()
     */
    @Override
    public String getValue() throws ChannelException {
        // The value never changes, so no listener is ever notified and enabling has nothing to
        // register.
        return m_value;
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setEnabled(
     * boolean)
     */
    @Override
    public void setEnabled(final boolean bEnable) {

        // This entity does not have a listener.
    }
}
