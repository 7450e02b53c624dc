/*
 * Presents a set of device authenticators, keyed by instance name, as one authenticator. Queries
 * combine the members' answers: level lists are intersected, password change and holding exclusive
 * access need every member to agree, exclusive access is required if any member requires it, and
 * the current level counts only when all members agree. Commands such as login, logout, password
 * change, unlock/lock and exclusive access go to each member in map iteration order. Listeners
 * registered here hear about level and exclusive-access changes. Level lists and the
 * password-change flag are computed lazily and cached, and putAuthenticator resets them when the
 * set of members changes.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceAuthenticator;
import de.galrivio.sopas.framework.common.IMinDownloadCredentials;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.communicator.callbacks.ICredentialsCallback;
import de.galrivio.sopas.framework.core.device.devicedefinition.IAuthenticator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class acts as a proxy for several device authenticators.
 *
 */
public class AuthenticatorProxy implements IInternalDeviceAuthenticator,
    IMinDownloadCredentials, ICredentialsCallback {

  private static final Logger LOG = Logger.getLogger(AuthenticatorProxy.class.getName());

  /**
   * Cache of changeable password levels per requested level, filled by
   * internalGetChangeablePasswordLevels; putAuthenticator leaves this map as it is.
   */
  private HashMap<UserLevel, List<UserLevel>> m_changeLevelMap;

  /**
   * Cached result of isPasswordChangeSupported; null means not yet computed or reset by
   * putAuthenticator.
   */
  private Boolean m_passwordChangeSupported;

  /**
   * Cached intersection of all members' supported levels; null means it is recomputed on next
   * access.
   */
  private List<UserLevel> m_supportedLevels;

  /**
   * Cached intersection of all members' offline levels; null means it is recomputed on next
   * access.
   */
  private List<UserLevel> m_offlineLevels;

  /**
   * Members keyed by instance name; other methods reach it only through getAuthenticatorMap, which
   * creates it on demand.
   */
  private HashMap<String, IDeviceAuthenticator> m_authenticatorMap;

  private AuthenticatorListenerSupport m_listeners;

  /**
   * Password of the last successful login, or of a password change for the level now logged in;
   * cleared by logout and handed out by getPassword.
   */
  private String m_currentPassword = null;

  /**
   * Standard constructor.
   */
  public AuthenticatorProxy() {
    this.m_listeners = new AuthenticatorListenerSupport();
    LOG.log(Level.INFO, "Object created.");
  }

  /**
   * Initializes the object.
   */
  public void initialize() {
    LOG.log(Level.INFO, "Object initialized.");
  }

  /**
   * Terminates the object.
   */
  public void terminate() {
    LOG.log(Level.INFO, "Object terminated.");
    // getAuthenticatorMap creates a new empty map on the next call, so afterwards every method
    // behaves as if no authenticators were registered.
    this.m_authenticatorMap = null;
  }

  /**
   * Returns the cached list itself, not a copy; public callers get a copy through
   * getSupportedUserLevels.
   */
  protected List<UserLevel> internalGetSupportedUserLevels() {
    if (this.m_supportedLevels == null) {
      Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
      while (l_authenticatorIterator.hasNext()) {
        IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
        // The first member's own list becomes the cache and later members narrow it in place with
        // retainAll; for example, members reporting [A, B, C] and [B, C, D] leave [B, C].
        if (this.m_supportedLevels == null) {
          this.m_supportedLevels = l_authenticator.getSupportedUserLevels();
        } else {
          this.m_supportedLevels.retainAll(l_authenticator.getSupportedUserLevels());
        }
      }
    }
    // With no members the cache stays null, so each call returns a new empty list and the loop
    // runs again next time.
    return this.m_supportedLevels != null ? this.m_supportedLevels : new ArrayList<UserLevel>(0);
  }

  /**
   * Same lazy intersection as internalGetSupportedUserLevels, applied to offline levels.
   */
  protected List<UserLevel> internalGetOfflineUserLevels() {
    if (this.m_offlineLevels == null) {
      Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
      while (l_authenticatorIterator.hasNext()) {
        IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
        if (this.m_offlineLevels == null) {
          this.m_offlineLevels = l_authenticator.getOfflineUserLevels();
        } else {
          this.m_offlineLevels.retainAll(l_authenticator.getOfflineUserLevels());
        }
      }
    }
    return this.m_offlineLevels != null ? this.m_offlineLevels : new ArrayList<UserLevel>(0);
  }

  /**
   * Computed once per requested level and kept in m_changeLevelMap; the cached list itself is
   * returned, while getChangeablePasswordLevels hands out a copy.
   */
  public List<UserLevel> internalGetChangeablePasswordLevels(UserLevel level) {
    if (this.m_changeLevelMap == null) {
      this.m_changeLevelMap = new HashMap<UserLevel, List<UserLevel>>();
    }
    List<UserLevel> l_changeLevels = this.m_changeLevelMap.get(level);
    if (l_changeLevels == null) {
      Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
      while (l_authenticatorIterator.hasNext()) {
        IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
        if (l_changeLevels == null) {
          l_changeLevels = l_authenticator.getChangeablePasswordLevels(level);
        } else {
          l_changeLevels.retainAll(l_authenticator.getChangeablePasswordLevels(level));
        }
      }
      // With no members this stores null, so the level is looked up again on the next call.
      this.m_changeLevelMap.put(level, l_changeLevels);
    }
    return l_changeLevels != null ? l_changeLevels : new ArrayList<UserLevel>(0);
  }

  /**
   * Adds or replaces the authenticator for the given key.
   *
   * @param key
   *          the instance key associated with the authenticator
   * @param authenticator
   *          the authenticator associated with the instance key
   * @return the replaced authenticator, {@code null} if no previous assignment exists
   */
  public IDeviceAuthenticator putAuthenticator(String key, IDeviceAuthenticator authenticator) {
    LOG.log(Level.INFO, "Adding new authenticator: {0}", authenticator);
    IDeviceAuthenticator l_replacedAuthenticator = this.getAuthenticatorMap().put(key, authenticator);
    // An added or replaced member can change the combined answers, so these three caches are
    // dropped and rebuilt on next use.
    this.m_offlineLevels = null;
    this.m_supportedLevels = null;
    this.m_passwordChangeSupported = null;
    return l_replacedAuthenticator;
  }

  /**
   * Gets the authenticator for the given key.
   *
   * @param key
   *          the instance key whose associated authenticator is to be returned
   * @return the authenticator to which the specified key is mapped, or {@code null} if this map
   *         contains no mapping for the key
   */
  public IDeviceAuthenticator getAuthenticator(String key) {
    return this.getAuthenticatorMap().get(key);
  }

  @Override
  public List<UserLevel> getSupportedUserLevels() {
    // Copied so callers cannot change the cached list.
    return new ArrayList<UserLevel>(this.internalGetSupportedUserLevels());
  }

  @Override
  public List<UserLevel> getOfflineUserLevels() {
    return new ArrayList<UserLevel>(this.internalGetOfflineUserLevels());
  }

  @Override
  public List<UserLevel> getChangeablePasswordLevels(UserLevel level) {
    return new ArrayList<UserLevel>(this.internalGetChangeablePasswordLevels(level));
  }

  @Override
  public boolean isUserLevelSupported(UserLevel level) {
    return this.internalGetSupportedUserLevels().contains(level);
  }

  @Override
  public boolean isOfflineLevel(UserLevel level) {
    return this.internalGetOfflineUserLevels().contains(level);
  }

  @Override
  public boolean isPasswordChangeSupported() {
    // True only if every member supports password change; the loop stops at the first false, and
    // an empty set of members gives true. The result is cached until putAuthenticator.
    if (this.m_passwordChangeSupported == null) {
      boolean l_isSupported = true;
      Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
      IDeviceAuthenticator l_authenticator = null;
      while (l_authenticatorIterator.hasNext() && l_isSupported) {
        l_authenticator = l_authenticatorIterator.next();
        l_isSupported &= l_authenticator.isPasswordChangeSupported();
      }
      this.m_passwordChangeSupported = l_isSupported;
    }
    return this.m_passwordChangeSupported;
  }

  @Override
  public UserLevel getPasswordChangeLevel(UserLevel level) {
    // Starts with the first member's answer and switches to a later non-null answer whenever that
    // level includes the current pick, so the widest level wins; e.g. answers X then Y with
    // Y.includes(X) give Y. With no members the result is null.
    UserLevel l_changeLevel = null;
    Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
      UserLevel l_tmpLevel = l_authenticator.getPasswordChangeLevel(level);
      if (l_changeLevel == null) {
        l_changeLevel = l_tmpLevel;
      } else {
        if (l_tmpLevel != null && l_tmpLevel.includes(l_changeLevel)) {
          l_changeLevel = l_tmpLevel;
        }
      }
    }
    return l_changeLevel;
  }

  @Override
  public void login(UserLevel userLevel, String password) throws NapiException {
    // Read before the loop so the event fired below carries the level before and after login.
    UserLevel l_oldLevel = this.getCurrentUserLevel();
    try {
      String l_usedPassword = password;
      Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
      while (l_authenticatorIterator.hasNext()) {
        IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
        // Each member logs in with the caller's password; afterwards the password it reports for
        // the level is read, and the last member's value is the one stored. Every member must be
        // an IAuthenticator here, or the cast throws.
        l_authenticator.login(userLevel, password);
        l_usedPassword = ((IAuthenticator) l_authenticator).lookupPassword(userLevel);
      }

      this.m_currentPassword = l_usedPassword;

      // Fired only after all members logged in; the new level is null if the members ended at
      // different levels.
      this.m_listeners.fireUserLevelChanged(l_oldLevel, this.getCurrentUserLevel());
    } catch (NapiException ex) {
      LOG.log(Level.WARNING, "login failed because of {0}", ex.getMessage());
      // Logs out every member, including those that already succeeded; this clears the stored
      // password and fires its own level-change event before the exception reaches the caller.
      this.logout();
      throw ex;
    }
  }

  @Override
  public UserLevel getCurrentUserLevel() {
    // With no members this returns null; each mismatch between the running result and a member's
    // level is logged and resets the result to null.
    UserLevel l_currentLevel = null;
    Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
      UserLevel l_tmpLevel = l_authenticator.getCurrentUserLevel();
      if (l_currentLevel == null) {
        l_currentLevel = l_tmpLevel;
      } else {
        if (!l_currentLevel.equals(l_tmpLevel)) {
          LOG.log(Level.SEVERE, "the device authenticators are at different userlevels!!");
          l_currentLevel = null;
        }
      }
    }
    return l_currentLevel;
  }

  @Override
  public void changeLevelPassword(UserLevel userLevel, String newPassword) throws NapiException {
    // Checked first so nothing is sent to any member when one of them cannot change passwords.
    if (!this.isPasswordChangeSupported()) {
      LOG.log(Level.WARNING, "Password change not supported.");
      throw new NapiException(Resources.getText("NAPI_PASSWORD_CHANGE_UNSUPPORTED"));
    }

    // A null level means the members disagree or there are none, and the change is rejected before
    // anything is sent.
    UserLevel l_currentUserLevel = this.getCurrentUserLevel();
    if (l_currentUserLevel == null) {
      LOG.log(Level.SEVERE, "Inconsistent userlevels!!");
      throw new NapiException(Resources.getText("NAPI_INCONSISTENT_USERLEVELS"));
    } else {
      try {
        Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
        while (l_authenticatorIterator.hasNext()) {
          IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
          // A failure ends the loop; members already changed are not reverted here.
          l_authenticator.changeLevelPassword(userLevel, newPassword);
        }
        // Only a change to the level now logged in replaces the stored password, so getPassword
        // keeps matching the active session.
        if (l_currentUserLevel.equals(userLevel)) {
          this.m_currentPassword = newPassword;
        }
      } catch (NapiException ex) {
        LOG.log(Level.SEVERE, "Change Password on Device failed: {0}", ex);
        throw ex;
      }
    }
  } /* changeLevelPassword */

  @Override
  public void logout() {
    UserLevel l_oldLevel = this.getCurrentUserLevel();
    Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
      l_authenticator.logout();
    }
    // Cleared before the event, so listeners that call getPassword see no password.
    this.m_currentPassword = null;
    this.m_listeners.fireUserLevelChanged(l_oldLevel, this.getCurrentUserLevel());
  } /* logout */

  @Override
  public List<String> getInstanceNames() {
    return new ArrayList<String>(this.getAuthenticatorMap().keySet());
  } /* getInstanceNames */

  @Override
  public IDeviceAuthenticator getInstanceAuthenticator(String instance) {
    return this.getAuthenticatorMap().get(instance);
  } /* getInstanceAuthenticator */

  private HashMap<String, IDeviceAuthenticator> getAuthenticatorMap() {
    if (this.m_authenticatorMap == null) {
      this.m_authenticatorMap = new HashMap<String, IDeviceAuthenticator>();
    }
    return this.m_authenticatorMap;
  } /* getAuthenticatorMap */

  @Override
  public void validatePassword(UserLevel userLevel, String password) throws NapiException {
    // The first member that rejects the password throws and stops the loop; with no members every
    // password passes.
    Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
      l_authenticator.validatePassword(userLevel, password);
    }
  } /* validatePassword */

  /**
   * Unlocks all authenticators for the given minimum user level; the other arguments are ignored.
   */
  public int[] unlock(UserLevel userLevel, String password, boolean storePW,
      UserLevel minUserLevel) throws NapiException {
    return this.unlock(minUserLevel);
  }

  /**
   * @see de.galrivio.sopas.framework.core.device.IInternalDeviceAuthenticator#unlock(de.galrivio.sopas.framework.common.UserLevel)
   */
  @Override
  public int[] unlock(UserLevel minUserLevel) throws NapiException {
    // Cookie i belongs to the i-th member in map iteration order; with no members an empty array
    // is returned.
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    int l_cookies[] = new int[l_authenticators.size()];
    for (int i = 0; i < l_authenticators.size(); i++) {
      IAuthenticator l_authenticator = (IAuthenticator)l_authenticators.get(i);
      l_cookies[i] = l_authenticator.unlock(minUserLevel);
    }
    return l_cookies;
  }

  /**
   * @see de.galrivio.sopas.framework.core.device.IInternalDeviceAuthenticator#lock(int[])
   */
  @Override
  public void lock(int[] cookies) throws NapiException {
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(getAuthenticatorMap().values());
    for (int i = 0; i < l_authenticators.size(); i++) {
      IAuthenticator l_authenticator = (IAuthenticator) l_authenticators.get(i);
        // cookies must be the array from unlock with the same members in the same order; a shorter
        // array throws ArrayIndexOutOfBoundsException, and a changed member set pairs cookies with
        // other members.
        l_authenticator.lock(cookies[i]);
    }
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#addAuthenticatorListener(de.galrivio.sopas.framework.common.IAuthenticatorListener)
   */
  @Override
  public void addAuthenticatorListener(IAuthenticatorListener listener) {
    this.m_listeners.addListener(listener);
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#removeAuthenticatorListener(de.galrivio.sopas.framework.common.IAuthenticatorListener)
   */
  @Override
  public void removeAuthenticatorListener(IAuthenticatorListener listener) {
    this.m_listeners.removeListener(listener);
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#isExclusiveAccessRequired()
   */
  @Override
  public boolean isExclusiveAccessRequired() {
    // Required if any member requires it; false with no members.
    boolean l_requiresExclAccess = false;
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    for (int i=0; i < l_authenticators.size(); i++) {
      IDeviceAuthenticator l_authenticator = l_authenticators.get(i);
      l_requiresExclAccess |= l_authenticator.isExclusiveAccessRequired();
    }
    return l_requiresExclAccess;
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#hasExclusiveAccess()
   */
  @Override
  public boolean hasExclusiveAccess() {
    // Held only if every member holds it; true with no members.
    boolean l_hasExclAccess = true;
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    for (int i=0; i < l_authenticators.size(); i++) {
      IDeviceAuthenticator l_authenticator = l_authenticators.get(i);
      l_hasExclAccess &= l_authenticator.hasExclusiveAccess();
    }
    return l_hasExclAccess;
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#obtainExclusiveAccess()
   */
  @Override
  public void obtainExclusiveAccess() throws NapiException {
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    for (int i=0; i < l_authenticators.size(); i++) {
      IDeviceAuthenticator l_authenticator = l_authenticators.get(i);
      l_authenticator.obtainExclusiveAccess();
    }
    // Listeners get the recomputed combined flag, which is true only if every member now holds
    // access.
    this.m_listeners.fireHasExclusiveAccessChanged(this.hasExclusiveAccess());
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#releaseExclusiveAccess()
   */
  @Override
  public void releaseExclusiveAccess() throws NapiException {
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    for (int i=0; i < l_authenticators.size(); i++) {
      IDeviceAuthenticator l_authenticator = l_authenticators.get(i);
      l_authenticator.releaseExclusiveAccess();
    }
    this.m_listeners.fireHasExclusiveAccessChanged(this.hasExclusiveAccess());
  }

  /**
   * @see de.galrivio.sopas.framework.common.IDeviceAuthenticator#reAuthenticate()
   */
  @Override
  public void reAuthenticate() throws NapiException {
    List<IDeviceAuthenticator> l_authenticators = new ArrayList<IDeviceAuthenticator>(this.getAuthenticatorMap().values());
    for (int i=0; i < l_authenticators.size(); i++) {
      IDeviceAuthenticator l_authenticator = l_authenticators.get(i);
      l_authenticator.reAuthenticate();
    }
  }

  @Override
  public UserLevel getMinDownloadUserLevel() {
    HashMap<String, IDeviceAuthenticator> l_authenticatorMap = this.getAuthenticatorMap();
    // Delegates only when exactly one member exists and it implements IMinDownloadCredentials;
    // every other case falls back to RUN.
    if (l_authenticatorMap.size() == 1) {
      IDeviceAuthenticator l_authenticator = l_authenticatorMap.values().iterator().next();
      if (l_authenticator instanceof IMinDownloadCredentials) {
        return ((IMinDownloadCredentials) l_authenticator).getMinDownloadUserLevel();
      }
    }
    return UserLevel.RUN;
  }

  @Override
  public String getMinDownloadUserLevelPassword() {
    HashMap<String, IDeviceAuthenticator> l_authenticatorMap = this.getAuthenticatorMap();
    // Same single-member rule as getMinDownloadUserLevel, with the fallback below otherwise.
    if (l_authenticatorMap.size() == 1) {
      IDeviceAuthenticator l_authenticator = l_authenticatorMap.values().iterator().next();
      if (l_authenticator instanceof IMinDownloadCredentials) {
        return ((IMinDownloadCredentials) l_authenticator).getMinDownloadUserLevelPassword();
      }
    }
    return "";
  }

  public void setCommunicator(ICommunicator2 communicator) {
    Iterator<IDeviceAuthenticator> l_authenticatorIterator = getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IDeviceAuthenticator l_authenticator = l_authenticatorIterator.next();
      // Members that are not IAuthenticator instances are skipped.
      if (l_authenticator instanceof IAuthenticator) {
        ((IAuthenticator) l_authenticator).setCommunicator(communicator);
      }
    }
  }

  @Override
  public String getPassword() {
    return this.m_currentPassword;
  }

  @Override
  public UserLevel getUserLevel() {
    // The credentials callback gets the combined current level, which is null when the members
    // disagree.
    return this.getCurrentUserLevel();
  }

  /**
   * Asks every member and returns the last answer in map iteration order, or null with no members;
   * every member must be an IAuthenticator.
   */
  public String lookupPassword(UserLevel userLevel) {
    String l_usedPassword = null;

    Iterator<IDeviceAuthenticator> l_authenticatorIterator = this.getAuthenticatorMap().values().iterator();
    while (l_authenticatorIterator.hasNext()) {
      IAuthenticator l_authenticator = (IAuthenticator) l_authenticatorIterator.next();
      l_usedPassword = l_authenticator.lookupPassword(userLevel);
    }

    return l_usedPassword;
  }

} /* class AuthenticatorProxy */
