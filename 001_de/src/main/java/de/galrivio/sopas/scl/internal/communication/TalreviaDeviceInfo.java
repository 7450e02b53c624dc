/*
 * Answers device info queries for a device found by TalreVia discovery. Serial number, location
 * name, firmware version and model name are read from the stored discovery info on each call.
 * Every capability flag is false, and SOPAS-only values are null or fixed constants. Being
 * abstract, it is only used through subclasses; at this level it reports itself as neither
 * TCP-based nor Cola2.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.talrevia.discovery.IDiscoveryInfo;

import java.util.List;

/**
 * Maps TalreVia discovery data onto IDeviceInfo, with every SOPAS capability reported as absent.
 */
public abstract class TalreviaDeviceInfo implements ITalreviaDeviceInfo {

    /**
     * The only source of device-specific values; getters fetch from it on every call instead of
     * caching.
     */
    protected IDiscoveryInfo m_genInfo;
    
    public TalreviaDeviceInfo(IDiscoveryInfo genInfo) {
        m_genInfo = genInfo;
    }
    
    @Override
    public boolean isTalreviaTCPBased() {
        return false;
    }

    @Override
    public ITalreviaTCPDeviceInfo toTalreviaTCPDeviceInfo() {
        // Throws rather than returning null, so callers must check isTalreviaTCPBased first, which
        // is false in this base class.
        throw new IllegalArgumentException("Not a TCP connection");
    }

    @Override
    public ICola2DeviceInfo toCola2DeviceInfo() {
        return null;
    }

    @Override
    public boolean isSystem() {
        return false;
    }

    @Override
    public boolean isCola2DeviceInfo() {
        return false;
    }

    @Override
    public boolean hasSimultaneousMethodsSupport() {
        return false;
    }

    @Override
    public boolean hasShortCidUploadSupport() {
        return false;
    }

    @Override
    public boolean hasSDDUploadSupport() {
        return false;
    }

    @Override
    public boolean hasProcIndexSupport() {
        return false;
    }

    @Override
    public boolean hasPmdUploadSupport() {
        return false;
    }

    @Override
    public boolean hasHashValueSupport() {
        return false;
    }

    @Override
    public boolean hasEventPollingSupport() {
        return false;
    }

    @Override
    public boolean hasCidUploadSupport() {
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
    public boolean hasBulkTransferSupport() {
        return false;
    }

    @Override
    public List<Integer> getSubDevices() {
        // Sub-devices and the hub address are null rather than empty lists, so callers must check
        // for null before iterating them.
        return null;
    }

    @Override
    public IDANode getSopasVersion() {
        return null;
    }

    @Override
    public String getSerialNumber() {
        return m_genInfo.getSerialNumber();
    }

    @Override
    public SegmentSize getSegmentSize() {
        // A fixed segment size, whatever the discovery data says.
        return IDeviceInfo.SegmentSize._16384;
    }

    @Override
    public String getLocationName() {
        return m_genInfo.getUserDefinedName();
    }

    @Override
    public HubFunctionality getHubFunctionality() {
        // Reported as a device without sub-devices, which matches the null sub-device list.
        return IDeviceInfo.HubFunctionality.NO_SUB_DEVICES;
    }

    @Override
    public List<Integer> getHubAddress() {
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return m_genInfo.getVersion();
    }

    @Override
    public IFirmwareDownloadIdent getFirmwareDownloadIdent() {
        return null;
    }

    @Override
    public IDeviceIdent getDeviceIdent() {
        // A new anonymous ident is built on every call, so two calls give distinct objects; its
        // version is a constant string and its name is the discovered model.
        return new IDeviceIdent() {
            @Override
            public String getVersion() {
                return "1.0.0.0R";
            }
            
            @Override
            public String getName() {
                return m_genInfo.getModel();
            }
        };
    }

    @Override
    public long getAdditionalTimeout() {
        // No extra timeout is added for these devices.
        return 0;
    }

    @Override
    public AddressingMode getAddressingMode() {
        // Always index-based addressing, independent of the discovered device.
        return AddressingMode.BY_INDEX;
    }

}
