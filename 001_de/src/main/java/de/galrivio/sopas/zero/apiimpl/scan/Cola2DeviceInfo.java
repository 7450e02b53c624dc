/*
 * Adapts one CoLa-2 discovery result to the device info interface used by the rest of the library.
 * Identity, location, serial number, order data, framing, device status and the configuration
 * flags are read from the wrapped result on every call, so they show the result as it is at call
 * time. Most capability queries return fixed answers instead, and SDD upload and
 * challenge-response support are the only capabilities taken from the result. Of the device-kind
 * checks, only the CoLa-2 one answers true, and its conversion returns this same object.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.internal.communication.TalreviaDeviceInfo;
import de.galrivio.sopas.utils.RemotePath;
import de.galrivio.sopas.zero.api.scan.results.ICola2ScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IColaDiscoveryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Cola2DeviceInfo implements ICola2DeviceInfo {
	/**
	 * Set once by the constructor and read by every delegating getter; a null result makes each of
	 * them throw a NullPointerException.
	 */
	protected final IColaDiscoveryResult m_result;
	public Cola2DeviceInfo(IColaDiscoveryResult result) {
		m_result = result;
	}
	
	private String getVersionString() {
		Integer l_majorVersion = m_result.getVersion().getMajorVersion();
		Integer l_minorVersion = m_result.getVersion().getMinorVersion();
		Integer l_updateVersion = m_result.getVersion().getUpdateVersion();
		Long l_buildNumber = m_result.getVersion().getBuildNumber();
		String l_classifier = m_result.getVersion().getClassifier();
		
		StringBuilder l_versionBuilder = new StringBuilder();
		
		l_versionBuilder.append(l_majorVersion);
		l_versionBuilder.append(".");
		l_versionBuilder.append(l_minorVersion);
		l_versionBuilder.append(".");
		l_versionBuilder.append(l_updateVersion);
		l_versionBuilder.append(".");
		l_versionBuilder.append(l_buildNumber);
		l_versionBuilder.append(l_classifier);
		
		return l_versionBuilder.toString();
	}
	
	@Override
	public IDeviceIdent getDeviceIdent() {
		// Builds a new anonymous ident on every call, and its getters read through to the result
		// when asked rather than copying values now.
		return new IDeviceIdent() {
			@Override
			public String getVersion() {
			    return getVersionString();
			}
			
			@Override
			public String getName() {
				return m_result.getName();
			}
		};
	}

	@Override
	public String getLocationName() {
		return m_result.getApplicationSpecificName();
	}

	@Override
	public Map<Integer, String> getScanInterfaces() {
		return m_result.getScanInterfaces();
	}

	@Override
	public List<RemotePath> getRemotePath() {
	    // Only a hub scan result carries a remote path; any other result yields an immutable empty
	    // list, never null.
	    if(m_result instanceof Cola2EthernetHubScanResult)
	    	return ((Cola2EthernetHubScanResult)m_result).getRemotePath();
	    
	    return Collections.emptyList();
	}

	public ICola2ScanResult<?, ?> getRootDevice() {
		// Unlike getRemotePath, a non-hub result gives null here, so callers must check for it.
		if(m_result instanceof Cola2EthernetHubScanResult)
			return ((Cola2EthernetHubScanResult)m_result).getRootDevice();
		
		return null;
	}

	@Override
	public String getSerialNumber() {
		return m_result.getSerialNumber();
	}

	@Override
	public IDANode getSopasVersion() {
		// There is no SOPAS version node for a CoLa-2 discovered device, so null is returned.
		return null;
	}

	@Override
	public String getFirmwareVersion() {
		// Firmware version and the device ident version are built by the same helper, so the two
		// always agree.
		return getVersionString();
	}

	@Override
	public List<Integer> getHubAddress() {
		// A fresh empty mutable list on every call, while getSubDevices below returns null, so
		// callers must handle the two differently.
		return new ArrayList<Integer>();
	}

	@Override
	public List<Integer> getSubDevices() {
		return null;
	}

	@Override
	public IFirmwareDownloadIdent getFirmwareDownloadIdent() {
		return null;
	}

	/**
	 * From here on, the capability flags are constants that ignore the discovery result, except
	 * for SDD upload support.
	 */
	@Override
	public boolean hasCidUploadSupport() {
		return false;
	}

	@Override
	public boolean hasShortCidUploadSupport() {
		return false;
	}

	@Override
	public boolean hasPmdUploadSupport() {
		return false;
	}

	@Override
	public SegmentSize getSegmentSize() {
		// Fixed segment size _1024, whatever the device reports.
		return IDeviceInfo.SegmentSize._1024;
	}

	@Override
	public boolean hasEventPollingSupport() {
		return false;
	}

	@Override
	public boolean hasProcIndexSupport() {
		return false;
	}

	@Override
	public boolean hasCidChecksumSupport() {
		return false;
	}

	@Override
	public boolean hasCheckPasswordMethodSupport() {
		return false;
	}

	@Override
	public HubFunctionality getHubFunctionality() {
		// NO_SUB_DEVICES matches the empty hub address and null sub-device list above.
		return IDeviceInfo.HubFunctionality.NO_SUB_DEVICES;
	}

	@Override
	public boolean hasSDDUploadSupport() {
		// The only upload capability taken from the discovery result rather than fixed.
		return m_result.isSDDAvailable();
	}

	@Override
	public boolean hasSSDUploadSupport() {
        return false;
	}

	@Override
	public boolean hasSimultaneousMethodsSupport() {
        return false;
	}

	@Override
	public boolean hasHashValueSupport() {
		return false;
	}

	@Override
	public long getAdditionalTimeout() {
		return 0;
	}

	@Override
	public boolean hasBulkTransferSupport() {
		return false;
	}

	@Override
	public boolean isSystem() {
		return false;
	}

	@Override
	public ByteOrder getFraming(String protocol) {
		// The byte order is chosen per protocol name by the result itself.
		return m_result.getFraming(protocol);
	}

	@Override
	public String getOrderNumber() {
		return m_result.getOrderNumber();
	}

	@Override
	public String getTypeCode() {
		return m_result.getTypeCode();
	}

	@Override
	public String getProjectName() {
		return m_result.getProjectName();
	}

	@Override
	public DeviceStatus getDeviceStatus() {
		return m_result.getDeviceStatus();
	}

    @Override
    public boolean isCola2DeviceInfo() {
        return true;
    }

    @Override
    public ICola2DeviceInfo toCola2DeviceInfo() {
        return this;
    }

    @Override
    public boolean isCola2EthernetDeviceInfo() {
        return false;
    }

    @Override
    public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo() {
        return null;
    }

    @Override
    public String getDeviceName() {
        return m_result.getDeviceName();
    }

    @Override
    public boolean isCola2USBDeviceInfo() {
        return false;
    }

    @Override
    public ICola2USBDeviceInfo toCola2USBDeviceInfo() {
        return null;
    }

    @Override
    public boolean isConfirmConfiguration() {
        // The configuration and check flags below are passed through from the result unchanged.
        return m_result.isConfirmConfiguration();
    }

    @Override
    public boolean isCheckConfiguration() {
        return m_result.isCheckConfiguration();
    }

    @Override
    public boolean isCheckEnvironment() {
        return m_result.isCheckEnvironment();
    }

    @Override
    public boolean isCheckApplicationInterfaces() {
        return m_result.isCheckApplicationInterfaces();
    }

    @Override
    public boolean isCheckDevice() {
        return m_result.isCheckDevice();
    }

    @Override
    public boolean isRunSetupProcedure() {
        return m_result.isRunSetupProcedure();
    }

    @Override
    public boolean isCheckFirmware() {
        return m_result.isCheckFirmware();
    }

    @Override
    public boolean isWait() {
        return m_result.isWait();
    }

    @Override
    public boolean hasChallengeResponseSupport() {
        // Whether challenge-response exists at all comes from the result; which version is used is
        // decided separately by getChallengeResponseVersion.
        return m_result.isChallengeResponseAvailable();
    }

    @Override
    public AddressingMode getAddressingMode() {
        return m_result.getAddressingMode();
    }

    @Override
    public boolean isIOLinkDeviceInfo() {
        return false;
    }

    @Override
    public IIOLinkDeviceInfo toIOLinkDeviceInfo() {
        return null;
    }

    @Override
    public boolean isTalrevia() {
        return false;
    }

    @Override
    public TalreviaDeviceInfo toTalreviaDeviceInfo() {
        return null;
    }

    @Override
    public boolean isHttpDeviceInfo() {
        return false;
    }

    @Override
    public IHttpDeviceInfo toHttpDeviceInfo() {
        return null;
    }

    @Override
    public ChallengeResponseVersion getChallengeResponseVersion() {
        // Reads the auxiliary entry "AutV"; without it the device is treated as VERSION_0.
        IDANode l_authVersionResult = m_result.getAuxEntry("AutV");
        if(l_authVersionResult == null)
            return ChallengeResponseVersion.VERSION_0;
        try {
            String l_authVersion = l_authVersionResult.getString();
            // Equality is tested on the constant's version string, so a null string read from the
            // node compares unequal and falls to VERSION_0.
            if(ChallengeResponseVersion.VERSION_1.getVersionString().equals(l_authVersion))
                return ChallengeResponseVersion.VERSION_1;
            return ChallengeResponseVersion.VERSION_0;
        }
        catch (DAInvalidTypeException e) {
            return ChallengeResponseVersion.VERSION_0;
        }
    }
	
}
