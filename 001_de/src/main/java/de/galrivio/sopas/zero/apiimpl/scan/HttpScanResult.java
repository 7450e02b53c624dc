/*
 * Combines a web server endpoint (address and port) with an IAutoIPResult record from discovery
 * into one scan result. The constructor gives the base class HttpSettings and HttpScanSettings
 * built from that same address and port, and derives a device identity from the record's
 * properties. Most getters read named string entries from the record's properties, but location,
 * serial number and firmware version prefer the base class device info when it is present. The
 * status starts as REACHABLE and decides both isReachable and which address getIPAddress reports.
 * createDiscoveryScanSettings copies the Ethernet scan settings given at construction into a
 * CoLa-A AutoIP scan.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IConnectionID;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ColaEthernetScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IAutoIPResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IScanConstants;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class HttpScanResult extends ScanResult<HttpSettings, HttpScanSettings> implements IHttpScanResult {

    private final InetAddress m_ipAddress;
    private final int         m_webserverPort;
    /**
     * Discovery record whose properties feed nearly every getter; it also takes part in equals and
     * hashCode.
     */
    private IAutoIPResult     m_sensor;
    private final IDeviceIdent m_deviceIdent;
    /**
     * Starts as REACHABLE; getIPAddress returns the stored web server address only in this state
     * and otherwise parses the record's IPAddress entry.
     */
    private IAutoIPScanResult.AutoIPStatus m_status = IAutoIPScanResult.AutoIPStatus.REACHABLE;
    /**
     * Source of every value copied in createDiscoveryScanSettings, so it must be non-null before
     * that method is called.
     */
    private ColaEthernetScanSettings                 m_newScanSettings;

    HttpScanResult(IAutoIPResult sensor, IDeviceInfo deviceInfo,
            InetAddress ipAddress, int webserverPort,
            ColaEthernetScanSettings newScanSettings) 
            throws UnknownHostException {
        // The scan settings cover just this one address, so a rescan built from them probes a
        // single host at the given web server port.
        super(deviceInfo,
                new HttpSettings.Builder(ipAddress, webserverPort).build(),
                new HttpScanSettings.Builder(Collections.<InetAddress>singletonList(ipAddress)).webserverPort(webserverPort).build());
        
        this.m_sensor = sensor;
        this.m_ipAddress = ipAddress;
        this.m_webserverPort = webserverPort;
        this.m_newScanSettings = newScanSettings;

        // Must come after the field assignments above, because getSensor reads m_sensor; a null
        // sensor fails here with a NullPointerException.
        final String deviceType = getSensor().getSensorProperties().getProperty("DeviceType");
        // A missing FirmwareVersion entry gives an empty version string rather than null, while a
        // missing DeviceType stays null.
        final String deviceVersion = getSensor().getSensorProperties().getProperty("FirmwareVersion", "");

        this.m_deviceIdent = new DeviceIdent(deviceType, deviceVersion);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IConnectionID getConnectionId() {
        return new ConnectionID(m_ipAddress.getHostAddress() + ":" + m_webserverPort);
    }


    /**
     * Returns IP address of the web server
     * 
     * @return IP address of the web server
     */
    public InetAddress getWebserverAddress() {
        return m_ipAddress;
    }


    /**
     * Returns port of the web server
     * 
     * @return port of the web server
     */
    public int getWebserverPort() {
        return m_webserverPort;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#isHttpResult
     */
    @Override
    public boolean isHttpResult() {
        return true;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#toHttpScanResult
     */
    @Override
    public HttpScanResult toHttpScanResult() {
        return this;
    }


    private IAutoIPResult getSensor() {
        return m_sensor;
    }


    @Override
    public int getConfigDuration() {
        // A missing IPConfigDuration entry yields 1000; a non-numeric entry makes Integer.parseInt
        // throw NumberFormatException. IPManager.setIPAddress takes the larger of this value and
        // the one reported by the configuration call.
        return Integer.parseInt(m_sensor.getSensorProperties().getProperty("IPConfigDuration", "1000"));
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getHostAddress
     */
    @Override
    public InetAddress getHostAddress() {
        return m_sensor.getHostAddress();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public InetAddress getNetmask() {

        // Returns null when there is no record, no IPMask entry, or text that cannot be resolved;
        // in the last case the stack trace is printed first.
        if (getSensor() == null) {
            return null;
        }

        String l_netMask = getSensor().getSensorProperties().getProperty("IPMask");

        if (l_netMask == null) {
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


    /**
     * {@inheritDoc}
     */
    @Override
    public InetAddress getGateway() {

        if (getSensor() == null) {
            return null;
        }

        // Same pattern as getNetmask but reads the IPGateway entry; null on a missing record, a
        // missing entry or unresolvable text.
        String l_netMask = getSensor().getSensorProperties().getProperty("IPGateway");

        if (l_netMask == null) {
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


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult#getAutoIPStatus
     */
    @Override
    public IAutoIPScanResult.AutoIPStatus getAutoIPStatus() {
        return m_status;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getDeviceIdent
     */
    @Override
    public IDeviceIdent getDeviceIdent() {
        return m_deviceIdent;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getLocationName
     */
    @Override
    public String getLocationName() {
        // Base class device info wins when present; only without it is the LocationName entry
        // used, which may itself be null.
        if(getDeviceInfo() != null) {
            return super.getLocationName();
        }
        return getSensor().getSensorProperties().getProperty("LocationName");
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getSerialNumber
     */
    @Override
    public String getSerialNumber() {
        // Same precedence as getLocationName, falling back to the SerialNumber entry.
        if(getDeviceInfo() != null) {
            return super.getSerialNumber();
        }
        return getSensor().getSensorProperties().getProperty("SerialNumber");
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getFirmwareVersion
     */
    @Override
    public String getFirmwareVersion() {
        // Unlike the read in the constructor, this fallback returns null, not an empty string,
        // when FirmwareVersion is missing.
        if(getDeviceInfo() != null) {
            return super.getFirmwareVersion();
        }
        return getSensor().getSensorProperties().getProperty("FirmwareVersion");
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getMacAddress
     */
    @Override
    public String getMacAddress() {
        // Taken from the MACAddr entry only; device info is not consulted here.
        return getSensor().getSensorProperties().getProperty("MACAddr");
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult#getIPAddress
     */
    @Override
    public InetAddress getIPAddress() {

        // For any status other than REACHABLE the address comes from the record's IPAddress entry;
        // text that cannot be resolved yields null.
        if (m_status != IAutoIPScanResult.AutoIPStatus.REACHABLE) {

            String l_ipAddress = getSensor().getSensorProperties().getProperty("IPAddress");

            try {
                return InetAddress.getByName(l_ipAddress);
            } catch (UnknownHostException e) {
                return null;
            }
        }

        // In the REACHABLE state the web server address given at construction is reported.
        return m_ipAddress;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getPort
     */
    @Override
    public int getPort() {
        return m_webserverPort;
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IScanResult#getName
     */
    @Override
    public String getName() {
        return getDeviceIdent().getName();
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isReachable() {
        // True only for REACHABLE and REACHABLE_DUPLICATE; every other status counts as
        // unreachable.
        if ((getAutoIPStatus() != IAutoIPScanResult.AutoIPStatus.REACHABLE) && (getAutoIPStatus() != IAutoIPScanResult.AutoIPStatus.REACHABLE_DUPLICATE)) {
            return false;
        }

        return true;
   }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult#hasDHCPClient
     */
    @Override
    public boolean hasDHCPClient() {
        // The raw property object is compared with IScanConstants.TRUE, so a missing entry or any
        // other value gives false.
        Object l_hasDHCPClient = m_sensor.getSensorProperties().get("HasDHCPClient");

        return IScanConstants.TRUE.equals(l_hasDHCPClient);
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult#isDHCPClientEnabled
     */
    @Override
    public boolean isDHCPClientEnabled() {

        Object l_isDHCPClientEnabled = m_sensor.getSensorProperties().get("DHCPClientEnabled");

        // Both entries must match IScanConstants.TRUE: an enabled flag on a device without a DHCP
        // client still gives false.
        if (hasDHCPClient() && IScanConstants.TRUE.equals(l_isDHCPClientEnabled)) {
            return true;
        }

        return false;
    }


    @Override
    public boolean isBeepSupported() {

        return getSensor().isBeepSupported();
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult#isIPAdressChangeable
     */
    @Override
    public boolean isIPAdressChangeable() {

        // A missing Configerable entry means the address counts as changeable; otherwise only a
        // value equal to IScanConstants.TRUE allows a change.
        Object l_isConfigurable = getSensor().getSensorProperties().get("Configerable");

        if (l_isConfigurable == null) {
            return true;
        }

        return IScanConstants.TRUE.equals(l_isConfigurable);
    }


    /**
     * @see de.galrivio.sopas.zero.api.scan.results.IHttpScanResult#getWebserverUrl
     */
    @Override
    public String getWebserverUrl() {
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = 1;
        // Uses the same three fields as equals (identity, record, status), so equal results hash
        // alike; address and port are part of neither.
        l_result = l_prime * l_result + ((m_deviceIdent == null) ? 0 : m_deviceIdent.hashCode());
        l_result = l_prime * l_result + ((m_sensor == null) ? 0 : m_sensor.hashCode());
        l_result = l_prime * l_result + ((m_status == null) ? 0 : m_status.hashCode());
        return l_result;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance never equals an HttpScanResult.
        if (getClass() != obj.getClass())
            return false;
        HttpScanResult l_other = (HttpScanResult) obj;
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
        // Status is an enum, so reference comparison is enough here.
        if (m_status != l_other.m_status)
            return false;
        return true;
    }

    
    @Override
    public List<ScanSettings> createDiscoveryScanSettings() {
        
        ArrayList<ScanSettings> l_scanSettings = new ArrayList<ScanSettings>();

        // The dialect is fixed to COLA_A; the remaining options are copied one by one from
        // m_newScanSettings.
        AutoIPScanSettings.Builder l_builder = new AutoIPScanSettings.Builder(ColaDialect.COLA_A);
        l_builder.additionalTimeout(m_newScanSettings.getAdditionalTimeout());
        l_builder.byteOrder(m_newScanSettings.getByteOrder());
        l_builder.colaAddressingMode(m_newScanSettings.getAddressingMode());
        l_builder.connectTimeout(m_newScanSettings.getConnectTimeout());
        l_builder.deviceFilter(m_newScanSettings.getDeviceFilter());
        l_builder.duplexMode(m_newScanSettings.getDuplexMode());
        l_builder.hubscanEnabled(m_newScanSettings.isHubscanEnabled());
        // Converted to arrays because the builder takes arrays for addresses and ports.
        l_builder.ipAdresses(m_newScanSettings.getIpAddresses().toArray(new InetAddress[] {}));

        Integer[] l_array = m_newScanSettings.getPorts().toArray(new Integer[] {});
        l_builder.ports(l_array);

        l_builder.scanTimeout(m_newScanSettings.getScanTimeout());

        l_scanSettings.add(l_builder.build());

        // The returned list holds exactly one settings object.
        return l_scanSettings;
    }


    @Override
    public IHttpScanResult.Type getType() {
        return IHttpScanResult.Type.ColaAB;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        
        StringBuilder l_sb = new StringBuilder("HTTP Result: ");
        
        // getIPAddress may resolve the IPAddress entry here when the status is not REACHABLE; the
        // record's own toString is appended last.
        l_sb.append("IP: ").append(getIPAddress()).append(" ");
        l_sb.append("MAC: ").append(getMacAddress()).append(" ");
        l_sb.append(m_sensor.toString());

        return l_sb.toString();
    }
    

}
