package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.model.api.IDeviceCommunicator;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.IUserLevel;
import de.galrivio.sopas.scl.IUserLevelDefinition;
import de.galrivio.sopas.scl.LoginProcedure;
import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

class CoreAuthenticator implements ICoreAuthenticator {
	
	private static final Logger LOG = Logger.getLogger(CoreAuthenticator.class.getName());
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CoreAuthenticator.class);
	

	
	/**
	 * The LoginProcedure currently used by the CoreAuthenticator.
	 * <p>
	 * The LoginProcedure can be 
	 * <ul>
	 * <li> {@link LoginProcedure#UNSECURE_USER_LEVEL}
	 * <li> {@link LoginProcedure#SECURE_USER_LEVEL}
	 * </ul>
	 * <p>
	 * By default, the CoreAuthenticator is initialized to use LoginProcedure.UNSECURE_USER_LEVEL. Calling 
	 * {@link #updateLoginProcedure(LoginProcedure)} with 
	 * {@code LoginProcedure=LoginProcedure.SECURE_USER_LEVEL} will switch to secure mode.  Note that the 
	 * switch only takes effect if {@link #m_userlevelDefinition1} differs from {@link #m_userlevelDefinition0}.
	 * {@code updateLoginProcedure(LoginProcedure.UNSECURE_USER_LEVEL)} will switch back to unsecure behavior.
	 */
	private LoginProcedure m_loginProcedure;
	
	/**
	 * IUserLevelDefinition holding information about levels and passwords using the 'Unsecure' 
	 * Protocol.
	 */
	private final IUserLevelDefinition m_userlevelDefinition0;
	/**
	 * IUserLevelDefinition holding information about levels and passwords using the 'Secure' Protocol.
	 * Note that this may be the same as {@link #m_userlevelDefinition0}.
	 */
	private final IUserLevelDefinition m_userlevelDefinition1;
	
	/**
	 * The list of UserLevels supported by the current device.
	 * Deactivated Userlevels are not considered here.
	 */
	private List<DAUserLevel> m_supportedUserLevels;

	/**
	 * The list of UserLevels deactivated on the device. 
	 * Only applicable if the device is encrypted using the CoLa2-security functions.
	 */
	private List<DAUserLevel> m_deactivatedUserLevels;
	
	/**
	 * The default list of UserLevels supported by the connected device. This list is used
	 * when no userlevel information can be read from the device.
	 * Deactivated Userlevels are not considered here.
	 */
	private List<DAUserLevel> m_defaultSupportedUserLevels;

	/**
	 * The default list of deactivated UserLevels. 
	 * Only applicable if the device is encrypted using the CoLa2-security functions.
	 */
	private List<DAUserLevel> m_defaultDeactivatedUserLevels;
	
	/**
	 * Password Storage for the different UserLevels.
	 */
	protected final Map<DAUserLevel, String> m_passwordStorage;
	
	/**
	 * The current UserLevel.
	 */
	protected DAUserLevel m_currentUserLevel;
	
	/**
	 * The highest UserLevel that is valid in offline mode.
	 */
	private DAUserLevel m_highestOfflineUserLevel;
	
	/**
	 * The core device to which this authenticator instance belongs.
	 */
	private ICoreDevice m_coreDevice;
	
	/**
	 * Creates a new CoreAuthenticator.
	 * 
	 * @param userLevelDefinition
	 *             the definition of the supported UserLevels, used for both login procedures
	 */
	CoreAuthenticator(IUserLevelDefinition userLevelDefinition) {
		// The same definition serves both procedures, so updateLoginProcedure never switches this
		// instance.
		this(userLevelDefinition, userLevelDefinition);
	}
	
	/**
	 * @param unsecureUserLevelDefinition
	 *            the {@link IUserLevelDefinition} when working in unsecure mode, i.e. in
	 *            {@link LoginProcedure#UNSECURE_USER_LEVEL} mode
	 * @param secureUserlevelDefinition
	 *            the {@link IUserLevelDefinition} when working in secure mode, i.e. in
	 *            {@link LoginProcedure#SECURE_USER_LEVEL} mode
	 */
	CoreAuthenticator(IUserLevelDefinition unsecureUserLevelDefinition, IUserLevelDefinition secureUserlevelDefinition) {
		m_userlevelDefinition0 = unsecureUserLevelDefinition;
		m_userlevelDefinition1 = secureUserlevelDefinition;
		initializeUserlevels(unsecureUserLevelDefinition);
		// A new authenticator starts at OPERATOR in unsecure mode, with no stored passwords.
		m_currentUserLevel = DAUserLevel.OPERATOR;
		m_loginProcedure = LoginProcedure.UNSECURE_USER_LEVEL;
		m_passwordStorage = new HashMap<DAUserLevel, String>();
	}

	/**
	 * Initializes the userlevels according to the given {@link IUserLevelDefinition}
	 * 
	 * @param userLevelDefinition
	 *            the {@link IUserLevelDefinition} to use during initialization
	 */
	private void initializeUserlevels(IUserLevelDefinition userLevelDefinition) {
		m_defaultSupportedUserLevels = createSupportedUserLevels(userLevelDefinition);
		m_supportedUserLevels = m_defaultSupportedUserLevels;
		m_deactivatedUserLevels = createDeactivatedUserlevels();
		// Must run after line 144: with a null highest offline level, setHighestOfflineLevel reads
		// m_supportedUserLevels to choose between MAINTENANCE and OPERATOR.
		setHighestOfflineLevel(userLevelDefinition.getHighestOfflineLevel());
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#updateLoginProcedure(de.galrivio.sopas.scl.LoginProcedure)
	 */
	public void updateLoginProcedure(LoginProcedure loginProcedure) {
		
		if ( (loginProcedure != LoginProcedure.SECURE_USER_LEVEL) && (loginProcedure != LoginProcedure.UNSECURE_USER_LEVEL) ){
			throw new IllegalArgumentException(
					"Unknown LoginProcedure=(" + loginProcedure.name() + "/" + 
					loginProcedure.ordinal());
		}

		// if both IUserLevelDefinition are the same
		// DO NOTHING 
		if ( m_userlevelDefinition0.equals(m_userlevelDefinition1) == true ) {
			return;
		}

		// if loginProcedure is unchanged
		// DO NOTHING 
		if (m_loginProcedure == loginProcedure) {
			// Re-initializing resets the supported and deactivated lists to the definition
			// defaults. That would drop levels already read from the device, so an unchanged
			// procedure skips it.
			return;
		}
		
		if (loginProcedure == LoginProcedure.SECURE_USER_LEVEL){
			// Switching resets the supported and deactivated lists and the highest offline level
			// to the new definition. The current level and the stored passwords are kept.
			initializeUserlevels(m_userlevelDefinition1);
		} else {
			initializeUserlevels(m_userlevelDefinition0);	
		}
		
		 // Assigned last. If the new definition holds an out-of-range level, initializeUserlevels
		 // throws before changing any state, and the old procedure stays in force.
		 m_loginProcedure = loginProcedure;
	}
	
	/**
	 * Creates the default list of deactivated UserLevels.
	 * 
	 * @return the default list of deactivated UserLevels
	 */
	private List<DAUserLevel> createDeactivatedUserlevels() {
		// The default list starts empty; deactivated levels are only reported by the device.
		m_defaultDeactivatedUserLevels = new ArrayList<DAUserLevel>();
		return m_defaultDeactivatedUserLevels;
	}
	
	/**
	 * Creates the default list of UserLevels supported by the current device.
	 * It uses the level-definition-object to create the list of supported UserLevels.
	 * 
	 * @param userLevelDefinition
	 *            the user level definition object
	 * 
	 * @return the default list of supported UserLevels
	 */
	private List<DAUserLevel> createSupportedUserLevels(IUserLevelDefinition userLevelDefinition) {
		// OPERATOR is added unconditionally. The definition's levels are added after it, and the
		// list is sorted before return.
		List<DAUserLevel> l_tmp = new ArrayList<DAUserLevel>();
		
		// The Operator UL is always supported
		l_tmp.add(DAUserLevel.OPERATOR);
		
		// add each UL for which an instance of IUserLevel present in the IUserLevelDefinition-object
		Collection<Integer> l_levels = userLevelDefinition.listUserLevels();
		for (int value : l_levels) {
			final DAUserLevel l_level = DAUserLevel.fromInteger(value);
			// Only values from MAINTENANCE up to DEVELOPER are accepted. fromInteger runs before
			// the check so the error message can name the level.
			if ( ( value < DAUserLevel.MAINTENANCE.intValue() ) ||  ( value > DAUserLevel.DEVELOPER.intValue() ) ) {
				throw new IllegalArgumentException("Could not add UserLevel " + l_level + 
						" to list of supported UserLevels, as it's level is not in the expected range [2,7]");
			}
			l_tmp.add(l_level);
		}
		
		// Sort them now
		Collections.sort(l_tmp);
		
		return l_tmp;
	}
	
	/**
	 * Sets the {@link ICoreDevice} to which this {@link ICoreAuthenticator} instance belongs.
	 * 
	 * @param coreDevice
	 *            the core device to which this authenticator instance belongs
	 */
	void setCoreDevice(ICoreDevice coreDevice) {
		this.m_coreDevice = coreDevice;
	}
	
	private String getStoredPassword(DAUserLevel userLevel) {
		String l_password = m_passwordStorage.get(userLevel);
		if (l_password == null){
			l_password = "";
		}
		return l_password;
	}
	
	/**
	 * Executes the login operation for the given user level and password.
	 * 
	 * @param newUserLevel
	 *            the user level to login
	 * @param newPassword
	 *            the password to use
	 * 
	 * @throws DAException 
	 *             if for some reason the login fails
	 * 
	 * @see ICoreDevice#login(DAUserLevel, String)
	 */
	public void login(DAUserLevel newUserLevel, String newPassword) throws DAException {
        
		String l_password=newPassword;
        // When stepping to a level at or below the current one without a password, the password
        // stored for that level is reused, or "" if none was stored. For example, going down to
        // MAINTENANCE with null sends the MAINTENANCE password saved at an earlier login.
        if ((includes(m_currentUserLevel, newUserLevel)) && 
                ((newPassword == null) || (newPassword.equals("")))){
        	l_password = getStoredPassword(newUserLevel);
        }
		
        // If we are online, try to login, and if it fails, just raise the
        // exception.
		if (m_coreDevice.isOnline()) {
            IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();              
            boolean l_success = l_sclDevice.login(newUserLevel, l_password);
            if (!l_success) {
                throw new DAAccessException("Authentication failed");
            }
            // Log in succeeds, store the password
            m_passwordStorage.put(newUserLevel, l_password);
        }
        // If we are offline, change UL. Above the highest offline level, raise
        // an exception if there is no password stored, or if the stored
        // password is wrong.
        else {
            // Offline, levels up to the highest offline level are granted without a check. Above
            // it, the given or reused password must equal one stored by an earlier successful
            // login or password change.
            if (!(includes(getHighestOfflineLevel(), newUserLevel))) {
                String l_storedPassword = m_passwordStorage.get(newUserLevel);
                if ((l_storedPassword == null) || !l_storedPassword.equals(l_password)) {
                    throw new DAAccessException("Offline authentication failed, no password available.");
                }
            }
            m_passwordStorage.put(newUserLevel, l_password);
        }
        // Only reached when no exception was thrown, so a failed login leaves the previous level
        // and the variables' access levels unchanged.
        m_currentUserLevel = newUserLevel;
        // Finally, re-evaluate access levels for all parameters.
        updateVariables();		
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#logout()
	 */
	public void logout() throws DAException {
		
		if (m_coreDevice.isOnline()) {
			IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();	
			// Logout is done by logging in as OPERATOR with an empty password. The device's logout
			// is only used if that login returns false.
			boolean l_loginAsOperatorResult = l_sclDevice.login(DAUserLevel.OPERATOR, "");
			
			// fallback-mechanism: if loginAsOperator() fails try real logout 
			if (l_loginAsOperatorResult == false) {
				LOG.warning("CoreAuthenticator.logout(): Login on SCL's device for user level OPERATOR failed unexpectedly. " +
						"Instead, a logout() will be done.");
				l_sclDevice.logout();
			}		
		} 
		
		// Offline, only the local level is reset. Stored passwords are kept for later offline
		// logins.
		m_currentUserLevel = DAUserLevel.OPERATOR;
		updateVariables();	
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#obtainExclusiveAccess()
	 */
	public void obtainExclusiveAccess() throws DAException {
        IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();
        l_sclDevice.obtainExclusiveAccess();
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#hasExclusiveAccess()
	 */
	public boolean hasExclusiveAccess(){		
		// Without a communicator no device lock can be held, so false is reported rather than
		// failing.
		if (m_coreDevice.getCommunicator() == null){ 
			return false;
		}
		
		// The ICoreDevice layer doesn't maintain a lock.  We ask the SCL device
		IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();	
		if((l_sclDevice != null) && (l_sclDevice.hasExclusiveAccess())) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#releaseExclusiveAccess()
	 */
	public void releaseExclusiveAccess() throws DAException {
        IDADevice l_sclDevice = m_coreDevice.getCommunicator().getSclDevice();	
        l_sclDevice.releaseExclusiveAccess();
	}	
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getSupportedUserLevels()
	 */
	public List<DAUserLevel> getSupportedUserLevels() {
		// A read-only view, not a copy. It reflects later in-place edits by
		// updateUserlevelsLocally, but not a later reassignment of the field.
		return Collections.unmodifiableList(m_supportedUserLevels);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getDeactivatedUserLevels()
	 */
	public List<DAUserLevel> getDeactivatedUserLevels() {
		return Collections.unmodifiableList(m_deactivatedUserLevels);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#updateUserlevelsLocally(de.galrivio.sopas.device.api.DAUserLevel, boolean)
	 */
	public void updateUserlevelsLocally(final DAUserLevel userlevel, final boolean enabled) {
		if (enabled) {
			// Enabling requires the level to be deactivated and not supported. Disabling requires
			// the reverse, so a level is never in both lists.
			Assert.evalAssertion(m_deactivatedUserLevels.contains(userlevel));
			Assert.evalAssertion(!m_supportedUserLevels.contains(userlevel));
		} else {
			Assert.evalAssertion(!m_deactivatedUserLevels.contains(userlevel));
			Assert.evalAssertion(m_supportedUserLevels.contains(userlevel));
		}
		
		// When the lists are still the defaults (after initializeUserlevels or the fallback in
		// updateUserlevels), this edits the default lists too. An added level is appended and not
		// re-sorted.
		if (enabled) {
			m_deactivatedUserLevels.remove(userlevel);
			m_supportedUserLevels.add(userlevel);
		} else {
			m_deactivatedUserLevels.add(userlevel);
			m_supportedUserLevels.remove(userlevel);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#updateUserlevels()
	 */
	public void updateUserlevels() {
		final IDeviceCommunicator l_communicator = m_coreDevice.getCommunicator();
		// Device information is read only when there is a communicator with CoLa2 security
		// enhancements and challenge-response VERSION_1. In every other case the defaults apply.
		if (l_communicator != null && 
				l_communicator.hasCola2SecurityEnhancements() && 
				ChallengeResponseVersion.VERSION_1.equals(l_communicator.getCola2SecurityEnhancements().getChallengeResponseVersion())) {
			try {
				LOG.finest("Calling device method GetUserLevelInformation()");
				final List<Cola2UserlevelInformation> l_userlevelInformations =
					l_communicator.getCola2SecurityEnhancements().getUserlevelInformation();
				updateUserlevelsFromInfos(l_userlevelInformations);
				return;
			} catch (final Cola2AuthException e) {
				LOG.log(Level.WARNING,
						"Execution of device-method GetUserLevelInformation() failed.",
						e);
			}
		}
		LOG.fine("Falling back to Using default userlevels.");
		// Falls back to the same list objects that hold the defaults, not copies. Later local
		// updates therefore change the defaults as well.
		m_supportedUserLevels = m_defaultSupportedUserLevels;
		m_deactivatedUserLevels = m_defaultDeactivatedUserLevels;
	}
	
	/**
	 * Updates the userlevel-related informations based on the given list of
	 * Cola2UserlevelInformation elements
	 * 
	 * @param userlevelInformation
	 *            the userlevel-information read from the device
	 */
	private void updateUserlevelsFromInfos(final List<Cola2UserlevelInformation> userlevelInformation) {
		final List<DAUserLevel> l_supportedUserlevels = new ArrayList<DAUserLevel>();
		final List<DAUserLevel> l_deactivatedUserlevels = new ArrayList<DAUserLevel>();
		
		// the Operator UL is always supported
		l_supportedUserlevels.add(DAUserLevel.OPERATOR);
		// add or remove the other levels
		for (final Cola2UserlevelInformation l_ulInfo : userlevelInformation) {
			final DAUserLevel l_userlevel = l_ulInfo.getUserlevel();
			// omit OPERATOR userlevel, and out of range levels
			if ((l_userlevel.intValue() < DAUserLevel.MAINTENANCE.intValue()) ||
					(l_userlevel.intValue() > DAUserLevel.DEVELOPER.intValue())) {
				// Out-of-range levels from the device are skipped without error, unlike
				// createSupportedUserLevels, which throws on them.
				continue;
			}
			if (l_ulInfo.isEnabled()) {
				l_supportedUserlevels.add(l_userlevel);
			} else if (!l_ulInfo.isEnabled() && 
					l_ulInfo.isDefeatable()) {
				l_deactivatedUserlevels.add(l_userlevel);
			} else {
				LOG.finest("GetUserLevelInformation reveals that UL=" + l_ulInfo.getUserlevel() + 
						" does not exist at all.");
			}
			
		}
		
		Collections.sort(l_supportedUserlevels);
		Collections.sort(l_deactivatedUserlevels);
		
		// Fresh lists replace the current ones, so the default lists stay untouched.
		m_supportedUserLevels = l_supportedUserlevels;
		m_deactivatedUserLevels = l_deactivatedUserlevels;
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getUserlevelAdministrator()
	 */
	public DAUserLevel getUserlevelAdministrator() {
		
		final IUserLevel l_userLevelAdministrator = getUserLevelDefinition().getUserLevelAdministrator();
		if (l_userLevelAdministrator != null) {
			return DAUserLevel.fromInteger(l_userLevelAdministrator.getValue());
		} else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getRecoverableUserlevel()
	 */
	public DAUserLevel getRecoverableUserlevel() {
		
		final IUserLevel l_recoverableUserLevel = getUserLevelDefinition().getRecoverableUserLevel();
		if (l_recoverableUserLevel != null) {
			return DAUserLevel.fromInteger(l_recoverableUserLevel.getValue());
		} else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getHighestOfflineLevel()
	 */
	public DAUserLevel getHighestOfflineLevel(){
		return this.m_highestOfflineUserLevel;
	}
	
	/**
	 * Sets the highest offline level from the given {@link IUserLevel}, or the default if it is null.
	 * 
	 * @param level
	 *            the highest offline level, may be null
	 */
	public void setHighestOfflineLevel(IUserLevel level) {
		setHighestOfflineLevel((level != null) ? DAUserLevel.fromInteger(level.getValue()) : null);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#setHighestOfflineLevel(de.galrivio.sopas.device.api.DAUserLevel)
	 */
	public void setHighestOfflineLevel(DAUserLevel level) {
		// With null, the fallback is MAINTENANCE if it is currently supported, otherwise OPERATOR.
		if (level != null){
			m_highestOfflineUserLevel = level;
		} else {
			if (m_supportedUserLevels.contains(DAUserLevel.MAINTENANCE)){
				m_highestOfflineUserLevel = DAUserLevel.MAINTENANCE;	
			} else {
				m_highestOfflineUserLevel = DAUserLevel.OPERATOR;
			}
		}
	}
	
	public DAUserLevel getCurrentUserLevel() {
		return m_currentUserLevel;
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getMinDownloadUserLevel()
	 */
	public DAUserLevel getMinDownloadUserLevel(){

		final IUserLevel l_minDownloadUserlevel = getUserLevelDefinition().getMinDownloadUserLevel();
		if (l_minDownloadUserlevel != null) {
			return DAUserLevel.fromInteger(l_minDownloadUserlevel.getValue());
		} else {
			return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getMinDownloadPassword()
	 */
	public String getMinDownloadPassword() {
		return getUserLevelDefinition().getMinDownloadPassword();
	}
	
	Map<DAUserLevel, String> getPasswordStorage(){
		return Collections.unmodifiableMap(m_passwordStorage);
	}
	
	protected boolean includes(DAUserLevel level1, DAUserLevel level2){
        // True when level1 ranks at or above level2 in DAUserLevel's natural order. Equal levels
        // count as included.
        if (level1.compareTo(level2) >= 0){
            return true;
        }else{
        	return false;	
        }
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#isLevelStoredInProject(de.galrivio.sopas.device.api.DAUserLevel)
	 */
	public boolean isLevelStoredInProject(DAUserLevel level){
		
		if (isUserLevelSupported(level) == false){ // if level is not defined or not supported by the project
			return false;
		}
		
		// isUserLevelSupported already found this value in the same definition, so l_userLevel is
		// not null here.
		final IUserLevel l_userLevel = getUserLevelDefinition().getUserLevel(level.intValue());
		return l_userLevel.isStoreInProject();
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#lookupPassword(de.galrivio.sopas.device.api.DAUserLevel)
	 */
	public String lookupPassword(DAUserLevel level){
		
		// Returns null when nothing is stored. Unlike getStoredPassword, there is no "" fallback.
		return getPasswordStorage().get(level);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#isUserLevelSupported(de.galrivio.sopas.device.api.DAUserLevel)
	 */
	public boolean isUserLevelSupported(DAUserLevel userlevel){
		
		// A level counts as supported only if the current definition declares it and it is also in
		// the current supported list. Deactivated levels therefore report false.
		final IUserLevel l_userLevel = getUserLevelDefinition().getUserLevel(userlevel.intValue());
		if (l_userLevel == null) { // if userlevel is not supported by the project
			return false;
		}
		
		// verify in the currently available userlevels...
		return m_supportedUserLevels.contains(userlevel);
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#storePassword(de.galrivio.sopas.device.api.DAUserLevel, java.lang.String)
	 */
	public void storePassword(DAUserLevel level, String password){
		
		// Unsupported levels are silently ignored. login and changePassword store passwords
		// without this check.
		if (isUserLevelSupported(level) == false){ // if level is not defined or not supported by the project
			return;
		}
		
		m_passwordStorage.put(level, password);
	}
	
	/**
	 * Updates the access levels for all parameters.
	 */
	protected void updateVariables(){
		
		// Every variable of the core device must be a CoreVariable, or this cast throws
		// ClassCastException.
		for (ICoreVariable l_variable : m_coreDevice.getVariables()){
			((CoreVariable) l_variable).updateCurrentUserLevel(m_currentUserLevel);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#reAuthenticate()
	 */
	public void reAuthenticate() throws DAAccessException{
		if (m_coreDevice.isOnline()){
			// Re-logs in at the current level with the stored password, which may be null.
			// Offline, nothing is checked.
			final String l_password = lookupPassword(m_currentUserLevel);
			validatePassword(m_currentUserLevel, l_password);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#validatePassword(de.galrivio.sopas.device.api.DAUserLevel, java.lang.String)
	 */
	public void validatePassword(DAUserLevel currentUserLevel,String password) throws DAAccessException{
		try {
			// Any DAException becomes a DAAccessException with the original kept as the cause.
			m_coreDevice.login(currentUserLevel, password);
		} catch (DAException e) {
			LOG.fine("Password Validation failed.");
			throw new DAAccessException(RES.getString("AUTH_FAILED"), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#validatePasswordLocally(de.galrivio.sopas.device.api.DAUserLevel, java.lang.String)
	 */
	public boolean validatePasswordLocally(DAUserLevel userlevel, String passwordToValidate) {
		// Both arguments must be non-null. A level with no stored password yields false.
		Assert.evalAssertion((userlevel != null) && (passwordToValidate != null));
		
		final String l_password = m_passwordStorage.get(userlevel);
		if (passwordToValidate.equals(l_password)) {
			return true;
		} else {
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#isPasswordChangeSupported()
	 */
	public boolean isPasswordChangeSupported(){
		// Password change counts as supported exactly when the device exposes a method named
		// SetPassword.
		if (m_coreDevice.getMethod("SetPassword") != null){
			return true;
		}
		
		return false;
	}
	
	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#getChangeablePasswordLevels(de.galrivio.sopas.device.api.DAUserLevel)
	 */
	public List<DAUserLevel> getChangeablePasswordLevels(DAUserLevel userlevel){
		
		final List<DAUserLevel> l_changeLevels = new ArrayList<DAUserLevel>();
		
		if (isUserLevelSupported(userlevel) == false){
			return l_changeLevels;
		}
		
		// iterate over all supported levels
		final List<DAUserLevel> l_supportedLevels = getSupportedUserLevels();
		// Collects the supported levels at or below the given one whose definition marks them
		// changeable. The result is a new mutable list, empty when the given level is unsupported.
		for (DAUserLevel l_supportedUL : l_supportedLevels){
			if (includes(userlevel, l_supportedUL)){
				// If included, check if the password is changeable or not
				final IUserLevel l_userLevel = getUserLevelDefinition().getUserLevel(l_supportedUL.intValue());
				if (l_userLevel != null && l_userLevel.isChangeable()){
					l_changeLevels.add(l_supportedUL);
				}
			}
		}
		
		return l_changeLevels;
	}
	
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#changeLevelPassword(de.galrivio.sopas.device.api.DAUserLevel, java.lang.String)
     */
    public void changeLevelPassword(DAUserLevel userLevel, String newPassword) throws DAException {

    	if (this.isUserLevelSupported(userLevel) == false) {
            LOG.log(Level.WARNING, "The userlevel {0} is not supported.", new Integer(userLevel.intValue()));
            throw new IllegalArgumentException(RES.getMessage("AUTH_UNSUPPORTED_USERLEVEL_1", userLevel.toString()));
        }

    	if (isPasswordChangeSupported() == false) {
            LOG.warning("Password change not supported.");
            throw new DAException(RES.getString("NAPI_PASSWORD_CHANGE_UNSUPPORTED"));
        }

    	final DAUserLevel l_currentUserLevel = getCurrentUserLevel();
        if (l_currentUserLevel == null) {
        	LOG.severe("Inconsistent userlevels!!");
            throw new DAException(RES.getString("NAPI_INCONSISTENT_USERLEVELS"));
        }

        // All argument and state checks run before any device call, so a rejected request sends
        // nothing to the device.
        if (newPassword == null || newPassword.length() == 0) {
            LOG.log(Level.WARNING, "Invalid new Password {0} for userlevel {1}", new Object[]{newPassword, userLevel});
            throw new DAException(RES.getString("NAPI_EMPTY_PASSWORD"));
        }
        
        // Offline device
        if (m_coreDevice.isOnline() == false) {
            LOG.warning("Must be online to change password.");
            throw new DAException(RES.getString("NAPI_DEVICE_OFFLINE"));
        }
        // connected to device
        else {
        	final boolean l_result = m_coreDevice.getCommunicator().setPassword(userLevel, newPassword);
            if (l_result == true) {
            	// The new password is stored locally only after the device accepted it.
            	storePassword(userLevel, newPassword);
                
            } else {
                // Operation denied
                throw new DAException(RES.getString("NAPI_OPERATION_DENIED"));
            }
        }
    }
    
    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#hasPasswords()
     */
    public boolean hasPasswords() {
    	
    	// Also true when only empty passwords were stored, since login stores "" as well.
    	if (m_passwordStorage.isEmpty()) {
    		return false;
    	}
    	
    	return true;
    }
    
    protected ICoreDevice getCoreDevice(){
        return m_coreDevice;
    }
    
    /**
     * Returns the {@link IUserLevelDefinition} object which is valid for the current
     * {@link LoginProcedure}: the secure definition in
     * {@link LoginProcedure#SECURE_USER_LEVEL} mode, otherwise the unsecure one.
     * 
     * @return the userlevel-definition to use
     */
    protected IUserLevelDefinition getUserLevelDefinition() {
    	if (m_loginProcedure == LoginProcedure.SECURE_USER_LEVEL){
    		return m_userlevelDefinition1;
    	}
    	else 
    	{
    	return m_userlevelDefinition0;
    	}
    }

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.framework.device.model.ICoreAuthenticator#changePassword(de.galrivio.sopas.device.api.DAUserLevel,
	 *      java.lang.String, java.lang.String)
	 */
	public boolean changePassword(
			final DAUserLevel userlevel, 
			final String oldPassword,
			final String newPassword) throws DAException {
		
		if (	m_coreDevice.isOnline() == false) {
			
			throw new DAException("Device is not online, cannot change password");
	}

		// Unlike changeLevelPassword, a refusal returns false instead of throwing, and the
		// password is stored without a supported-level check.
		boolean l_successful = m_coreDevice.getCommunicator().getSclDevice().changePassword(userlevel,oldPassword, newPassword);
		if(l_successful){
			m_passwordStorage.put(userlevel, newPassword);
		}
		return l_successful;
	}
}
