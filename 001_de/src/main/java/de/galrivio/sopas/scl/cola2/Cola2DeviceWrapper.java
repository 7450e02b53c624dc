/*
 * Gives callers the CoLa-2 security operations of a device (user-level passwords and enabling,
 * challenge-response version, password recovery) by forwarding each call unchanged to a
 * Cola2DeviceImpl. The wrapper keeps no state besides that one device reference, so every result
 * and every exception comes straight from the device implementation, and any call order the device
 * expects, such as for the password recovery steps, is left to the caller.
 */
package de.galrivio.sopas.scl.cola2;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.Cola2AuthException;
import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;

import java.util.List;

public class Cola2DeviceWrapper implements ICola2SecurityEnhancements {

    /**
     * Set once by the constructor and never null after it returns; each method below calls this
     * object and nothing else.
     */
    private Cola2DeviceImpl m_device;

    public Cola2DeviceWrapper(final IDADevice device) {
        // Rejects anything that is not a Cola2DeviceImpl, null included, so the cast below cannot
        // fail.
        if (device == null || !(device instanceof Cola2DeviceImpl)) {
            throw new IllegalArgumentException("Device can't be null and must be a Cola2 device....");
        }
        m_device = (Cola2DeviceImpl) device;
    }

    /**
     * Passes the level and both passwords straight to the device and returns its boolean result; a
     * DAException from the device propagates unchanged.
     */
    public boolean changePassword(final DAUserLevel userLevel, final String oldPassword, final String newPassword)
            throws DAException {

        return m_device.changePassword(userLevel, oldPassword, newPassword);
    }

    @Override
    public List<Cola2UserlevelInformation> getUserlevelInformation() throws Cola2AuthException {

        return m_device.getUserlevelInformation();
    }

    @Override
    public boolean isEnableUserlevelSupported() {
        return m_device.isEnableUserlevelSupported();
    }

    @Override
    public boolean enableUserlevel(final DAUserLevel userlevel, final boolean enabled) throws Cola2AuthException {
        return m_device.enableUserlevel(userlevel, enabled);
    }

    @Override
    public ChallengeResponseVersion getChallengeResponseVersion() {
        return m_device.getChallengeResponseVersion();
    }

    @Override
    public Cola2UserLevelPasswordState getUserLevelPasswordState(final DAUserLevel userlevel) throws Cola2AuthException {
        return m_device.getUserLevelPasswordState(userlevel);
    }

    @Override
    public Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse switchChangeDefaultPasswordDialogState(
            final DAUserLevel userlevel, final boolean enableChangePasswordDialog) throws Cola2AuthException {
        return m_device.switchChangeDefaultPasswordDialogState(userlevel, enableChangePasswordDialog);
    }

    @Override
    public boolean isPasswordRecoverySupported() {
        return m_device.isPasswordRecoverySupported();
    }

    @Override
    public PasswordRecoveryStatus getPasswordRecoveryStatus() throws DAException {
        return m_device.getPasswordRecoveryStatus();
    }

    @Override
    public void cancelPasswordRecovery() throws DAException {
        m_device.cancelPasswordRecovery();
    }

    /**
     * Hands the caller's response bytes to the device exactly as given and returns the device's
     * boolean result.
     */
    @Override
    public boolean completePasswordRecovery(final byte[] recoveryResponse) throws DAException {
        return m_device.completePasswordRecovery(recoveryResponse);
    }

    /**
     * Returns the byte array the device produces to begin recovery; the wrapper neither copies nor
     * inspects it.
     */
    @Override
    public byte[] startPasswordRecovery() throws DAException {
        return m_device.startPasswordRecovery();
    }
}
