package de.galrivio.svs.api.diagnostics;

/**
 * The container holds all information's about the current acquisition device status. Since this information's
 * are highly temporal dependend, the device status container should be updated first by calling
 * <b>readTemperatureLevel</b> or <b>readIfIlluminationIsActive</b>.
 *
 */
public interface IDeviceStatus {
    /**
     * Indicates illumination is switched on or off.
     *
     * @return true if illumination is switched on, false otherwise
     */
    boolean readIfIlluminationIsActive();

    /**
     * Indicates illumination is switched on or off.
     *
     * @return true if illumination is switched on, false otherwise
     * @deprecated
     */
    @Deprecated
    boolean checkIfIlluminationIsActive();

    /**
     * Reads the current temperature level state.
     *
     * @return a valid temperature level flag.
     */
    String readTemperatureLevel();

    /**
     * Reads the current electrical limits.
     *
     * @return the current electrical limits container
     */
    IElectricalLimits getElectricalLimits();

    /**
     * Reads the current electrical feedback and observation values
     *
     * @return the current electrical feedback and observation values
     */
    IElectricalMonitoring getElectricalMonitoring();

    /**
     * Provides the physical IO state.
     *
     * @return physical IO state container
     */
    IIOMonitoring getIOMonitoring();

}
