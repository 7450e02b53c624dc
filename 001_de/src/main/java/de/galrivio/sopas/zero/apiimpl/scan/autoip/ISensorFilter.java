package de.galrivio.sopas.zero.apiimpl.scan.autoip;

/**
 * A sensor filter used to extract sensors from the set of all network sensors.
 *  
 */
public interface ISensorFilter {

    /**
     * Tests whether a sensors is accepted.
     * 
     * @param sensor The sensors that shall be tested
     * @return True if the sensor is accepted, false otherwise
     */
    boolean accept(final ISensor sensor);
}
