package de.galrivio.sopas.scl.internal.communication;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.internal.ISopasInfo;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.RemotePath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Provides information about a device, mostly provided through SOPAS.
 *
 */
class DeviceInfo implements IDeviceInfo
{

    /**
    * The Ident of the device
    */
    private IDeviceIdent m_deviceIdent;

    /**
    * The SOPAS-Version of the device
    */
    private IDANode m_sopasVersion;
    
    /**
    * The Sopas-Info of the device
    */
    private ISopasInfo m_sopasInfo;

    /**
    * The Firmware-Version of the device
    */
    private String m_firmwareVersion = null;

    /**
    * The location name of the device
    */
    private String m_locationName = null;

    /**
    * The additional timeout of the device
    */
    private long m_additionalTimeout = 0;

    /**
    * The firmware download ident of the device
    */
    private IFirmwareDownloadIdent m_firmwareDownloadIdent = null;

    /**
    * The serial number of the device
    */
    private String m_serialNumber = null;

    /**
    * The hub address of the device
    */
    private List<Integer> m_hubAddress = null;

    /**
    * List of sub-devices of the device
    */
    private final ArrayList<Integer> m_subDevices = new ArrayList<Integer>();

    /**
     * Set only through Builder.remotePath, which stores an unmodifiable view of the caller's list.
     * It stays null until then.
     */
    public List<RemotePath> m_remotePath;

    /**
     * Set only through Builder.addressingMode and returned as is by getAddressingMode. It stays
     * null until set.
     */
    public AddressingMode m_addressingMode;


    /**
     * Default constructor.
     *
     */
    protected DeviceInfo()
    {
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getDeviceIdent()
     */
    public IDeviceIdent getDeviceIdent()
    {
        return m_deviceIdent;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getSopasVersion()
     */
    public IDANode getSopasVersion()
    {
        return m_sopasVersion;
    }

    /**
     * Returns the Sopas-Info for this device
     *
     * @return the Sopas-Info.
     */
    @JsonIgnore
    public ISopasInfo getSopasInfo()
    {
        return m_sopasInfo;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getFirmwareVersion()
     */
    public String getFirmwareVersion()
    {
        return m_firmwareVersion;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getLocationName()
     */
    public String getLocationName()
    {
        return m_locationName;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getAdditionalTimeout()
     */
    public long getAdditionalTimeout()
    {
        return m_additionalTimeout;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getSerialNumber()
     */
    public String getSerialNumber()
    {
        return m_serialNumber;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getHubAddress()
     */
    public List<Integer> getHubAddress()
    {
        // Null when the builder never received a hub address. Otherwise it is an unmodifiable copy
        // with one entry per hop.
        return m_hubAddress;
    }


    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getSubDevices()
     */
    public List<Integer> getSubDevices()
    {
        // Callers get a read-only view. The list itself is filled only through Builder.subDevice.
        return Collections.unmodifiableList(m_subDevices);
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasCidUploadSupport()
     */
    public boolean hasCidUploadSupport()
    {
        // All has*Support checks in this class follow the same rule: without SOPAS info the
        // capability is reported as absent, not as an error.
        ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isCidUploadProvided())
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasShortCidUploadSupport()
     */
    public boolean hasShortCidUploadSupport()
    {
        ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isShortCidUploadProvided())
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasEventPollingSupport()
     */
    public boolean hasEventPollingSupport()
    {
        ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isEventPollingSupported())
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasProcIndexSupport()
     */
    public boolean hasProcIndexSupport()
    {
        ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isProcIndexSupported())
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getFirmwareDownloadIdent()
     */
    public IFirmwareDownloadIdent getFirmwareDownloadIdent()
    {
        return m_firmwareDownloadIdent;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasCheckPasswordMethodSupport()
     */
    public boolean hasCheckPasswordMethodSupport()
    {
        ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isCheckPasswordMethodProvided())
        {
            return true;
        }
        return false;
    }

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#getSegmentSize()
     */
    public SegmentSize getSegmentSize()
    {
        ISopasInfo l_sopasInfo = getSopasInfo();
        // Without SOPAS info there is no segment size, so null is returned instead of a default.
        if (l_sopasInfo == null)
            return null;
        // The raw value is used as the ordinal of SegmentSize, so the enum order must match the
        // device encoding. For example, raw 0 selects the first constant. A value outside the enum
        // range throws ArrayIndexOutOfBoundsException.
        return IDeviceInfo.SegmentSize.values()[getSopasInfo().getSegmentSize()];
    }

	@Override
	public HubFunctionality getHubFunctionality() {
		ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo == null)
            return null;
		// Same ordinal mapping as getSegmentSize: the raw hub functionality indexes
		// HubFunctionality.values() directly.
		return IDeviceInfo.HubFunctionality.values()[getSopasInfo().getHubFunctionality()];
	}

    /**
     * @see de.galrivio.sopas.scl.IDeviceInfo#hasSimultaneousMethodsSupport()
     */
	@Override
	public boolean hasSimultaneousMethodsSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isSimultaneousMethodsSupported())
        {
            return true;
        }
        return false;
	}

	@Override
	public boolean hasHashValueSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
        if (l_sopasInfo != null && l_sopasInfo.isHashValueSupported())
        {
            return true;
        }
        return false;
	}

	@Override
	public boolean hasSDDUploadSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
		// Backed by the SOPAS jar upload flag.
		if(l_sopasInfo != null && l_sopasInfo.isJarUploadProvided())
			return true;
		else
			return false;
	}

	@Override
	public boolean hasSSDUploadSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
		// Backed by the system SDD upload flag, not the jar upload flag that hasSDDUploadSupport
		// reads.
		if(l_sopasInfo != null && l_sopasInfo.isSystemSDDUploadSupported())
			return true;
		else
			return false;
	}

	@Override
	public boolean hasPmdUploadSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
		if(l_sopasInfo != null && l_sopasInfo.isPmdUploadProvided())
			return true;
		else
			return false;
	}

	@Override
	public boolean hasBulkTransferSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
		if(l_sopasInfo != null && l_sopasInfo.isBulkTransferSupported())
			return true;
		else
			return false;
	}

	@Override
	public boolean hasCidChecksumSupport() {
		ISopasInfo l_sopasInfo = getSopasInfo();
		if(l_sopasInfo != null && l_sopasInfo.isCidChecksumProvided())
			return true;
		else
			return false;
	}

	@Override
	public boolean isSystem() {
		// True only when SOPAS info exists and marks the device as system capable.
		if(getSopasInfo() != null && getSopasInfo().isSystemCapable())
			return true;
		else
			return false;
	}

    /**
     * Returns the textual representation of this device info object as a
     * comma separated list of name/value pairs.
     *
     * @return the device information as String.
     */
    @Override
    public String toString()
    {
        // Output is a flat list of Name="value" pairs. The SopasInfo entries read the raw flags,
        // while the later entries go through the getters of this class.
        StringBuilder l_ret = new StringBuilder();
        l_ret.append("DeviceIdent=\"").append(getDeviceIdent()).append("\", ");
        l_ret.append("SopasVersion.version=\"").append(getSopasVersion()).append("\", ");
        if (getSopasInfo() != null)
        {
        l_ret.append("SopasInfo.CIDUploadSupported=\"").append(getSopasInfo().isCidUploadProvided()).append("\", ");
        l_ret.append("SopasInfo.ShortUDDUploadSupported=\"").append(getSopasInfo().isShortCidUploadProvided()).append("\", ");
        l_ret.append("SopasInfo.PMDUploadSupported=\"").append(getSopasInfo().isPmdUploadProvided()).append("\", ");
        l_ret.append("SopasInfo.LocationNameExists=\"").append(getSopasInfo().isLocationNameSupported()).append("\", ");
        l_ret.append("SopasInfo.SegmentSize=\"").append(getSopasInfo().getSegmentSize()).append("\", ");
        l_ret.append("SopasInfo.SupportsEventPolling=\"").append(getSopasInfo().isEventPollingSupported()).append("\", ");
        l_ret.append("SopasInfo.hasProcIndex=\"").append(getSopasInfo().isProcIndexSupported()).append("\", ");
        l_ret.append("SopasInfo.CIDChecksumProvided=\"").append(getSopasInfo().isCidChecksumProvided()).append("\", ");
        l_ret.append("SopasInfo.CheckPasswordProvided=\"").append(getSopasInfo().isCheckPasswordMethodProvided()).append("\", ");
        l_ret.append("SopasInfo.hubFunctionality=\"").append(getSopasInfo().getHubFunctionality()).append("\", ");
        l_ret.append("SopasInfo.JarUploadSupported=\"").append(getSopasInfo().isJarUploadProvided()).append("\", ");
        l_ret.append("SopasInfo.hasFirmwareDownloadAlgorithm=\"").append(getSopasInfo().isFirmwareDownloadIdentProvided()).append("\", ");
        l_ret.append("SopasInfo.SimultaneousMethodsSupport=\"").append(getSopasInfo().isSimultaneousMethodsSupported()).append("\", ");
        l_ret.append("SopasInfo.HashValueSupport=\"").append(getSopasInfo().isHashValueSupported()).append("\", ");
        l_ret.append("SopasInfo.HasAdditionalTimeout=\"").append(getSopasInfo().isAdditionalTimeoutProvided()).append("\", ");
        l_ret.append("SopasInfo.BulkTransferSupported=\"").append(getSopasInfo().isBulkTransferSupported()).append("\", ");
        l_ret.append("SopasInfo.IsSystemCapable=\"").append(getSopasInfo().isSystemCapable()).append("\", ");
        l_ret.append("SopasInfo.SystemSDDUploadSupported=\"").append(getSopasInfo().isSystemSDDUploadSupported()).append("\", ");
        }
        l_ret.append("FirmwareVersion=\"").append(getFirmwareVersion()).append("\", ");
        l_ret.append("SerialNumber=\"").append(getSerialNumber()).append("\", ");
        l_ret.append("LocationName=\"").append(getLocationName()).append("\", ");
        l_ret.append("SDD upload support=").append(hasSDDUploadSupport()).append(", ");
        l_ret.append("HubAddress=").append(getHubAddress()).append(", ");
        l_ret.append("SubDevices={").append(getSubDevices()).append("}, ");
        l_ret.append("EventPollingSupport=").append(hasEventPollingSupport()).append(", ");
        l_ret.append("AdditionalTimeout=").append(getAdditionalTimeout()).append(", ");
        l_ret.append("FirmwareDownloadIdent=").append(getFirmwareDownloadIdent()).append(", ");

        return l_ret.toString();
    }

    /**
     * Builder, capable of creating a DeviceInfo object. <b>Note:</b> Once an
     * object is constructed, the same builder instance must not be used again.
     *
     */
    static class Builder
    {
        /**
        * The DeviceInfo
        */
        protected DeviceInfo m_ret;


        /**
         * C'tor is only controllable from within the same package.
         *
         * @param di the DeviceInfo
         */
        Builder(DeviceInfo di)
        {
            // Fills an existing instance in place instead of creating a new one.
            m_ret = di;
        }

        /**
         * C'tor is only controllable from within the same package.
         *
         */
        Builder()
        {
            // A fresh DeviceInfo starts with all optional fields null, an additional timeout of 0
            // and no sub devices.
            m_ret = new DeviceInfo();
        }

        /**
         * Sets the deviceIdent property.
         *
         * @param deviceIdent the device ident
         * @return this builder
         */
        Builder deviceIdent(IDeviceIdent deviceIdent)
        {
            // Every setter calls checkState first, so use after build() fails with
            // IllegalStateException instead of altering an object already handed out.
            checkState();
            m_ret.m_deviceIdent = deviceIdent;
            return this;
        }

        /**
         * Sets the m_sopasVersion property.
         *
         * @param sopasVersion the version
         * @return this builder
         */
        Builder sopasVersion(IDANode sopasVersion)
        {
            checkState();
            m_ret.m_sopasVersion = sopasVersion;
            return this;
        }

        /**
         * Sets the m_firmwareVersion property.
         * 
         * @param firmwareVersion the firmware version
         * 
         * @return this builder
         */
        Builder firmwareVersion(String firmwareVersion)
        {
            checkState();
            m_ret.m_firmwareVersion = firmwareVersion;
            return this;
        }
        
        /**
         * Sets the m_serialNumber property.
         * 
         * @param serialNumber the serial number
         * 
         * @return this builder
         */
        Builder serialNumber(String serialNumber)
        {
            checkState();
            m_ret.m_serialNumber = serialNumber;
            return this;
        }
        
        /**
         * Sets the m_locationName property.
         * 
         * @param locationName the location name
         * 
         * @return this builder
         */
        Builder locationName(String locationName)
        {
            checkState();
            m_ret.m_locationName = locationName;
            return this;
        }

        /**
         * Sets the m_additionalTimeout property.
         * 
         * @param additionalTimeout the additional timeout
         * 
         * @return this builder
         */
        Builder additionalTimeout(long additionalTimeout)
        {
            checkState();
            m_ret.m_additionalTimeout = additionalTimeout;
            return this;
        }

        /**
         * Sets the m_firmwareDownloadIdent property.
         * 
         * @param firmwareDownloadIdent the firmwareDownloadIdent
         * 
         * @return this builder
         */
        Builder firmwareDownloadIdent(IFirmwareDownloadIdent firmwareDownloadIdent)
        {
            checkState();
            m_ret.m_firmwareDownloadIdent = firmwareDownloadIdent;
            return this;
        }

        /**
         * Sets the hubAddress property.
         *
         * @param hubAddress the hub address, one sub address for each hop
         * @return this builder
         */
        Builder hubAddress(HubAddress hubAddress)
        {
            checkState();
            // Copies the sub addresses into a new list, so {2, 5} becomes [2, 5]. Later changes to
            // the source array do not reach this list. hubAddress must not be null.
            List<Integer> l_list = new ArrayList<Integer>();
            for (int i = 0; i < hubAddress.getSubAddresses().length; i++)
                l_list.add(hubAddress.getSubAddresses()[i]);
            m_ret.m_hubAddress = (Collections.unmodifiableList(l_list));
            return this;
        }

        Builder addressingMode(AddressingMode addressingMode)
        {
            checkState();
            m_ret.m_addressingMode = addressingMode;
            return this;
        }

        Builder remotePath(List<RemotePath> remotePath)
        {
            checkState();
            // unmodifiableList wraps the caller's list without copying, so later changes to that
            // list remain visible. A null argument throws NullPointerException.
            m_ret.m_remotePath = Collections.unmodifiableList(remotePath);
            return this;
        }

        /**
         * Adds a sub device.
         *
         * @param subDeviceAddress the sub device address
         * @return this builder
         */
        Builder subDevice(Integer subDeviceAddress)
        {
            checkState();
            // Appends in call order. Duplicates and null are stored as given.
            m_ret.m_subDevices.add(subDeviceAddress);
            return this;
        }

        /**
        * Sets the Sopas info 
        * @param sopasInfo the sopas info
        * @return this builder
        */
        Builder sopasInfo(ISopasInfo sopasInfo){
            checkState();
            m_ret.m_sopasInfo = sopasInfo;
            return this;
        }

        /** Checks that the state of the object is ok.
         *
         * @exception IllegalStateException,
         *            if s.th. is wrong
         */
        protected void checkState()
        {
            // m_ret is null only after build(), which makes the builder single-use.
            if (m_ret == null)
            {
                throw new IllegalStateException();
            }
        }

        /**
         * Builds the final DeviceInfo object.
         *
         * @return the DeviceInfo object
         */
        DeviceInfo build()
        {
            try
            {
                // The finally block clears m_ret after the return value is taken. The object is
                // therefore handed out once, setters then throw, and a second build() returns
                // null.
                return m_ret;
            }
            finally
            {
                m_ret = null;
            }
        }
    }

	@Override
	public boolean isCola2DeviceInfo() {
		// here does not model a cola device info
		return false;
	}

	@Override
	public ICola2DeviceInfo toCola2DeviceInfo() {
		// here does not model a cola device info
		return null;
	}
	
	@Override
	public boolean isIOLinkDeviceInfo() {
		// here does not model a IO link device info
		return false;
	}
	
	@Override
	public IIOLinkDeviceInfo toIOLinkDeviceInfo() {
		// here does not model a IO link device info
		return null;
	}

	@Override
	public AddressingMode getAddressingMode() {
		// Comes from the builder field, not from the SOPAS info.
		return m_addressingMode;
	}

	@Override
	public boolean isTalrevia() {
		// here does not model a Talrevia device info
		return false;
	}

	@Override
	public TalreviaDeviceInfo toTalreviaDeviceInfo() {
		// here does not model a Talrevia device info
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

}
