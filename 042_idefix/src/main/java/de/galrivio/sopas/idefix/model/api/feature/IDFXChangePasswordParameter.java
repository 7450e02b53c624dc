package de.galrivio.sopas.idefix.model.api.feature;

import de.galrivio.sopas.device.api.DAUserLevel;

/**
 * Parameter transfer object for the change password feature.
 */
public interface IDFXChangePasswordParameter extends IDFXFeatureParameter {
	/**
	 * Two levels are involved: the current one with its password, and the one being changed.
	 */
	DAUserLevel getCurrentUserlevel();
	String getCurrentUserlevelPassword();
	DAUserLevel getUserLevel();
	String getOldPassword();
	String getNewPassword();
}
