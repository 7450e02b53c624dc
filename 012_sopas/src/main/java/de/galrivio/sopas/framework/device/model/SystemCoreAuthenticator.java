package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;

/**
 * Core device implementation to handle access to the device.
 * <p>
 * This implementation is used to generate a SystemCoreDevice.
 */
public class SystemCoreAuthenticator extends CoreAuthenticator {

  /**
   * Constructor. Takes the associated user levels from the connected device.
   *
   * @param userLevelDefinition The user level definition from the connected device.
   */
  public SystemCoreAuthenticator(IUserLevelDefinition userLevelDefinition) {
    super(userLevelDefinition);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void login(DAUserLevel newUserLevel, String userLevelPassword) throws DAException {
    String password;
    // When switching to a level the current one includes and no password is given, the password
    // stored for that level is reused. If none is stored, the empty string is used.
    if (includes(getCurrentUserLevel(), newUserLevel) && (userLevelPassword == null || userLevelPassword.equals(""))) {
      password = m_passwordStorage.get(newUserLevel);
      if (password == null) {
        password = "";
      }
    } else {
      password = userLevelPassword;
    }

    // Online, the password is only stored and the device checks it. Offline, any level above the
    // highest offline level needs a previously stored password that matches.
    if (getCoreDevice().isOnline()) {
      // Only store the password in tool, if on-line the check is handled by driver.
      m_passwordStorage.put(newUserLevel, password);
    } else {
      // Off-line check password first.
      if (!includes(getHighestOfflineLevel(), newUserLevel)) {
        // This check may access the password storage.
        String storedPassword = m_passwordStorage.get(newUserLevel);
        // A null stored password means this level was never entered before, so an offline login
        // above the offline limit fails.
        if (storedPassword == null || !storedPassword.equals(password)) {
          throw new DAAccessException("Offline authentication failed, no password available.");
        }
      } else {
        m_passwordStorage.put(newUserLevel, password);
      }
    }
    // Reached only when no exception was thrown, so a failed login leaves the current level and
    // the variables unchanged.
    m_currentUserLevel = newUserLevel;
    updateVariables();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void logout() throws DAException {
    // Log in as operator on the connected device
    if (getCoreDevice().isOnline()) {
      // Online, the device itself is logged in as OPERATOR with an empty password. The tool level
      // becomes OPERATOR either way.
      getCoreDevice().login(DAUserLevel.OPERATOR, "");
    }
    m_currentUserLevel = DAUserLevel.OPERATOR;
  }

  /**
   * Returns the highest user level normally accessible in offline modus.
   * The LowestSafeLevel shall be used to reduce the user level of all slaves to a common user level,
   * under which the functionality of all slaves is protected.
   * This method shall ensure, that the system offline user level can be used to make all slaves safe
   * and that the user level can be used for a high security level.
   *
   * @return The highest user level normally accessible in offline mode.
   */
  @Override
  public DAUserLevel getHighestOfflineLevel() {
    // The result is cached after the first full computation. When the system level is still
    // unknown, OPERATOR is returned without caching, so the next call tries again.
    if (m_highestOfflineLevel == null) {
      IUserLevel systemHighestOfflineLevel = getUserLevelDefinition().getHighestOfflineLevel();
      if (systemHighestOfflineLevel == null) {
        return DAUserLevel.OPERATOR; // For the case of not yet discovered slaves
      }
      // Use: Maximum Offline-level over entire System / Network.
      m_highestOfflineLevel = DAUserLevel.fromInteger(systemHighestOfflineLevel.getValue());
      // Now the offline-levels of all slaves are checked, and the lowest level is stored so far
      for (ICoreDevice slotDevice : getCoreDevice().toSystemCoreDevice().getAllSlotDevices()) {
        // Each slot answers through its own authenticator. This requires the core device to be a
        // system device with a non-null system view.
        DAUserLevel slotUserLevel = slotDevice.getAuthenticator().getHighestOfflineLevel();
        if (slotUserLevel.compareTo(m_highestOfflineLevel) < 0) {
          m_highestOfflineLevel = slotUserLevel;
        }
      }
    }
    return m_highestOfflineLevel;
  }

  /**
   * The cache is never reset here, so slots added after the first computation do not change the
   * result.
   */
  private DAUserLevel m_highestOfflineLevel = null;

}
