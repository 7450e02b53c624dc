package de.galrivio.sopas.idefix.model.api.air;

import de.galrivio.sopas.idefix.binding.api.DFXUserLevel;

/**
 * The operations a DFXAirModel offers the UI through getContext. Most trigger methods have a
 * matching supports method that reports whether the device offers that operation. The JSON and
 * binary responses carry a DFXWebserverStatus, while triggerSavePermanent returns only the status.
 */
public interface IDFXAirModelContext
{
    /**
     * Returns true if this device supports the save permanent AIR API.
     */
    boolean supportsSavePermanent();

    /**
     * Trigger the save permanent API.
     */
    DFXWebserverStatus triggerSavePermanent();

    /**
     * Returns true, if this device supports restore application defaults.
     */
    boolean supportsRestoreApplicationDefaults();

    /**
     * Trigger restore application defaults API.
     *
     * @return the JSON response from the device.
     */
    IDFXJsonWebserverResponse triggerRestoreApplicationDefaults();

    /**
     * Returns true, if this device supports restore factory defaults.
     */
    boolean supportsRestoreFactoryDefaults();

    /**
     * Trigger restore factory defaults API.
     *
     * @return the JSON response from the device.
     */
    IDFXJsonWebserverResponse triggerRestoreFactoryDefaults();

    /**
     * Perform the change password API.
     *
     * @return the JSON response from the device.
     */
    IDFXJsonWebserverResponse changePassword(DFXUserLevel curUserLevel,
                                             String password,
                                             DFXUserLevel newUserLevel,
                                             String newPassword,
                                             String confirmPassword);

    /**
     * Perform the restore configuration API.
     */
    IDFXJsonWebserverResponse restoreParameterset(byte[] parameterset);

    /**
     * Perform the backup configuration API.
     */
    IDFXBinaryWebserverResponse backupParameterset(String filename);

    /**
     * List available parameters sets on devices.
     */
    IDFXJsonWebserverResponse listParametersets();

}
