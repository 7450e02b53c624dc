package de.galrivio.sopas.firmwaredownload.common.ui;

/**
 * This class interprets configuration process as a state machine.
 * Each subsequent step in configuration can validate states of previous steps. Using this class
 * all communication between pages become accessible and easy.
 *
 */
final class InternalModel
{
    // local data definition:
    private boolean m_updateDeviceModelEnabled = true ;
    /**
     * Defaults: the device model update is on and the parameter restore is off. The two flags are
     * independent, and nothing here links them to each other or to a step.
     */
    private boolean m_restoreParametersEnabled = false;

    /**
     * @return whether device model has to be updated to the version as described in loaded SDV file
     */
    boolean isUpdateDeviceModelEnabled()
    { return m_updateDeviceModelEnabled; }

    /**
     * Non modal setter with instruction to perform device model upgraded.
     * <p>
     * The selected user's level of device is the responsible for updated procedure.
     *
     * @param updateDeviceModelEnabled
     */
    void setUpdateDeviceModelEnabled(boolean updateDeviceModelEnabled)
    { m_updateDeviceModelEnabled = updateDeviceModelEnabled; }

    /**
     * @return whether device parameters has to be auto (re)stored
     */
    boolean isRestoreParametersEnabled()
    { return m_restoreParametersEnabled; }

    /**
     * Non modal setter with instruction to perform parameters upgraded.
     * <p>
     * The selected user's level of device is the responsible for the parameter upgraded.
     *
     * @param restoreParametersEnabled
     */
    void setRestoreParametersEnabled(boolean restoreParametersEnabled)
    { m_restoreParametersEnabled = restoreParametersEnabled; }
}
