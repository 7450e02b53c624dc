/*
 * Device implementation that reports itself as ColaAB and not Cola2, returning itself for the
 * ColaAB view and null for the Cola2 view. Exclusive access is gained and released through a
 * StandardLoginProvider created in each constructor, and listeners are notified only when the
 * state actually changes. Passwords are changed by invoking the device method SetPassword with the
 * user level and a numeric hash of the new password.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DADeviceMode;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.apiimpl.interfaces.IDAItemFactory;
import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.communication.ODSeriesConnection;
import de.galrivio.sopas.scl.internal.communication.StandardLoginProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceImpl extends AbstractDeviceImpl {

	private static final String SET_PASSWORD_RETURN_NAME = "bSuccess";
	private static final String SET_PASSWORD_NEW_PASSWORD_CHILD_NAME = "udiNewPassword";
	private static final String SET_PASSWORD_USERLEVEL_CHILD_NAME = "siUserLevel";
	private static final String SET_PASSWORD_METHOD_NAME = "SetPassword";
	private static final Logger LOG = Logger.getLogger(DeviceImpl.class.getName());

	public DeviceImpl(IDeviceContext context) {
		super(context);
		m_loginProvider = new StandardLoginProvider(this);
	}

	public DeviceImpl(IDeviceContext context, IDAItemFactory itemFactory) {
		super(context, itemFactory);
		m_loginProvider = new StandardLoginProvider(this);
	}

	@Override
	public boolean isColaABDevice() {
		return true;
	}

	@Override
	public boolean isCola2Device() {
		return false;
	}

	@Override
	public DeviceImpl toColaABDevice() {
		return this;
	}

	@Override
	public Cola2DeviceImpl toCola2Device() {
		return null;
	}

	@Override
	public void setDeviceMode(DADeviceMode mode) throws DAException {
	}

	@Override
	public void obtainExclusiveAccess() throws DAException {
        // The RUN user level may never take exclusive access. A repeated call while access is
        // already held returns without contacting the device.
        if (DAUserLevel.RUN.equals(m_currentUserLevel)) {
            throw new DAAccessException();
        }
        
		if (m_hasExclusiveAccess) {
			return;
		}

		boolean l_result = false;
		
		// An ODSeriesConnection at OPERATOR level is granted access locally without a login. Every
		// other case asks the login provider to switch to the current user level with the stored
		// password, and a false answer raises DAAccessException.
		if(!(m_connection instanceof ODSeriesConnection && m_currentUserLevel == DAUserLevel.OPERATOR)) {
			l_result = m_loginProvider.setAccessMode(m_currentUserLevel, m_password);
        } else {
			l_result = true;
		}
		
		if (!l_result) {
			throw new DAAccessException();
		}
		m_hasExclusiveAccess = true;
		fireExclusiveAccessChanged(m_hasExclusiveAccess);
	}

	@Override
	public void releaseExclusiveAccess() throws DAException {
		if (DAUserLevel.RUN.equals(m_currentUserLevel)) {
			throw new DAAccessException();
		}
		if (!m_hasExclusiveAccess) {
			return;
		}

		// Access is given up by returning to run mode through the login provider. On failure the
		// flag stays set and no event is fired.
		boolean l_result = m_loginProvider.run();
		if (!l_result) {
			throw new DAAccessException();
		}
		m_hasExclusiveAccess = false;
		fireExclusiveAccessChanged(m_hasExclusiveAccess);
	}

	@Override
	public boolean changePassword(final DAUserLevel userLevel,
			final String oldPassword, final String newPassword)
			throws DAException {
		
		// The checks run in this order: a non-empty new password, the device online, the user
		// level defined in the device description, the SetPassword method present, and the
		// requested level equal to the one currently logged in.
		if (null == newPassword || newPassword.length() == 0) {
			throw new DAException("Invalid new Password: " + newPassword
					+ " for userlevel: " + userLevel);
		}

		if (!isOnline()) {
			throw new DAException(
					"Device must be online to change password");
		}

		IUserLevel l_userLevel = getContext().getDescription().getUserLevelDefinition().getUserLevel(userLevel.intValue());
		if (l_userLevel == null) {
			throw new DAException("Userlevel: " + userLevel + " is not supported by this device");
		}

		IDAMethod l_setPWMethod = getMethod(SET_PASSWORD_METHOD_NAME);
		if (l_setPWMethod == null) {
			throw new DAException("Changing the password is not supported by this device");
		}

		if (userLevel.compareTo(m_currentUserLevel) != 0) {
			throw new DAException("Currently not logged in as :" + userLevel + ".");
		}

		IDANode l_createArgs = l_setPWMethod.createArgs();
		long l_hashValue = calculatePasswordHash(newPassword);

		// The user level goes into the arguments as a byte, and the new password goes in only as
		// its hash. The boolean bSuccess child of the reply is the result.
		l_createArgs.getChild(SET_PASSWORD_USERLEVEL_CHILD_NAME).setNumber((byte) userLevel.intValue());
		l_createArgs.getChild(SET_PASSWORD_NEW_PASSWORD_CHILD_NAME).setNumber(l_hashValue);

		IDANode l_result = l_setPWMethod.invoke(l_createArgs);

		return l_result.getChild(SET_PASSWORD_RETURN_NAME).getBoolean();
	}

	private long calculatePasswordHash(String password) throws DAException {
		long l_hashValue = 0;
		// Null or empty passwords hash to 0, but changePassword rejects those earlier, so on that
		// path the value always comes from Util.calcMD5. An IllegalStateException from that call
		// is logged and rethrown as DAException.
		if (password != null && password.length() > 0) {
			try {
				l_hashValue = Util.calcMD5(password);
			} catch (IllegalStateException e) {
				LOG.log(Level.SEVERE, "Error calculating password hash:", e);
				throw new DAException(e.getMessage(), e);
			}
		}

		return l_hashValue;
	}

}
