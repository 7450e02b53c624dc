package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.zero.apiimpl.scan.autoip.ISensor;

import java.net.InetAddress;
import java.util.Properties;

/** Sensor is not reachable caused by a duplicate address detection (DAD).
 * 
 */
public final class ReachableDuplicateSensor implements ISensor {
	private final IAutoIPResult m_sensor;

    /** Constructor.
     * @param sensor Sensor which has an address conflict.
     */
    public ReachableDuplicateSensor( final IAutoIPResult sensor ) {
        // Like the Cola2 wrapper, only isReachable is overridden; all other data comes from this
        // sensor.
        m_sensor = sensor;
    }

	/** Reports if the sensor is reachable.
     * 
     * @return always false, because of the address conflict.
     */
    public boolean isReachable() {
        // Always false, whatever the wrapped sensor reports.
        return false;
    }

	/* (non-Javadoc)
	 * @see ISensor#isBeepSupported()
	 */
	public boolean isBeepSupported() {
		return m_sensor.isBeepSupported();
	}

	/* (non-Javadoc)
	 * @see ISensor#getSensorProperties()
	 */
	public Properties getSensorProperties() {
		return m_sensor.getSensorProperties();
	}

	/* (non-Javadoc)
	 * @see ISensor#getMacAddress()
	 */
	public MacAddress getMacAddress() {
		return m_sensor.getMacAddress();
	}

	/* (non-Javadoc)
	 * @see ISensor#getHostAddress()
	 */
	public InetAddress getHostAddress() {
		return m_sensor.getHostAddress();
	}
}
