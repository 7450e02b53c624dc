package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Map;

/**
 * Allows to receive information about whether the given
 * {@link IDeviceObject} has exclusive access or not.<br>
 */
final class ExclusiveAccessEntity extends ChannelEntityBase {

    /** The key of this entity. */
    static final String KEY = "userlevel/exclusiveaccess";

    /** The {@link IDeviceObject} that provides access levels. */
    final IDeviceObject m_deviceObject;

    /**
     * Null while disabled; non-null exactly while it is registered at the device authenticator.
     */
    private AuthenticationListenerImpl m_authenticationListener;

    /**
     * Creates a new instance of {@link ExclusiveAccessEntity} with access to an
     * {@link IDeviceObject}.
     * 
     * @param deviceObject
     *        the {@link IDeviceObject} that provides exclusive access.
     * @param factoryUtilities
     *        a map holding references to all objects used by the
     *        {@link IChannelFactory} when creating entities.
     */
    ExclusiveAccessEntity(final IDeviceObject deviceObject,
                            final Map<?, ?> factoryUtilities) {
        super(KEY, factoryUtilities);
        m_deviceObject = deviceObject;
        m_authenticationListener = null;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.channel.IChannelEntity#getValue()
     */
    @Override
    public String getValue() throws ChannelException {
        // Returns "1" or "0" as produced by ResourcelessBooleanMapper.
        return getValue0();
    }

    /**
     * Shared by getValue and the listener. The authenticator is queried on every call; the state
     * is not cached.
     */
    private String getValue0() {
        return ResourcelessBooleanMapper.getInstance().toString(
            m_deviceObject.getAuthenticator().hasExclusiveAccess());
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.IChannelEntity#setEnabled(boolean
     * )
     */
    @Override
    public void setEnabled(final boolean enabled) {
        // Enabling twice or disabling twice does nothing, so at most one listener is registered at
        // the authenticator.
        if (enabled && m_authenticationListener == null) {
            m_authenticationListener = new AuthenticationListenerImpl();
            m_deviceObject.getAuthenticator().addAuthenticatorListener(m_authenticationListener);
        }
        else if (!enabled && m_authenticationListener != null) {
            m_deviceObject.getAuthenticator().removeAuthenticatorListener(m_authenticationListener);
            m_authenticationListener = null;
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.galrivio.sopas.framework.frontend.channel.IChannelEntity#setValue(java
     * .lang.String, java.lang.String)
     */
    @Override
    public void setValue(final String value, final String append) throws ChannelException {
        // The exclusive access state is read-only through the channel.
        throw new OperationNotSupportedException();
    }

    private final class AuthenticationListenerImpl implements IAuthenticatorListener {

        public void hasExclusiveAccessChanged(final boolean hasExclusiveAccess) {
            // The passed flag is ignored; the state is read again from the authenticator and sent
            // as "1" or "0".
            getListenerSupport().valueChanged(getValue0());
        }

        public void userLevelChanged(final UserLevel oldLevel, final UserLevel newLevel) {
            // Irrelevant for this entity representation on the channel.
        }

    }
}
