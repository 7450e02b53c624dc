package de.galrivio.sopas.device.api;

import java.util.List;

/**
 * <p>
 * Optional interface for devices supporting COLA2 security enhancements.
 * </p>
 * */
public interface ICola2SecurityEnhancements {

    /**
     * Tells the challenge-response version used during authentication.
     * 
     * @return challenge-response version
     */
    ChallengeResponseVersion getChallengeResponseVersion();

    /**
     * Tells whether enabling and disabling userlevels is supported.
     * 
     * @return <code>true</code> if enabling userlevels is supported
     */
    boolean isEnableUserlevelSupported();

    /**
     * Returns a set of read-only userlevel information.
     * 
     * @return read-only userlevel information
     * @throws Cola2AuthException if retrieving the information failed.
     */
    List<Cola2UserlevelInformation> getUserlevelInformation() throws Cola2AuthException;

    /**
     * <p>
     * Enable/disable a user level (see {@link #isEnableUserlevelSupported()}).
     * </p>
     * 
     * @param targetUserlevel user level to (en|dis)able
     * @param enabled true to enable the user level, false to disable
     * @return <code>true</code> if this operation was successfull, <code>false</code> otherwise.
     * @throws Cola2AuthException if this operation failed.
     */
    boolean enableUserlevel(DAUserLevel targetUserlevel, boolean enabled) throws Cola2AuthException;

    /**
     * Use password recovery
     * @return is supported
     */
    boolean isPasswordRecoverySupported();
    
    
    /**
     * Start password recovery
     * @return challenge
     */
    byte[] startPasswordRecovery() throws DAException;

    /**
     * Complete the password recovery for a given challenge (after invoking startPasswordRecovery)
     * @param response response
     * @return success
     */
    boolean completePasswordRecovery(byte[] response) throws DAException;

    /**
     * Cancels running password recovery session (after invoking startPasswordRecovery)
     */
    void cancelPasswordRecovery() throws DAException;

    /**
     * Get password recovery status
     * @return status
     */
    PasswordRecoveryStatus getPasswordRecoveryStatus() throws DAException;

    /**
     * Tells whether the password of the given user level is still the default one.
     *
     * @param userlevel the user level
     * @return the password state
     * @throws Cola2AuthException if this operation failed.
     */
    Cola2UserLevelPasswordState getUserLevelPasswordState(DAUserLevel userlevel) throws Cola2AuthException;

    /**
     * Switches whether clients are asked to change the default password of the given user level.
     *
     * @param userlevel the user level
     * @param enableChangePasswordDialog true to ask for the change, false to stop asking
     * @return the response of the device
     * @throws Cola2AuthException if this operation failed.
     */
    Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse switchChangeDefaultPasswordDialogState(DAUserLevel userlevel,
            boolean enableChangePasswordDialog) throws Cola2AuthException;

}
