/*
 * Wraps one AutoIP sensor answer as an Ethernet scan result, built either from an existing CoLa
 * Ethernet result or from the sensor's property table alone with a given status. Most getters read
 * the sensor's string properties by key. Location, serial number and firmware come from the
 * superclass when device info is present and from the properties otherwise. IP address and port
 * come from the properties only when the status is not REACHABLE. Equality and hashing use only
 * the device ident, the sensor and the status.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IAutoIPResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IScanConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class AutoIPScanResult extends ColaEthernetScanResult implements IAutoIPScanResult {

    private final IAutoIPResult m_sensor;
    private final IDeviceIdent m_deviceIdent;
    /**
     * Defaults to REACHABLE, and the first constructor never changes it, so results built from an
     * Ethernet result always count as reachable.
     */
    private IAutoIPScanResult.AutoIPStatus m_status = IAutoIPScanResult.AutoIPStatus.REACHABLE;
    
	/**
	 * Device info, settings and scan settings come from the Ethernet result, while the MAC string
	 * and host address come from the sensor; the device ident is reused from the Ethernet result.
	 */
	AutoIPScanResult(final IAutoIPResult sensor, final ColaEthernetScanResult ethernetScanResult) {
		super(ethernetScanResult.getDeviceInfo(), ethernetScanResult.getSettings(), ethernetScanResult.getScanSettings(), sensor.getMacAddress().getString(),
			sensor.getHostAddress());
		m_sensor = sensor;
		m_deviceIdent = ethernetScanResult.getDeviceIdent();
	}

	AutoIPScanResult(final IAutoIPResult sensor, final AutoIPScanSettings autoIPScanSettings, AutoIPStatus status) {
        // The two positions that the other constructor fills from the Ethernet result's device
        // info and settings get null here, so the getters below that test getDeviceInfo() read the
        // sensor's properties for this path.
        super(null, null, autoIPScanSettings, sensor.getMacAddress().getString(), sensor.getHostAddress());
        m_sensor = sensor;

        // A missing DeviceType stays null, but a missing FirmwareVersion becomes an empty string
        // before the ident is built.
        final String l_deviceType = getSensor().getSensorProperties().getProperty("DeviceType");
		final String l_deviceVersion = getSensor().getSensorProperties().getProperty("FirmwareVersion", "");
        m_deviceIdent = new DeviceIdent(l_deviceType, l_deviceVersion);
        m_status = status;
    }

    IAutoIPResult getSensor() {
        return m_sensor;
    }

	@Override
	public int getConfigDuration() {
		// An absent IPConfigDuration property yields 1000; a non-numeric value throws
		// NumberFormatException.
		return Integer.parseInt(m_sensor.getSensorProperties().getProperty("IPConfigDuration", "1000"));
	}

    @Override
    public InetAddress getHostAddress() {
        return m_sensor.getHostAddress();
    }

    @Override
    public InetAddress getNetmask() {
        if (getSensor() == null) {
            return null;
        }
        
        final String l_netMask = getSensor().getSensorProperties().getProperty("IPMask");
        if(l_netMask == null) {
        	return null;
        }
        InetAddress l_netMaskAddress = null;
        try {
			// A literal address string is parsed without a name lookup; if resolution fails, the
			// stack trace is printed and null is returned.
			l_netMaskAddress = InetAddress.getByName(l_netMask);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return l_netMaskAddress;
	}

	@Override
    public InetAddress getGateway() {
        if (getSensor() == null) {
            return null;
        }
        
        // Same steps as getNetmask, applied to the IPGateway property.
        final String l_netMask = getSensor().getSensorProperties().getProperty("IPGateway");
        if(l_netMask == null) {
        	return null;
        }
        InetAddress l_netMaskAddress = null;
        try {
			l_netMaskAddress = InetAddress.getByName(l_netMask);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return l_netMaskAddress;
	}

	@Override
    public IAutoIPScanResult.AutoIPStatus getAutoIPStatus() {
        return m_status;
    }

    @Override
    public IDeviceIdent getDeviceIdent() {
        return m_deviceIdent;
    }


    @Override
    public String getLocationName() {
        // The choice between superclass data and sensor properties depends only on whether device
        // info was supplied at construction.
        if (getDeviceInfo() != null) {
            return super.getLocationName();
        } else {
            return getSensor().getSensorProperties().getProperty("LocationName");
        }
    }

    @Override
    public String getSerialNumber() {
        if (getDeviceInfo() != null) {
            return super.getSerialNumber();
        } else {
            return getSensor().getSensorProperties().getProperty("SerialNumber");
        }
    }

    @Override
    public String getFirmwareVersion() {
        if (getDeviceInfo() != null) {
            return super.getFirmwareVersion();
        } else {
			return getSensor().getSensorProperties().getProperty("FirmwareVersion");
        }
    }

    @Override
    public String getMacAddress() {
		return getSensor().getSensorProperties().getProperty("MACAddr");
    }

	@Override
    public InetAddress getIPAddress() {
        // Any status other than REACHABLE uses the sensor's IPAddress property; a missing property
        // passes null, which getByName resolves to the loopback address.
        if (m_status != AutoIPStatus.REACHABLE) {
            final String l_ipAddress = getSensor().getSensorProperties().getProperty("IPAddress");
            try {
                return InetAddress.getByName(l_ipAddress);
            } catch (final UnknownHostException e) {
                return null;
            }
        } else {
            return super.getIPAddress();
        }
    }

	@Override
    public int getPort() {
        if (m_status != AutoIPStatus.REACHABLE) {
            final String l_hostPort = getSensor().getSensorProperties().getProperty("HostPortNo");
            final String l_auxPort = getSensor().getSensorProperties().getProperty("AuxPortNo");

            // The host port wins over the aux port, so HostPortNo "2000" and AuxPortNo "3000" give
            // 2000; -1 means neither is present, and a non-numeric value throws
            // NumberFormatException.
            if (l_hostPort != null) {
                return Integer.valueOf(l_hostPort);
            } else if (l_auxPort != null) {
                return Integer.valueOf(l_auxPort);
            } else {
                return -1;
            }
        } else {
            return super.getPort();
        }
    }

	@Override
    public boolean isAutoIPResult() {
        return true;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public IAutoIPScanResult toAutoIPResult() {
        return this;
    }

	@Override
    public boolean isSystemScanResult() {
        // Falls back to the IsSystemCapable property only when the superclass does not already
        // report a system result.
        if(!super.isSystemScanResult()) {
            return this.isSystem();
        }
        return true;
    };
    
    @Override
    public String toString() {
        // The parts are appended without separators, and the label stays the same whatever the
        // status.
        final StringBuilder l_sb = new StringBuilder("Unreachable Result: ");
        l_sb.append("IP: " + this.getIPAddress());
        l_sb.append("MAC: " + this.getMacAddress());
        l_sb.append(m_sensor.toString());
        return l_sb.toString();
    }

	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		// Uses the same three fields as equals, so equal results always produce equal hash codes.
		l_result = l_prime * l_result + ((m_deviceIdent == null) ? 0 : m_deviceIdent.hashCode());
		l_result = l_prime * l_result + ((m_sensor == null) ? 0 : m_sensor.hashCode());
		l_result = l_prime * l_result + ((m_status == null) ? 0 : m_status.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutoIPScanResult l_other = (AutoIPScanResult) obj;
		if (m_deviceIdent == null) {
			if (l_other.m_deviceIdent != null)
				return false;
		} else if (!m_deviceIdent.equals(l_other.m_deviceIdent))
			return false;
		if (m_sensor == null) {
			if (l_other.m_sensor != null)
				return false;
		} else if (!m_sensor.equals(l_other.m_sensor))
			return false;
		// Enum constants are singletons, so an identity comparison is enough for the status.
		if (m_status != l_other.m_status)
			return false;
		return true;
	}

	@Override
	public String getName() {
		return getDeviceIdent().getName();
	}

	@Override
	public boolean isReachable() {
		// Both REACHABLE and REACHABLE_DUPLICATE count as reachable; any other status does not.
		return getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.REACHABLE ||
			   getAutoIPStatus() == IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE;
	}

	@Override
	public boolean hasDHCPClient() {
		final Object hasDHCPClient = m_sensor.getSensorProperties().get("HasDHCPClient");
		// The raw property object must equal IScanConstants.TRUE, so an absent key gives false.
		return IScanConstants.TRUE.equals(hasDHCPClient);
	}

	@Override
	public boolean isDHCPClientEnabled() {
		final Object iDHCPClientEnabled = m_sensor.getSensorProperties().get("DHCPClientEnabled");
		// An enabled flag counts only if the sensor also reports HasDHCPClient.
		return hasDHCPClient() && IScanConstants.TRUE.equals(iDHCPClientEnabled);
	}

	@Override
	public boolean isBeepSupported() {
		return getSensor().isBeepSupported();
	}

	@Override
	public boolean isSystem() {
		final Object isSystem = m_sensor.getSensorProperties().get("IsSystemCapable");
		return isSystem != null && IScanConstants.TRUE.equals(isSystem);
	}
	
	@Override
    public IDeviceIdent getSystemIdent() {
        if(isSystem()){
            // The anonymous ident reads the properties on every call rather than copying them, so
            // it reflects the table's current values.
            return new IDeviceIdent() {
                
                @Override
                public String getVersion() {
					return m_sensor.getSensorProperties().getProperty("SystemIdentVersion");
                }
                
                @Override
                public String getName() {
					return m_sensor.getSensorProperties().getProperty("SystemIdentName");
                }
            };
        } 
        // Sensors that are not system capable have no system ident.
        return null;
    }

	@Override
	public boolean isIPAdressChangeable() {
		Object l_isConfigurable = this.getSensor().getSensorProperties().get("Configerable");
		// An absent Configerable property means the address is changeable; when present, it must
		// equal IScanConstants.TRUE.
		if(l_isConfigurable == null){
			return true;
		}
		return IScanConstants.TRUE.equals(l_isConfigurable);

	}
    
}
