package de.galrivio.sopas.etlogic.auth.sul2.pwrecovery;

/**
 * The cancel result handler clears both fields through this with empty strings.
 */
public interface IPWRecoveryDialogHandler {

    /**
     * Update the device code TextField on the recovery dialog
     *
     * @param deviceCode The new device code.
     */
    void setDeviceCode(String deviceCode);

    /**
     * Update the reset key TextField on the recovery dialog
     *
     * @param resetKey The new reset key.
     */
    void setResetKey(String resetKey);
}
