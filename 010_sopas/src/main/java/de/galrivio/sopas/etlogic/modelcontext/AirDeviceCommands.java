/*
 * Login and logout commands for a SOPASair device, serving as the command handler that
 * AirModelContext hands to its devicelet. Both commands run operations created by the device's
 * operation factory and compare against the current user level kept by the devicelet's
 * authenticator. Exceptions are logged and turned into a false result, so callers only ever
 * receive a boolean.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.et.rest.adapter.api.UserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements device commands that use the set module to communicate
 *
 */
public class AirDeviceCommands extends DeviceCommands {
	private static final Logger LOG = Logger.getLogger(AirDeviceCommands.class.getName());

	public AirDeviceCommands(ISopasAirDevice device) {
		super(device);
	}
	
	public AirDeviceCommands(ISopasAirDevice device, IGlobalTaskManager taskManager) {
		super(device, taskManager);
	}

	@Override
	public ISopasAirDevice getDevice() {
		return (ISopasAirDevice) super.getDevice();
	}
	
	/**
	 * Returns false without contacting the device when userlevel is null, when its string form
	 * does not convert to a DAUserLevel, or when that level is already active. A null password is
	 * sent as an empty string.
	 */
	public boolean login(UserLevel userlevel, String password) {
		if (userlevel != null) {
			DAUserLevel l_ul = new DAUserLevelConverter().fromString(userlevel.toString());
			if(l_ul != null) {
				// When the device is already at the requested level, no login is attempted and the
				// result is false, not true.
				if (!getDevice().getModelContext().getDevicelet().getAuthenticator().getCurrentUserLevel().equals(userlevel)) {
					try {
						List<LoginResult> l_loginResultList = getDevice().getOperationFactory().createLoginOperation(l_ul, Optional.ofNullable(password).orElse("")).call();
						if (l_loginResultList != null && !l_loginResultList.isEmpty()) {
						    // Only the first LoginResult decides the outcome. A null or empty
						    // result list counts as a failed login.
						    LoginResult l_singleLoginResult = l_loginResultList.get(0);
						    if (l_singleLoginResult.isSuccessful()) {
						    	return true;
						    }
						}
					}
					catch (Exception l_e) {
						// The message is logged at SEVERE, and the full stack trace only at FINE.
						LOG.log(Level.SEVERE, "Login via device command failed: " + l_e.getMessage());
						LOG.log(Level.FINE, "Login via device command failed!", l_e);
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean logout() {
		// Logout is skipped, with a false result, when the current level is RUN. Otherwise the
		// result is true as soon as the operation's call returns without throwing, whatever it
		// returned.
		if (!UserLevel.RUN.equals(getDevice().getModelContext().getDevicelet().getAuthenticator().getCurrentUserLevel())) {
			try {
				getDevice().getOperationFactory().createLogoutOperation().call();
				return true;
			}
			catch (Exception l_e) {
				LOG.log(Level.SEVERE, "Logout via device command failed: " + l_e.getMessage());
				LOG.log(Level.FINE, "Logout via device command failed!", l_e);
			}
		}
		
		return false;
	}	
}
