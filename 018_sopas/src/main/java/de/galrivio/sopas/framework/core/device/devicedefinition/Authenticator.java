package de.galrivio.sopas.framework.core.device.devicedefinition;

import de.galrivio.sopas.framework.common.ApplicationException;
import de.galrivio.sopas.framework.common.AuthenticationException;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.resources.Resources;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.core.Session;
import de.galrivio.sopas.framework.core.communicator.ICommunicator2;
import de.galrivio.sopas.framework.core.device.AuthenticatorListenerSupport;
import de.galrivio.sopas.framework.core.device.communication.exceptions.ExclusiveAccessDeniedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class supplies basic functionality for <code>IAuthenticator</code> classes.
 */
public abstract class Authenticator implements IAuthenticator {

  protected static final Logger LOG = Logger.getLogger(Authenticator.class.getName());

  private static final boolean TEST_OFFLINE = false;

  /**
   * Suffix for the session key that holds the current user level. It is appended to the device
   * definition id, so "dd1" becomes "dd1.UserLevel" and each device definition keeps its own level
   * in the shared session.
   */
  private static final String USER_LEVEL = ".UserLevel";

  private String m_deviceDefinitionId;

  private ICommunicator2 m_communicator;

  private int m_setPasswordMethodIndex;

  int m_subIndex;

  private Map<UserLevel, String> m_passwords;

  private Map<UserLevel, LevelSpec> m_levelSpecMap;

  /**
   * UID of the session holding exclusive access, or null when no session holds it. It is compared
   * with the current session's UID in hasExclusiveAccess.
   */
  private UID m_exclusiveAccessOwner;

  private AuthenticatorListenerSupport m_listeners = new AuthenticatorListenerSupport();

  /**
   * Value returned by unlockDevice when exclusive access is obtained. It is handed to lockDevice
   * on release and reset to 0 afterwards.
   */
  private int m_exclusiveAccessCookie;

  @Override
  public boolean isExclusiveAccessRequired() {
    return false;
  }

  public Map<UserLevel, LevelSpec> getLevelSpecMap() {
    return m_levelSpecMap;
  }

  /**
   * This method provide information about the user levels that are available with a device. Be aware that the returning list might not
   * (firmware update) be complete i.e. does not contain all levels the underlying device supports.
   * 
   * @return the list of supported user levels.
   */
  protected abstract List<LevelSpec> getLevelSpecs();

  /**
   * Instances of this class holds information to be used to access and enable password change for a specific device user level.
   */
  protected class LevelSpec {
    private final UserLevel m_userLevel;
    private final UserLevel m_changeLevel;
    private final boolean m_offlineAccess;
    private final boolean m_storeInProject;

    /**
     * Constructor.
     * 
     * @param userLevel
     *          the device's user level.
     * @param changeLevel
     *          the user level on which the password of the device's user level is set.
     * @param offlineAccess
     *          information if the user level is accessible in offline state
     * @param storeInProject
     *          information if the user level is stored in the project
     */
    public LevelSpec(final UserLevel userLevel, final UserLevel changeLevel, final boolean offlineAccess, final boolean storeInProject) {
      m_userLevel = userLevel;
      m_changeLevel = changeLevel;
      m_offlineAccess = offlineAccess;
      m_storeInProject = storeInProject;

    }

    /**
     * Getter.
     * 
     * @return the user level handled by this instance.
     */
    public UserLevel getLevel() {
      return m_userLevel;
    }

    /**
     * Getter.
     * 
     * @return the user level on which the password of this user level is set.
     */
    public UserLevel changeLevel() {
      return m_changeLevel;
    }

    /**
     * Getter.
     * 
     * @return <code>true</code> if the user level is accessible in offline state.
     */
    public boolean isOfflineAccessible() {
      return m_offlineAccess;
    }

    public boolean storeInProject() {
      return m_storeInProject;
    }
  }

  /**
   * Constructor.
   */
  public Authenticator() {
    // -1 means no set-password method is known, and isPasswordChangeSupported tests for exactly
    // this value.
    m_setPasswordMethodIndex = -1;
  }

  @Override
  public final void initialize(final int subIndex, final String ddId) {
    m_subIndex = subIndex;
    m_deviceDefinitionId = ddId;
    // Calling the abstract getLevelSpecs here instead of in the constructor lets subclass fields
    // be assigned before it runs.
    m_levelSpecMap = buildLevelSpecMap(getLevelSpecs());
    m_passwords = new HashMap<UserLevel, String>();
  }

  @Override
  public final int getSubIndex() {
    return m_subIndex;
  }

  /**
   * This method builds a <code>Map</code> object that holds the initialization data for the <code>IAuthenticator</CODE> instance. The
   * <code>Map</code> uses a <code>UserLevel</code> object for keys and a <code>LevelSpec</code> object for values. Be aware that the
   * Map's <code>LevelSpec</code> objects might not cover all levels that are supported on the hardware.
   * 
   * @param levelSpecs
   *          initialization data for the levels to be supported.
   * @return a so called "level spec map" holding <code>LevelSpec</code> objects, which are accessible by <code>UserLevel</code> objects.
   */
  private final Map<UserLevel, LevelSpec> buildLevelSpecMap(final List<LevelSpec> levelSpecs) {
    // build a level spec map
    Map<UserLevel, LevelSpec> l_result = new HashMap<UserLevel, LevelSpec>();
    // insert implicitely supported levels
    l_result.put(UserLevel.RUN, new LevelSpec(UserLevel.RUN, UserLevel.READONLY, true, false));
    l_result.put(UserLevel.OPERATOR, new LevelSpec(UserLevel.OPERATOR, UserLevel.READONLY, true, false));
    // insert levels supported by the real device.
    for (Iterator<LevelSpec> l_iterator = levelSpecs.iterator(); l_iterator.hasNext();) {
      // Device specs are inserted after the implicit RUN and OPERATOR entries. A device spec for
      // either level replaces the implicit one, and a later duplicate in the list replaces an
      // earlier one.
      LevelSpec l_element = l_iterator.next();
      l_result.put(l_element.getLevel(), l_element);
    }
    // Read-only so that callers of getLevelSpecMap cannot alter which levels are supported.
    return Collections.unmodifiableMap(l_result);
  }

  @Override
  public void setSetPasswordMethodIndex(final int setPasswordMethodIndex) {
    m_setPasswordMethodIndex = setPasswordMethodIndex;
  }

  /**
   * After this, every password storage access throws ApplicationException until initialize runs
   * again.
   */
  public synchronized final void terminate() {
    m_passwords = null;
  }

  /**
   * Tells if the <code>Communicator</code> object is in online state.
   * 
   * @return <code>true</code> if communicator is online.
   */
  private final boolean isCommunicatorOnline() {
    if (m_communicator != null) {
      // Only state 0 counts as online. Any other state, or no communicator at all, counts as
      // offline.
      if (m_communicator.getState() == 0) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  @Override
  public final void setCommunicator(final ICommunicator2 communicator) {
    m_communicator = communicator;
  }

  @Override
  public boolean isUserLevelSupported(final UserLevel level) {
    // RUN and OPERATOR are always supported because buildLevelSpecMap adds them.
    LevelSpec l_spec = getLevelSpecMap().get(level);
    if (l_spec != null) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public boolean isOfflineLevel(final UserLevel level) {
    LevelSpec l_spec = getLevelSpecMap().get(level);
    if (l_spec != null) {
      return l_spec.isOfflineAccessible();
    } else {
      return false;
    }
  }

  @Override
  public final boolean isLevelStoredInProject(final UserLevel level) {
    LevelSpec l_spec = getLevelSpecMap().get(level);
    // Expects a level present in the level spec map; there is no fallback for a missing entry
    // here.
    return l_spec.storeInProject();
  }

  @Override
  public UserLevel getPasswordChangeLevel(final UserLevel level) {
    LevelSpec l_spec = getLevelSpecMap().get(level);
    if (l_spec != null) {
      return l_spec.changeLevel();
    } else {
      // Levels without a spec fall back to READONLY as their change level.
      return UserLevel.READONLY;
    }
  }

  /**
   * Provides controlled access to the password storage object.
   * 
   * @return the password storage map object.
   */
  protected final Map<UserLevel, String> getPasswordStorage() {
    if (m_passwords == null) {
      LOG.log(Level.SEVERE, "Object has not been initialized !");
      throw new ApplicationException();
    }
    return m_passwords;
  }

  /**
   * Checks if the provided user level is supported by the <code>Authenticator</code>. If not an <code>IllegalArgumentException</code>
   * will be thrown.
   * 
   * @param userLevel
   *          the user level being queried.
   */
  public final void checkUserLevel(final UserLevel userLevel) {
    if (!isUserLevelSupported(userLevel)) {
      LOG.log(Level.WARNING, "The userlevel {0} is not supported.", new Integer(userLevel.intValue()));
      throw new IllegalArgumentException(Resources.getMessage("AUTH_UNSUPPORTED_USERLEVEL_1", userLevel.toString()));
    }
  }

  @Override
  public final boolean hasPasswords() {
    // Counts stored keys, so a level stored with a null password still makes this true.
    return !getPasswordStorage().isEmpty();
  }

  @Override
  public final String lookupPassword(final UserLevel userLevel) {
    checkUserLevel(userLevel);
    // Returns null when no password has been stored for a supported level.
    return getPasswordStorage().get(userLevel);
  }

  /**
   * store the password in RAM memory.
   * 
   * @param password
   *          the password to be stored.
   * @param userLevel
   *          the user level related to the password.
   */
  @Override
  public final void storePassword(final String password, final UserLevel userLevel) {
    checkUserLevel(userLevel);
    getPasswordStorage().put(userLevel, password);
  }

  /**
   * Delegates to {@link #unlock(UserLevel)} with <code>minUserLevel</code>; the other parameters are ignored.
   * 
   * @param userLevel
   * @param password
   * @param storePW
   * @param minUserLevel
   *          the level to unlock for the command execution.
   * @return the result of {@link #unlock(UserLevel)}.
   * @throws NapiException
   */
  public int unlock(final UserLevel userLevel, final String password, final boolean storePW, final UserLevel minUserLevel)
      throws NapiException {
    // Only minUserLevel is used; the other parameters have no effect.
    return unlock(minUserLevel);
  }

  /**
   * Does not unlock the device; always returns <code>0</code>.
   * 
   * @param minUserLevel
   *          the minimum level that is required to execute the attached command.
   * @return always <code>0</code>.
   * @throws NapiException
   */
  @Override
  public final int unlock(final UserLevel minUserLevel) throws NapiException {
    return 0;
  }

  /**
   * Device unlocking is not supported here.
   * 
   * @throws UnsupportedOperationException
   *           always.
   */
  synchronized final int unlockDevice(final UserLevel minUserLevel, final boolean initiateExclusiveAccess) throws NapiException {
    throw new UnsupportedOperationException();
  }

  /**
   * Does nothing.
   */
  @Override
  public synchronized final void lock(final int lockLevel) throws NapiException {
  }

  /**
   * Device locking is not supported here.
   * 
   * @throws UnsupportedOperationException
   *           always.
   */
  synchronized final void lockDevice(final int lockLevel) throws NapiException {
    throw new UnsupportedOperationException();
  }

  /**
   * Validates the provided password for the user level. This base implementation does not support validation.
   * 
   * @param userLevel
   *          the target user level to obtain permission for.
   * @param password
   *          the password to validate.
   * @throws UnsupportedOperationException
   *           always in this base implementation.
   * @throws NapiException
   *           when something went wrong with the underlying device.
   */
  @Override
  public void validatePassword(final UserLevel userLevel, final String password) throws NapiException {
    throw new UnsupportedOperationException();
  }

  @Override
  public void login(final UserLevel userLevel, final String password) throws NapiException {
    // Checked first, so an unsupported level throws IllegalArgumentException before the stored
    // password or the current level can change.
    checkUserLevel(userLevel);
    UserLevel l_oldUserLevel = getCurrentUserLevel();
    String l_password = password;
    // The stored password replaces an empty one only when the active level already includes the
    // requested level. The stored value may itself be null.
    if (l_oldUserLevel.includes(userLevel) && ((l_password == null) || (l_password.length() == 0))) {
      // there might be sufficient rights to use the device even with empty password
      // if a greater or equal user level is active. Caused by SOPAS access mode
      // handling the eventual lower (unprotected) password won´t be sent over the
      // wire which would cause an exception if we try to send the empty password.
      // -> reuse password from internal storage if provided
      l_password = getPasswordStorage().get(userLevel);
    }
    // ensure that the current user level is capable to login with the provided values.
    validatePassword(userLevel, l_password);
    // Stores the password that was actually validated, which may be the reused one.
    getPasswordStorage().put(userLevel, l_password);
    // set new userLevel
    setCurrentUserLevel(userLevel);
  }

  /**
   * Logs out the current used from the underlying device. This will release exclusive access if held and reset the current user level
   * to <code>UserLevel.OPERATOR</code>. Because this current user level is stored in the <code>Session</code> object there is no need
   * to reset anything in the underlying device.
   */
  @Override
  public void logout() {
    // A failed release is only logged. The level is still reset to OPERATOR, so logout never
    // throws a NapiException.
    if (hasExclusiveAccess()) {
      try {
        releaseExclusiveAccess();
      } catch (NapiException e) {
        LOG.log(Level.SEVERE, "Error releasing ExclusiveAcces during logout!");
      }
    }
    setCurrentUserLevel(UserLevel.OPERATOR);
  }

  /**
   * Sets the current user level for the underlying device, i.e. it stores it in the session.
   * 
   * @param newUserLevel
   *          the new user level.
   */
  private final void setCurrentUserLevel(final UserLevel newUserLevel) {
    UserLevel l_oldUserLevel = getCurrentUserLevel();
    // Listeners are only notified on an actual change; logging in again at the same level fires
    // nothing.
    if (!l_oldUserLevel.equals(newUserLevel)) {
      sessionPut(m_deviceDefinitionId + USER_LEVEL, newUserLevel);
      m_listeners.fireUserLevelChanged(l_oldUserLevel, newUserLevel);
    }
  }

  @Override
  public UserLevel getCurrentUserLevel() {
    // Reads from the current session, so each session sees its own level. Without a stored value
    // the level is OPERATOR.
    UserLevel l_currentUserLevel = (UserLevel) sessionGet(m_deviceDefinitionId + USER_LEVEL);
    if (l_currentUserLevel == null) {
      l_currentUserLevel = UserLevel.OPERATOR;
    }
    return l_currentUserLevel;
  }

  @Override
  public void changeLevelPassword(final UserLevel userLevel, final String newPassword) throws NapiException {
    throw new UnsupportedOperationException();
  }

  @Override
  public List<UserLevel> getChangeablePasswordLevels(final UserLevel level) {
    List<UserLevel> l_changeableLevels = new ArrayList<UserLevel>();
    if (isUserLevelSupported(level)) {
      // Collects every level whose change level is included by the given level. An unsupported
      // level yields an empty list. The order follows the map and is not defined.
      for (Iterator<UserLevel> l_levelSpecIterator = getLevelSpecMap().keySet().iterator(); l_levelSpecIterator.hasNext();) {
        UserLevel l_theLevel = l_levelSpecIterator.next();
        LevelSpec l_levelSpec = getLevelSpecMap().get(l_theLevel);
        if (level.includes(l_levelSpec.changeLevel())) {
          l_changeableLevels.add(l_levelSpec.getLevel());
        }
      }
      return l_changeableLevels;
    } else {
      return l_changeableLevels;
    }
  }

  @Override
  public List<UserLevel> getOfflineUserLevels() {
    List<UserLevel> l_offlineLevels = new ArrayList<UserLevel>();
    // iterate over the available level specs
    for (Iterator<UserLevel> l_levelSpecIterator = getLevelSpecMap().keySet().iterator(); l_levelSpecIterator.hasNext();) {
      UserLevel l_theLevel = l_levelSpecIterator.next();
      LevelSpec l_levelSpec = getLevelSpecMap().get(l_theLevel);
      if (l_levelSpec.isOfflineAccessible()) {
        l_offlineLevels.add(l_levelSpec.getLevel());
      }
    }
    return l_offlineLevels;
  }

  @Override
  public List<UserLevel> getSupportedUserLevels() {
    List<UserLevel> l_supportedLevels = new ArrayList<UserLevel>();
    // iterate over the available level specs
    for (Iterator<Map.Entry<UserLevel, LevelSpec>> l_levelSpecIterator = getLevelSpecMap().entrySet().iterator(); l_levelSpecIterator
        .hasNext();) {
      Map.Entry<UserLevel, LevelSpec> l_levelEntry = l_levelSpecIterator.next();
      LevelSpec l_levelSpec = l_levelEntry.getValue();
      l_supportedLevels.add(l_levelSpec.getLevel());
    }
    return l_supportedLevels;
  }

  @Override
  public boolean isPasswordChangeSupported() {
    if (m_setPasswordMethodIndex != -1) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Stores the provided <code>Object</code> value under the given <code>key</code> (object) in the <code>Session</code> object.
   * 
   * @param key
   *          a non <code>null</code> reference.
   * @param value
   *          a value to store.
   */
  private final void sessionPut(final Object key, final Object value) {
    Session l_currentSession = Session.getCurrentSession();
    l_currentSession.setProperty(key, value);
  }

  /**
   * Returns the <code>Object</code> reference stored under the given key from the <code>Session</code> object.
   * 
   * @param key
   *          a non <code>null</code> reference.
   * @return an <code>Object</code> previously stored as value or <code>null</code> when no value was found for the given key.
   */
  private final Object sessionGet(final Object key) {
    Session l_currentSession = Session.getCurrentSession();
    return l_currentSession.getProperty(key);
  }

  @Override
  public void addAuthenticatorListener(final IAuthenticatorListener listener) {
    m_listeners.addListener(listener);
  }

  @Override
  public void removeAuthenticatorListener(final IAuthenticatorListener listener) {
    m_listeners.removeListener(listener);
  }

  @Override
  public boolean hasExclusiveAccess() {
    return Session.getCurrentSession().getUID().equals(m_exclusiveAccessOwner);
  }

  /**
   * Sets the exclusive access owner when it changes between <code>null</code> and non-<code>null</code> and notifies the listeners.
   */
  private final void setExclusiveAccessOwner(final UID newOwner) {
    // Only transitions between null and non-null are applied. Replacing one owner with another
    // non-null owner is ignored and fires nothing. Listeners receive whether the current session
    // now holds access.
    if (((m_exclusiveAccessOwner == null) && (newOwner != null)) || ((m_exclusiveAccessOwner != null) && (newOwner == null))) {
      m_exclusiveAccessOwner = newOwner;
      m_listeners.fireHasExclusiveAccessChanged(hasExclusiveAccess());
    }
  }

  /**
   * This method checks if the exclusive access support is available. If not an exception will be thrown.
   * 
   * The exclusive access can be obtained using {@link #obtainExclusiveAccess()} and released using
   * {@link #releaseExclusiveAccess()}.
   * 
   * @throws NapiException
   *           if the device does not support exclusive access.
   */
  private final void checkExclusiveAccess() throws NapiException {
    // Checked before anything else, so when exclusive access is not required, obtain and release
    // fail with this NapiException and never reach unlockDevice or lockDevice.
    if (!isExclusiveAccessRequired()) {
      LOG.log(Level.SEVERE, "Tried to obtain/release exclusive access while it is not supported.");
      throw new NapiException("Exclusive access not supported!");
    }
  }

  /**
   * Obtains exclusive access to the device.
   * 
   * @throws NapiException
   */
  @Override
  public final void obtainExclusiveAccess() throws NapiException {
    checkExclusiveAccess();
    // RUN is rejected before the device is contacted.
    if (UserLevel.RUN.equals(getCurrentUserLevel())) {
      throw new AuthenticationException("No ExclusiveAccess on userLevel RUN!");
    }
    if (!hasExclusiveAccess()) {
      try {
        // Only AuthenticationException is turned into ExclusiveAccessDeniedException; other
        // NapiExceptions pass through unchanged. The owner is set only after unlockDevice returns,
        // so a failed unlock leaves the owner untouched.
        m_exclusiveAccessCookie = unlockDevice(getCurrentUserLevel(), true);
      } catch (AuthenticationException ex) {
        throw new ExclusiveAccessDeniedException(ex);
      }
      setExclusiveAccessOwner(Session.getCurrentSession().getUID());
    } else {
      LOG.log(Level.WARNING, "We already have exclusive access!");
      // Obtaining twice from the same session is treated as a caller error rather than ignored.
      throw new IllegalStateException();
    }
  }

  /**
   * Releases (obtained) exclusive access to the device. Be sure to call this method when ever you expect subsequent calls which may not
   * be able (due to lack of) proper user rights. Furthermore despite a session is used exclusively by you, only one session can be
   * assigned this exclusive access at a point in time.
   * 
   * @throws NapiException
   */
  @Override
  public final void releaseExclusiveAccess() throws NapiException {
    checkExclusiveAccess();
    if (hasExclusiveAccess()) {
      try {
        // The finally block clears the cookie and the owner even when lockDevice throws, so the
        // session no longer counts as holding exclusive access afterwards.
        lockDevice(m_exclusiveAccessCookie);
      } finally {
        m_exclusiveAccessCookie = 0;
        setExclusiveAccessOwner(null);
      }
    } else {
      LOG.log(Level.WARNING, "We don't have exclusive access!");
      throw new IllegalStateException();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void reAuthenticate() throws NapiException {
    // Offline this does nothing. Online it revalidates the stored password for the current level,
    // which may be null. An unsupported current level throws IllegalArgumentException from
    // lookupPassword.
    if (isCommunicatorOnline()) {
      UserLevel l_userLevel = getCurrentUserLevel();
      String l_password = lookupPassword(l_userLevel);
      validatePassword(l_userLevel, l_password);
    }
  }

}
