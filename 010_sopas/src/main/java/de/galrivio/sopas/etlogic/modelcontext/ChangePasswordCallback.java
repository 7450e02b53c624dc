/*
 * Performs a user-level password change for a device on the device's executor and reports the
 * outcome as a DFXReturnCode. Devices with secure user level V2 change the password directly,
 * authenticated by the old password or the caller's current level password. V1 devices change it
 * with the old password, after first logging in at the target level on Cola1 variants whose
 * current level differs. Without an old password, V1 devices change it through the authenticator.
 * Every failure becomes UNKNOWN_ERROR with its exception attached.
 */
package de.galrivio.sopas.etlogic.modelcontext;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.idefix.model.api.DFXReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.DFXChangePasswordReturnCode;
import de.galrivio.sopas.idefix.model.api.feature.IDFXChangePasswordParameter;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javafx.util.Callback;

class ChangePasswordCallback implements Callback<IDFXChangePasswordParameter, DFXReturnCode<DFXChangePasswordReturnCode>> {

	private final IETDevice m_device;

	ChangePasswordCallback(IETDevice device) {
		super();
		// A null device is rejected here, so the methods below never check it.
		m_device = Objects.requireNonNull(device, "device is null.");
	}

	@Override
	public DFXReturnCode<DFXChangePasswordReturnCode> call(IDFXChangePasswordParameter p) {
		try {
			// The whole change runs on the device executor and is waited for, so the logout, login
			// and change calls for one request execute in sequence.
			return p.invokeAndWaitOnDeviceExecutor(() -> {
				try {
					if (m_device.isSecureUserlevelV2Supported()) {
						// V2
						final String accessdPassword = !isOldPasswordAvailable(p.getOldPassword()) ? p.getCurrentUserlevelPassword() : p.getOldPassword();
						final boolean changed = m_device.getCoreDevice().changePassword(p.getUserLevel(), accessdPassword, p.getNewPassword());
						if (!changed) {
							// A false result from the device is turned into a DAException so that
							// it is reported as UNKNOWN_ERROR like other device errors.
							throw new DAException("changePassword call for SecureUserLevel2 not successful");
						}
					} else {
						if (isOldPasswordAvailable(p.getOldPassword())) {
							// V1 special case Cola1
							if (hasCola1Settings() && p.getCurrentUserlevel().compareTo(p.getUserLevel()) != 0) {
								m_device.getCoreDevice().logout();
								LoginResult r = m_device.getOperationFactory().createLoginOperation(p.getUserLevel(), p.getOldPassword()).call().get(0);
								if (!r.isSuccessful()) {
									throw new DAException("Could not login targetUL, required for Cola1", r.getException());
								}
							}

							final boolean changed = m_device.getCoreDevice().changePassword(p.getUserLevel(), p.getOldPassword(), p.getNewPassword());
							if (!changed) {
								throw new DAException("changePassword call not successful");
							}
						} else {
							// V1 standard
							m_device.getCoreDevice().getAuthenticator().changeLevelPassword(p.getUserLevel(), p.getNewPassword());
						}
					}
				} catch (DAException ex) {
					return new DFXReturnCode<>(DFXChangePasswordReturnCode.UNKNOWN_ERROR, ex);
				}
				return new DFXReturnCode<>(DFXChangePasswordReturnCode.SUCCESS);
			});
		} catch (InterruptedException | ExecutionException e) {
			// An interrupted wait or an exception raised while running on the executor is also
			// reported as UNKNOWN_ERROR.
			return new DFXReturnCode<>(DFXChangePasswordReturnCode.UNKNOWN_ERROR, e);
		}
	}

	private boolean hasCola1Settings() {
		// Missing settings count as a device without Cola1 settings.
		if ((m_device.getSettings() != null) && m_device.getSettings().isColaVariant()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean isOldPasswordAvailable(String oldPassword) {
		// Null and empty old passwords are treated alike, as "no old password".
		if (oldPassword != null && !oldPassword.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

}
