package de.galrivio.sopas.framework.common;

import java.util.List;

/**
 * User-level authentication and exclusive access for one device. Per the contracts below,
 * obtaining and releasing exclusive access is meaningful only when isExclusiveAccessRequired
 * returns true. login may fail with AuthenticationException or NotOnlineException, both as
 * NapiException. reAuthenticate repeats the last login data, so it relies on an earlier login. The
 * level whose password is actually changed is given by getPasswordChangeLevel and may differ from
 * the level passed in.
 */
public interface IDeviceAuthenticator
{

    /**
     * Returns the list of all available user levels of the device.
     *
     * @return All available user levels.
     */
    List<UserLevel> getSupportedUserLevels();

    /**
     * Returns the list of all available user levels of the device that are available while offline.
     *
     * @return The offline user levels
     */
    List<UserLevel> getOfflineUserLevels();

    /**
     * Returns a list of user levels, that allowed to change the password of
     * the given user level.
     *
     * @param userLevel the userlevel of which password shall be changed
     * @return All user levels that are allowed to change the given user levels password.
     */
    List<UserLevel> getChangeablePasswordLevels(UserLevel userLevel);

    /**
     * Returns a flag, whether the device supports password modification.
     *
     * @return true, if the device supports password modification.
     */
    boolean isPasswordChangeSupported();

    /**
     * Tests whether the device supports the given user level.
     *
     * @param userLevel the level to be checked
     * @return true, if the user level is supported by the device.
     */
    boolean isUserLevelSupported(UserLevel userLevel);

    /**
     * Tests, whether the given level is available while offline.
     *
     * @param userLevel The user level to be tested
     * @return true, if the user level is available while offline.
     */
    boolean isOfflineLevel(final UserLevel userLevel);

    
    /**
     * Returns user level on which password change is to be applied.
     * @param userLevel the userlevel of which password shall be changed.
     * @return The user level on which password change is to be applied
     */
    UserLevel getPasswordChangeLevel(UserLevel userLevel);
    
    /**
     * Validates whether the given password is correct for the given level.
     *
     * @param userLevel the user level to authenticate.
     * @param password  the password to authenticate with.
     * @throws NapiException if the password can't be checked or is wrong.
     */
    void validatePassword(UserLevel userLevel, String password) throws NapiException;

    /**
     * Authenticate the device at the specified user level.
     * 
     * @param password  the password to authenticate with.
     * @param userLevel the user level to authenticate
     * @throws NapiException            while calling the pi methods an error occurs
     * @throws AuthenticationException  the device was not able to authenticate the frontend to the specified level
     * @throws NotOnlineException       the device is not online
     */
    public void login(UserLevel userLevel, String password) throws NapiException;

    /**
     * Changes the device authentication level back to the default level.
     */
    void logout();

    /**
     * Get the current level.
     *
     * @return the current user level
     */
    UserLevel getCurrentUserLevel();

    /**
     * Change the password for a user level.
     * @param userLevel   the user level for which the password should be changed.
     * @param newPassword the new password for the given user level
     * @throws  NapiException if the password could not be changed
     */
    public void changeLevelPassword(UserLevel userLevel, String newPassword) throws NapiException;

    
    
    
    /**
     * Listeners receive userLevelChanged with the old and new level, and hasExclusiveAccessChanged
     * with the new exclusive access state.
     */
    void addAuthenticatorListener(IAuthenticatorListener listener);

    /**
     * Removes a listener added through addAuthenticatorListener.
     */
    void removeAuthenticatorListener(IAuthenticatorListener listener);

    
    /*
     * exclusive access
     */

    /**
     * Tests whether the device requires exclusive access for parts of its functionality.
     * <p>
     * If it returns true, the device supports obtaining exclusive access and releasing it.
     *
     * @return whether or not the device supports exclusive access
     */
    boolean isExclusiveAccessRequired();

    /**
     * Returns whether exclusive access is obtained by our frontend.
     * <p>
     * If it returns <code>true</code>, exclusive access is obtained and can be used to execute the reserved functions.
     *
     * @return flag, whether exclusive access is obtained or not
     */
    boolean hasExclusiveAccess();

    /**
     * Obtains exclusive permission by the user.
     *
     * @throws NapiException if exclusive access could not be obtained
     */
    void obtainExclusiveAccess() throws NapiException;

    /**
     * Releases exclusive permission by the user.
     */
    void releaseExclusiveAccess() throws NapiException;


    /*
     * re-authenticate
     */

    /**
     * Makes authentication with the last login data again.
     *
     * @throws NapiException error occured
     */
    void reAuthenticate() throws NapiException;

}
