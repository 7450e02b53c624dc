package de.galrivio.sopas.framework.common;

/**
 * Receives changes of the authenticated user level and of exclusive device access, as registered
 * through IDeviceAuthenticator.
 */
public interface IAuthenticatorListener
{

    /**
     * User level has been changed.
     *
     * @param oldUserLevel old user level.
     * @param newUserLevel new user level.
     */
    public void userLevelChanged(UserLevel oldUserLevel, UserLevel newUserLevel);

    /**
     * Exclusive access changed.
     *
     * @param hasExclusiveAccess <code>true</code>, if exclusive access obtained, otherwise <code>false</code>
     */
    public void hasExclusiveAccessChanged(boolean hasExclusiveAccess);
}
