package de.galrivio.sopas.framework.frontend.channel;

import java.util.Map;

/**
 * Passes a password to the wrapped {@link AccessModeEntity}. Reading is not
 * supported.
 */
public final class PasswordEntity extends ChannelEntityBase {

    /**
     * Holds the reference to the wrapped {@link AccessModeEntity} which stores
     * all values retrieved with this channel.<br>
     */
    private final AccessModeEntity m_accessModeEntity;

    /**
     * The key of this entity.<br>
     */
    static final String KEY = "userlevel/password";


    /**
     * Creates a new password channel entity.<br>
     * 
     * @param accessModeEntity
     *        the {@link AccessModeEntity} which receives the password.
     * @param factoryUtilities
     *        a map holding references to all objects used by the
     *        {@link IChannelFactory} when creating entities.
     */
    PasswordEntity(final AccessModeEntity accessModeEntity, final Map<?, ?> factoryUtilities) {
        super(KEY, factoryUtilities);
        m_accessModeEntity = accessModeEntity;
    }


    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setValue(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void setValue(final String value, final String append) throws ChannelException {
        // The append argument is ignored. The password is only handed to the access mode entity,
        // which decides how it is used.
        m_accessModeEntity.setPassword(value);
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#getValue()
     */
    @Override
    public String getValue() throws ChannelException {
        // Write-only: the password can never be read back through the channel.
        throw new OperationNotSupportedException();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.ChannelEntityBase#setEnabled(
     * boolean)
     */
    @Override
    public void setEnabled(final boolean bEnable) {
    // Do nothing, as we do not register for notifications of any kind ...
    }

}
