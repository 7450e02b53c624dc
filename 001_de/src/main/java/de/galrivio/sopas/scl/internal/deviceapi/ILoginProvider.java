/*
 * Login operations of a device: setting an access mode by password, returning to run, optional
 * password checks guarded by hasCheckPassword, challenge-response login through getChallenge then
 * setUserLevel, and changing passwords given as text or short arrays.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;

public interface ILoginProvider {

  boolean setAccessMode(DAUserLevel userLevel, String password) throws DAException;

  boolean run() throws DAException;

  boolean hasCheckPassword();

  boolean checkPassword(DAUserLevel userLevel, String password) throws DAException;

  IChallengeResult getChallenge(DAUserLevel userLevel, ChallengeResponseVersion version) throws DAException;

  boolean setUserLevel(DAUserLevel userLevel, short[] challengeResponse) throws DAException;

  boolean changePassword(DAUserLevel userLevel, short[] newPassword) throws DAException;

  boolean changePassword(DAUserLevel userLevel, String newPassword) throws DAException;

}
