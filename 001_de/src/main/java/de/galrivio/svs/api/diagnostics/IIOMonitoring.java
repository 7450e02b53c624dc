package de.galrivio.svs.api.diagnostics;

import de.galrivio.svs.api.digitalio.DigitalIOPins;

/**
 * <p>Represents the interface of the input/output pins monitoring.</p>
 *
 */
public interface IIOMonitoring {

    /**
     * Returns the aquired overload condition
     *
     * @return overload condition of digital output pins (true), false on no errors
     */
    boolean readDigitalOutOverload();

    /**
     * Returns the aquired error state of the given pin.
     *
     * @param pin the digital IO pin to check the error state for
     * @return true if the given pin reports an error state (ie. overload condition), false on no error
     */
    boolean hasOutputPinError(final DigitalIOPins pin);
}
