/*
 * Wraps a CoLa scan result node and answers each discovery query by delegating to a
 * ScanResultHelper built over the node this object stores. The constructor sets up the node and
 * the helper once. Every getter then reads through that helper: identity, version, status,
 * per-protocol framing and ports, configuration flags, aux entries and endpoints. Equality and
 * hashing use only the pair of serial number and type code, not the whole node.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.internal.communication.CidVersion;
import de.galrivio.sopas.scl.internal.communication.Endpoint;
import de.galrivio.sopas.scl.internal.communication.ScanResultHelper;
import de.galrivio.sopas.serializer.nodes.NodeFactory;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * {@link IColaDiscoveryResult} implementation.
 */
public abstract class ColaDiscoveryResult implements IColaDiscoveryResult {
    protected final HashMap<InetAddress, Integer> m_hostAddressScore = new HashMap<InetAddress, Integer>();

    /**
     * Holds the node returned by NodeFactory.cloneNode rather than the caller's instance, and the
     * helper is built over this stored node.
     */
    private final IDANode m_scanResultNode;

    protected ScanResultHelper m_scanResultHelper;

    public ColaDiscoveryResult(IDANode scanResultNode) {
        m_scanResultNode = new NodeFactory().cloneNode(scanResultNode);
        m_scanResultHelper = new ScanResultHelper(m_scanResultNode);
    }

    @Override
    public String getCidName() {
        return m_scanResultHelper.getCidName();
    }

    @Override
    public short getDeviceInfoVersion() {
        return m_scanResultHelper.getDeviceInfoVersion();
    }

    @Override
    public String getDeviceName() {
        return m_scanResultHelper.getDeviceName();
    }

    @Override
    public String getProjectName() {
        return m_scanResultHelper.getProjectName();
    }

    @Override
    public ICola2DeviceInfo.DeviceStatus getDeviceStatus() {
        return m_scanResultHelper.getDeviceStatus();
    }

    @Override
    public String getFirmwareVersion() {
        return m_scanResultHelper.getFirmwareVersion();
    }

    @Override
    public String getLegacyVersion() {
        return m_scanResultHelper.getLegacyVersion();
    }

    @Override
    public CidVersion getVersion() {
        return m_scanResultHelper.getVersion();
    }

    @Override
    public String getApplicationSpecificName() {
        // The application-specific name is taken from the helper's location name.
        return m_scanResultHelper.getLocationName();
    }

    @Override
    public String getSerialNumber() {
        return m_scanResultHelper.getSerialNumber();
    }

    @Override
    public String getTypeCode() {
        return m_scanResultHelper.getTypeCode();
    }

    @Override
    public String getOrderNumber() {
        return m_scanResultHelper.getOrderNumber();
    }

    @Override
    public boolean isSDDAvailable() {
        return m_scanResultHelper.hasSDDUploadSupport();
    }

    @Override
    public boolean isChallengeResponseAvailable() {
        return m_scanResultHelper.hasChallengeResponseSupport();
    }

    @Override
    public AddressingMode getAddressingMode() {
        return m_scanResultHelper.getAddressingMode();
    }

    @Override
    public ByteOrder getEndianess() {
        return m_scanResultHelper.getEndianess();
    }

    @Override
    public Integer getWebServerPortNumber() {
        return m_scanResultHelper.getWebServerPortNumber();
    }

    @Override
    public Map<Integer, String> getScanInterfaces() {
        return m_scanResultHelper.getScanInterfaces();
    }

    @Override
    public String getName() {
        // The interface's generic name is the CID name.
        return getCidName();
    }

    @Override
    public int hashCode() {
        // Combines the serial number and type code with multiplier 31, counting a null field as 0.
        // For example, a serial hash of 7 and a null type code give 31*(31*1+7)+0 = 1178. This
        // matches equals, which compares the same two fields.
        final int prime = 31;
        int l_result = 1;
        l_result = prime * l_result + ((getSerialNumber() == null) ? 0 : getSerialNumber().hashCode());
        l_result = prime * l_result + ((getTypeCode() == null) ? 0 : getTypeCode().hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Uses instanceof rather than an exact class check, so instances of different
        // ColaDiscoveryResult subclasses can be equal.
        if (!(obj instanceof ColaDiscoveryResult)) {
            return false;
        }

        final ColaDiscoveryResult l_other = (ColaDiscoveryResult) obj;
        // Serial numbers match when both are null or both are equal. Two results with the same
        // serial number and type code are therefore equal even if their firmware, names or
        // endpoints differ.
        if (getSerialNumber() == null) {
            if (l_other.getSerialNumber() != null) {
                return false;
            }
        } else if (!getSerialNumber().equals(l_other.getSerialNumber())) {
            return false;
        }

        if (getTypeCode() == null) {
            if (l_other.getTypeCode() != null) {
                return false;
            }
        } else if (!getTypeCode().equals(l_other.getTypeCode())) {
            return false;
        }
        return true;
    }

	@Override
	public ByteOrder getFraming(String protocol) {		
		// Framing and port number are looked up per protocol, with the protocol string passed
		// unchanged to the helper.
		return m_scanResultHelper.getFraming(protocol);
	}

	@Override
	public long getPortNumber(String protocol) {
		return m_scanResultHelper.getPortNumber(protocol);
	}

	@Override
	public boolean isConfirmConfiguration() {
		// This and the following check flags each return the matching flag that the helper reads
		// from the stored node.
		return m_scanResultHelper.isConfirmConfigurationFlag();
	}

	@Override
	public boolean isCheckConfiguration() {
		return m_scanResultHelper.isCheckConfigurationFlag();
	}

	@Override
	public boolean isCheckEnvironment() {
		return m_scanResultHelper.isCheckEnvironmentFlag();
	}

	@Override
	public boolean isCheckApplicationInterfaces() {
		return m_scanResultHelper.isCheckApplicationInterfacesFlag();
	}

	@Override
	public boolean isCheckDevice() {
		return m_scanResultHelper.isCheckDeviceFlag();
	}

	@Override
	public boolean isRunSetupProcedure() {
		return m_scanResultHelper.isRunSetupProcedureFlag();
	}

	@Override
	public boolean isCheckFirmware() {
		return m_scanResultHelper.isCheckFirmwareFlag();
	}

	@Override
	public boolean isWait() {
		return m_scanResultHelper.isWaitFlag();
	}
	
	@Override
	public IDANode getAuxEntry(String key) {
		// Returns one aux entry as a node by its key; getAuxEntries supplies the set of keys to
		// iterate over.
		return m_scanResultHelper.getAuxEntry(key);
	}

	@Override
	public Set<String> getAuxEntries() {
		return m_scanResultHelper.getAuxEntryKeys();
	}
	
	@Override
	public List<Endpoint> getEndpoints() {
		return m_scanResultHelper.getEndpoints();
	}
	
	
	
}
