package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.internal.communication.CidVersion;
import de.galrivio.sopas.scl.internal.communication.Endpoint;

import java.util.List;
import java.util.Map;
import java.util.Set;

/** Sensor is not reachable caused by a duplicate address detection (DAD).
 * 
 */
public final class ReachableDuplicateCola2DiscoverySensor implements IColaDiscoveryResult {
	/**
	 * This is the wrapped result. Descriptive data is delegated to it, while reachability and
	 * transport type are fixed here.
	 */
	private final IColaDiscoveryResult m_sensor;

    /** Constructor.
     * @param sensor Sensor which has an address conflict.
     */
    public ReachableDuplicateCola2DiscoverySensor( final IColaDiscoveryResult sensor ) {
        // The sensor is not checked. A null here makes every delegating getter throw
        // NullPointerException.
        m_sensor = sensor;
    }

	/* (non-Javadoc)
	 * @see IDiscoveryResult#getName()
	 */
	public String getName() {
		return m_sensor.getName();
	}

    /** Reports if the sensor is reachable.
     * 
     * @return always false, because of the address conflict.
     */
    public boolean isReachable() {
        // Fixed to false so the device can still be listed while no connection is attempted to a
        // conflicting address.
        return false;
    }

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getCidName()
	 */
	public String getCidName() {
		return m_sensor.getCidName();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getDeviceStatus()
	 */
	public ICola2DeviceInfo.DeviceStatus getDeviceStatus() {
		return m_sensor.getDeviceStatus();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getVersion()
	 */
	public CidVersion getVersion() {
		return m_sensor.getVersion();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getLegacyVersion()
	 */
	public String getLegacyVersion() {
		return m_sensor.getLegacyVersion();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getApplicationSpecificName()
	 */
	public String getApplicationSpecificName() {
		return m_sensor.getApplicationSpecificName();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getSerialNumber()
	 */
	public String getSerialNumber() {
		return m_sensor.getSerialNumber();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getOrderNumber()
	 */
	public String getOrderNumber() {
		return m_sensor.getOrderNumber();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getTypeCode()
	 */
	public String getTypeCode() {
		return m_sensor.getTypeCode();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isSDDAvailable()
	 */
	public boolean isSDDAvailable() {
		return m_sensor.isSDDAvailable();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getEndianess()
	 */
	public ByteOrder getEndianess() {
		return m_sensor.getEndianess();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getAddressingMode()
	 */
	public AddressingMode getAddressingMode() {
		return m_sensor.getAddressingMode();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getWebServerPortNumber()
	 */
	public Integer getWebServerPortNumber() {
		return m_sensor.getWebServerPortNumber();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getScanInterfaces()
	 */
	public Map<Integer, String> getScanInterfaces() {
		return m_sensor.getScanInterfaces();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isEthernet()
	 */
	public boolean isEthernet() {
		// This is fixed rather than delegated; a duplicate address is only detected on Ethernet.
		return true;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isUSB()
	 */
	public boolean isUSB() {
		return false;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isSerial()
	 */
	public boolean isSerial() {
		return false;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toEthernetScanResult()
	 */
	public IEthernetColaDiscoveryResult toEthernetScanResult() {
        // Returns null instead of the wrapped result's view, so callers must check for null before
        // casting a duplicate. This differs from USBColaDiscoveryResult, which throws.
        return null;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toUSBScanResult()
	 */
	public IUSBColaDiscoveryResult toUSBScanResult() {
        // Also null, for the same reason as toEthernetScanResult.
        return null;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#toSerialScanResult()
	 */
	public IEthernetColaDiscoveryResult toSerialScanResult() {
        // Also null; no typed view of a conflicting sensor is handed out.
        return null;
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getFraming(java.lang.String)
	 */
	public ByteOrder getFraming( String protocol ) {
		// Framing and port per protocol come straight from the wrapped sensor, even though it is
		// not reachable.
		return m_sensor.getFraming( protocol );
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getPortNumber(java.lang.String)
	 */
	public long getPortNumber(String protocol) {
		return m_sensor.getPortNumber( protocol );
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getProjectName()
	 */
	public String getProjectName() {
		return m_sensor.getProjectName();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getDeviceName()
	 */
	public String getDeviceName() {
		return m_sensor.getDeviceName();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getFirmwareVersion()
	 */
	public String getFirmwareVersion() {
		return m_sensor.getFirmwareVersion();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getDeviceInfoVersion()
	 */
	public short getDeviceInfoVersion() {
		return m_sensor.getDeviceInfoVersion();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isConfirmConfiguration()
	 */
	public boolean isConfirmConfiguration() {
		return m_sensor.isConfirmConfiguration();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isCheckConfiguration()
	 */
	public boolean isCheckConfiguration() {
		return m_sensor.isCheckConfiguration();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isCheckEnvironment()
	 */
	public boolean isCheckEnvironment() {
		return m_sensor.isCheckEnvironment();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isCheckApplicationInterfaces()
	 */
	public boolean isCheckApplicationInterfaces() {
		return m_sensor.isCheckApplicationInterfaces();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isCheckDevice()
	 */
	public boolean isCheckDevice() {
		return m_sensor.isCheckDevice();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isRunSetupProcedure()
	 */
	public boolean isRunSetupProcedure() {
		return m_sensor.isRunSetupProcedure();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isCheckFirmware()
	 */
	public boolean isCheckFirmware() {
		return m_sensor.isCheckFirmware();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isWait()
	 */
	public boolean isWait() {
		return m_sensor.isWait();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#isChallengeResponseAvailable()
	 */
	public boolean isChallengeResponseAvailable() {
		return m_sensor.isChallengeResponseAvailable();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getAuxEntry(java.lang.String)
	 */
	public IDANode getAuxEntry(String key) {
		// Lookups by key go to the wrapped sensor unchanged, including keys it does not know.
		return m_sensor.getAuxEntry( key );
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getAuxEntries()
	 */
	public Set<String> getAuxEntries() {
		return m_sensor.getAuxEntries();
	}

	/* (non-Javadoc)
	 * @see IColaDiscoveryResult#getEndpoints()
	 */
	public List<Endpoint> getEndpoints() {
		// The endpoint list is returned as the wrapped sensor provides it.
		return m_sensor.getEndpoints();
	}
}
