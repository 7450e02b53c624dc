package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.scl.LoginProcedure;

import java.util.List;

/**
 * The communication to the device has a login logout method which can change the current userlevel
 * of the device and there for the behavior. This class manages the state of the current userlevel
 * and other authentication related information and operations.
 * 
 */
public interface ICoreAuthenticator
{
  /**
   * Login to the device with a new userLevel and password. The behavior is specified in
   * DeviceDriverAPI.
   * 
   * @param newCurrentUserLevel
   *          the new UserLevel to assign to the current communication
   * @param password
   *          the password for the {@link DAUserLevel} to be set
   * @throws DAException
   *           {@link DAAccessException} if no Password given or {@link DAInvalidPasswordException}
   *           if password wrong
   */
  void login(DAUserLevel newCurrentUserLevel, String password) throws DAException;

  /**
   * Logout from the device. The behavior is specified in DeviceDriverAPI.
   * 
   * @throws DAException
   *           {@link DAAccessException} if not logged in
   */
  void logout() throws DAException;

  /**
   * Get the exclusive lock on the Device.
   * 
   * @throws DAException
   *           {@link DAAccessException} if already locked
   */
  void obtainExclusiveAccess() throws DAException;

  /**
   * Check if this ICoreDevice has exclusive access.
   * 
   * @return true if it has exclusive access
   */
  boolean hasExclusiveAccess();

  /**
   * Release the exclusive lock on the Device.
   * 
   * @throws DAException
   *           {@link DAAccessException} if not this ICoreDevice or not locked at all
   */
  void releaseExclusiveAccess() throws DAException;

  /**
   * This method retrieves the {@link DAUserLevel} codes from the {@link ICoreDevice} and converts
   * them into this {@link DAUserLevel} list.
   * 
   * @return the userLevels complete supported by this device which can be changed in this class.
   */
  List<DAUserLevel> getSupportedUserLevels();

  /** Get the list of by the user deactivated {@link DAUserLevel}. */
  List<DAUserLevel> getDeactivatedUserLevels();
  
  /**
   * Get the userlevel administrator. In some devices there is no
   * userlevel administrator. In this case {@link DAUserLevel#SERVICE} is returned.
   * 
   * @return the userlevel administrator
   */
  DAUserLevel getUserlevelAdministrator();

  /** @return the highest recoverable userlevel */
  DAUserLevel getRecoverableUserlevel();
  
  /**
   * Query the device for it's currently activated userlevels.
   */
  void updateUserlevels();
  
  /**
   * Update locale userlevel information.
   */
  void updateUserlevelsLocally(DAUserLevel userLevel, boolean enable);

  /**
   * Get the highest {@link DAUserLevel} that the devices provides credentials for when using this
   * communicator while the device is offline.
   * 
   * @return the highest {@link DAUserLevel} that the devices provides credentials for when using
   *         this communicator while the device is offline
   */
  DAUserLevel getHighestOfflineLevel();

  /**
   * Sets the highest {@link DAUserLevel} that the devices provides credentials for when using this
   * communicator while the device is offline.
   * 
   * @param userLevel
   *          the {@link DAUserLevel} to set
   */
  void setHighestOfflineLevel(DAUserLevel userLevel);

  /**
   * Get the {@link DAUserLevel} representing the current userlevel of this associated {@link ICoreDevice}.
   * 
   * @return the {@link DAUserLevel} of this {@link ICoreDevice}
   */
  DAUserLevel getCurrentUserLevel();
  
  /**
   * 
   * @return the DAUserLevel needed for performing downloads or <code>null</code> if there is not yet
   *         one defined
   */
  DAUserLevel getMinDownloadUserLevel();
  
  /**
   * 
   * @return the password for the DAUserLevel needed for performing downloads or <code>null</code> if there is
   *         not yet one defined
   */
  String getMinDownloadPassword();

  /**
   * Check if the password for a DAUserLevel is stored in the project file
   * 
   * @param level
   *          the {@link DAUserLevel} the password belongs to
   * 
   * @return true if the password for this DAUserLevel is stored in the project file.
   */
  boolean isLevelStoredInProject(DAUserLevel level);
  
  /**
   * Obtains a password for the specified userlevel.
   * 
   * @param level
   *          to get the password for
   * @return the password or null if they cannot be retrieved
   */
  String lookupPassword(DAUserLevel level);

  /**
   * Stores a password for the given userlevel.
   * 
   * @param level
   *          the level to store the password for
   * @param password
   *          the password itself
   */
  void storePassword(DAUserLevel level, String password);
  
  /**
   * Technically this method only checks the older and newer userlevel. If the older level is lower
   * than newer level the newer will be used to assure that communication is possible.
   *
   * @throws DAAccessException
   *          in case of logouts of authentication
   */
  void reAuthenticate() throws DAAccessException;
  
  /**
   * The device may have a default password.
   * Technically this method checks if the device of this communication handler is capable of
   * changing the password, has a default password and one of the userlevels has equal rights to
   * change the password.
   * 
   * @return true of password change is supported otherwise false
   */
  boolean isPasswordChangeSupported();

  /**
   * Returns the userlevel passwords that are changeable with a given {@link DAUserLevel}.
   * 
   * @param level
   *          the {@link DAUserLevel} used to get the userlevels with changeable passwords.
   * @return the {@link DAUserLevel}'s with changeable passwords
   */
  List<DAUserLevel> getChangeablePasswordLevels(DAUserLevel level);

  /**
   * Calls the device to validate the password.
   * 
   * @param level
   *          the userlevel the password belongs to
   * @param password
   *          the password itself
   * @throws DAAccessException
   *           in case of an invalid password
   */
  void validatePassword(DAUserLevel level, String password) throws DAAccessException;

  /**
   * Validates the password with the password stored locally (should be the one from project file).
   * 
   * @param level
   *          the userlevel the password belongs to
   * @param password
   *          the password itself
   * @return true if the password is valid, false in any other case
   */
  boolean validatePasswordLocally(DAUserLevel level, String password);

  /**
   * Change the password of the given userlevel.
   * 
   * @param level
   *          the userlevel the password belongs to
   * @param oldPassword
   *          old password (should only be provided if that is needed)
   * @param newPassword
   *          the new password
   * @return true if no reauthentication needs to be made, false in any other case
   * @throws DAException
   *           if the password change was not successful (even if it was a valid change)
   */
  boolean changePassword(
      DAUserLevel level,
      String oldPassword,
      String newPassword) throws DAException;
  
  /**
   * Change the password locally for the given userLevel. This is used for example to load a sdd file 
   * and synchronize the device with an other.
   * 
   * @param userLevel
   *          the userlevel to change the password for
   * @param password
   *          the new password for the given userlevel
   * @throws DAException
   *           if the password could not be changed
   */
  void changeLevelPassword(DAUserLevel userLevel, String password) throws DAException;

  /** @return true as long as there is at least one password stored */
  boolean hasPasswords();

  /** @return true if the user level is available */
  boolean isUserLevelSupported(DAUserLevel userLevel);
  
  /** 
   * Update the password LoginProcedure this ICoreAuthenticator should use to login
   * 
   * @param procedure
   *          the login procedure to use
   */
  void updateLoginProcedure(LoginProcedure procedure);
}
