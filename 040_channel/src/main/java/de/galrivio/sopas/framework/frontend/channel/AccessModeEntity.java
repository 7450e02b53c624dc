/*
 * Switches the device's user access level through its authenticator and reports the current level
 * as a decimal string. A written value is parsed as an int, turned into a UserLevel, and then
 * either logs the user out (RUN) or logs in with the password last handed over through
 * setPassword. Listeners hear of the change only after the authenticator call succeeds.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Channel Entity that implements reading and manipulation of the current device's user access level.
 *
 */
public final class AccessModeEntity extends ChannelEntityBase {

	private static final Logger LOG = Logger.getLogger(AccessModeEntity.class.getName());

	private static final String KEY = "userlevel/accessmode";

	private final IDeviceObject m_device;

	/**
	 * Starts as null and is only set through setPassword, so a login before any password was
	 * stored passes null to the authenticator.
	 */
	private String m_password;

	/**
	 * @param device The device represented by this entity
	 * @param factoryUtilities The dependencies of the device
	 */
	AccessModeEntity(final IDeviceObject device, final Map<?, ?> factoryUtilities) {
		super(KEY, factoryUtilities);
		m_device = device;
	}

	@Override
	public void setEnabled(boolean enabled) {
	    // nothing to do for this entity
	}

	@Override
    public void setValue(String value, @SuppressWarnings("unused") String source) throws ChannelException {
		UserLevel l_newUserLevel = null;
        // A non-numeric value such as "abc" ends here as a ChannelAuthenticationException, not as
        // a DeviceAccessException.
        try {
		 l_newUserLevel = UserLevel.fromInt(Integer.parseInt(value));
		} catch (NumberFormatException e) {
			LOG.log(Level.WARNING, "{0}", e);
			throw new ChannelAuthenticationException(e);
		}
		try {
			// A null from UserLevel.fromInt is rejected before the authenticator is touched.
			if (l_newUserLevel == null) {
				throw new DeviceAccessException("Invalid value for " + getKey() + ": " + value);
			}
			// RUN needs no password and is reached by logging out rather than by logging in.
			if (l_newUserLevel == UserLevel.RUN) {
				m_device.getAuthenticator().logout();
			} else {
				m_device.getAuthenticator().login(l_newUserLevel, m_password);
			}
			// Skipped when login or logout throws, so listeners never see a level that was not
			// applied.
			getListenerSupport().valueChanged(this);
		} catch (AuthenticationException e) {
			LOG.log(Level.WARNING, "{0}", e);
			throw new ChannelAuthenticationException(e);
		} catch (NapiException e) {
			LOG.log(Level.SEVERE, "{0}", e);
			throw new DeviceAccessException(e);
		}
	}

	@Override
    public String getValue() throws ChannelException {
		// The same int encoding that setValue parses, so a value read here can be written back
		// unchanged.
		return Integer.toString(m_device.getAuthenticator().getCurrentUserLevel().intValue());
	}

	void setPassword(String password) {
		m_password = password;
	}
}
