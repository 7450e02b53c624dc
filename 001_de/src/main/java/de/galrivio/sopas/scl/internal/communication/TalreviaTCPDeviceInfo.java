/*
 * Describes a device found by TalreVia discovery as a TCP-based TalreVia device. The constructor
 * copies the IP address and port from the discovery record once, while getDeviceName and
 * isReachable ask the record, m_genInfo, on every call. The TalreVia and TCP conversions return
 * this object, and the Ethernet, USB, IO-Link and HTTP conversions return null with matching false
 * flags.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.talrevia.discovery.IDiscoveryInfo;
import de.galrivio.sopas.utils.RemotePath;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * TalreVia device respective TCP based device.
 * @see ITalreviaTCPDeviceInfo
 */
public class TalreviaTCPDeviceInfo
    extends TalreviaDeviceInfo
    implements ITalreviaTCPDeviceInfo
{

    /**
     * The IP address.
     */
    private InetAddress m_ipAddress;
    /**
     * The port.
     */

    private int m_port;
    /**
     * An empty String.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Takes the address and port from genInfo at construction, so getIPAddress and getPort keep
     * these values even if the discovery record later reports others; genInfo must not be null, as
     * its getters are called here.
     */
    public TalreviaTCPDeviceInfo(IDiscoveryInfo genInfo)
    {
        super(genInfo);
        m_ipAddress = genInfo.getIPAddress();
        m_port = genInfo.getPort();
    
    }
    
    /**
     * The TCP and TalreVia conversions both return this object, so the flags and conversions stay
     * consistent.
     */
    @Override
    public boolean isTalreviaTCPBased()
    {
        return true;
    }
    
    @Override
    public ITalreviaTCPDeviceInfo toTalreviaTCPDeviceInfo()
    {
        return this;
    }


    /**
     * Returns whatever address the discovery record gave at construction, including null if it
     * gave none.
     */
    @Override
    public InetAddress getIPAddress()
    {
        return m_ipAddress;
    }

    @Override
    public int getPort()
    {
        return m_port;
    }
    
    @Override
    public boolean isTalrevia()
    {
        return true;
    }
    
    @Override
    public ITalreviaDeviceInfo toTalreviaDeviceInfo()
    {
        return this;
    }

    @Override
    public ByteOrder getFraming(String protocol)
    {
        // TODO Implement!
        return null;
    }

    @Override
    public String getOrderNumber()
    {
        // TODO Implement!
        return null;
    }

    @Override
    public String getTypeCode()
    {
        // TODO Implement!
        return EMPTY_STRING;
    }

    @Override
    public String getProjectName()
    {
        // TODO Implement!
        return null;
    }

    @Override
    public ICola2DeviceInfo.DeviceStatus getDeviceStatus()
    {
        // TODO Implement!
        return null;
    }

    @Override
    public boolean isConfirmConfiguration()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCheckConfiguration()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCheckEnvironment()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCheckApplicationInterfaces()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCheckDevice()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isRunSetupProcedure()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCheckFirmware()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isWait()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean isCola2EthernetDeviceInfo()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public boolean hasChallengeResponseSupport()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo()
    {
        // TODO Implement!
        return null;
    }

    @Override
    public boolean isCola2USBDeviceInfo()
    {
        // TODO Implement!
        return false;
    }

    @Override
    public ICola2USBDeviceInfo toCola2USBDeviceInfo()
    {
        // TODO Implement!
        return null;
    }

    /**
     * The discovery record's model is used as the device name, read afresh on each call.
     */
    @Override
    public String getDeviceName()
    {
        return m_genInfo.getModel();
    }

    /**
     * Reachability is asked of the discovery record on each call, not cached at construction like
     * the address and port.
     */
    @Override
    public boolean isReachable()
    {
       return m_genInfo.isReachable();
    }

    /**
     * No remote path is held, so this returns null rather than an empty list.
     */
    @Override
    public List<RemotePath> getRemotePath()
    {
        return null;
    }

    /**
     * Returns null, not an empty map, so callers must check before iterating.
     */
    @Override
    public Map<Integer, String> getScanInterfaces()
    {
        return null;
    }

    @Override
    public boolean hasSSDUploadSupport()
    {
        return false;
    }

    @Override
    public boolean isIOLinkDeviceInfo()
    {
        return false;
    }

    @Override
    public IIOLinkDeviceInfo toIOLinkDeviceInfo()
    {
        return null;
    }

    @Override
    public boolean isHttpDeviceInfo()
    {
        return false;
    }

    @Override
    public IHttpDeviceInfo toHttpDeviceInfo()
    {
        return null;
    }

    /**
     * Fixed at VERSION_0, while hasChallengeResponseSupport reports false.
     */
    @Override
    public ChallengeResponseVersion getChallengeResponseVersion()
    {
        return ChallengeResponseVersion.VERSION_0;
    }

}
