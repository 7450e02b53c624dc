/*
 * Holds one remembered IP configuration of a device: whether DHCP was used, the manual address,
 * subnet mask and gateway, and when it was last used. An entry is built either from a discovery
 * result or from a preferences child node whose name is the timestamp, and store writes it back
 * the same way. Equality and hashing cover only the settings, not the time. compareTo returns 0
 * for equal settings and otherwise orders by time, which lets IPHistory keep one entry per
 * setting, ordered oldest first.
 */
package de.galrivio.sopas.et.ipconfig;

import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.api.scan.results.IHttpScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.EthernetColaDiscoveryResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.prefs.Preferences;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class IPHistoryEntry implements Comparable<IPHistoryEntry> {

    /** Access point to i18n */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(IPHistoryEntry.class);

    private Date m_lastUsed;

    private final boolean m_dhcp;

    private final InetAddress m_ipAddress;

    private final InetAddress m_subnetMask;

    private final InetAddress m_gateway;

    /**
     * For DHCP all three addresses are left null, so DHCP entries of the same device are all
     * equal.
     */
    IPHistoryEntry(IDiscoveryResult scanResult, boolean dhcp) {
        m_lastUsed = new Date();
        m_dhcp = dhcp;

        if (scanResult instanceof IAutoIPScanResult) {
            IAutoIPScanResult l_res = (IAutoIPScanResult) scanResult;
            m_ipAddress = m_dhcp ? null : l_res.getIPAddress();
            m_subnetMask = m_dhcp ? null : l_res.getNetmask();
            m_gateway = m_dhcp ? null : l_res.getGateway();
        } else if (scanResult instanceof IHttpScanResult) {
            IHttpScanResult l_res = (IHttpScanResult) scanResult;
            m_ipAddress = m_dhcp ? null : l_res.getIPAddress();
            m_subnetMask = m_dhcp ? null : l_res.getNetmask();
            m_gateway = m_dhcp ? null : l_res.getGateway();
        } else {
            // Any result that is neither an auto IP nor an HTTP scan result is cast to
            // EthernetColaDiscoveryResult, whose gateway comes from getDefaultGateway.
            EthernetColaDiscoveryResult l_res = (EthernetColaDiscoveryResult) scanResult;
            m_ipAddress = m_dhcp ? null : l_res.getIPAddress();
            m_subnetMask = m_dhcp ? null : l_res.getNetmask();
            m_gateway = m_dhcp ? null : l_res.getDefaultGateway();
        }
    }

    /**
     * The child node name is parsed as the timestamp: a four-digit year, month and day, an
     * underscore, then hours, minutes and seconds; a name in another form throws ParseException.
     */
    IPHistoryEntry(Preferences prefs, String date) throws UnknownHostException, ParseException {
        Preferences l_node = prefs.node(date);

        m_lastUsed = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).parse(date);
        // A missing Variant key counts as manual.
        m_dhcp = l_node.get("Variant", "Manual").equals("DHCP");

        String l_ipAddress = l_node.get("IpAddress", null);
        // Stored addresses are ignored for DHCP, and missing keys give null, matching what store
        // leaves out.
        m_ipAddress = (!m_dhcp && (l_ipAddress != null)) ? InetAddress.getByName(l_ipAddress) : null;

        String l_subnetMask = l_node.get("Netmask", null);
        m_subnetMask = (!m_dhcp && (l_subnetMask != null)) ? InetAddress.getByName(l_subnetMask) : null;

        String l_gateway = l_node.get("Gateway", null);
        m_gateway = (!m_dhcp && (l_gateway != null)) ? InetAddress.getByName(l_gateway) : null;
    }

    void store(Preferences prefs) {
        // The node name has one-second resolution and uses the same pattern the reading
        // constructor parses.
        Preferences l_node = prefs.node(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(m_lastUsed));

        l_node.put("Variant", m_dhcp ? "DHCP" : "Manual");

        // Null addresses are not written, and the reading constructor turns a missing key back
        // into null.
        if (m_ipAddress != null) {
            l_node.put("IpAddress", m_ipAddress.getHostAddress());
        }
        if (m_subnetMask != null) {
            l_node.put("Netmask", m_subnetMask.getHostAddress());
        }
        if (m_gateway != null) {
            l_node.put("Gateway", m_gateway.getHostAddress());
        }
    }

    public Date getLastUsed() {
        return m_lastUsed;
    }

    public StringProperty lastUsedTextProperty() {
        // Formats the last use as medium date and short time in the default locale.
        return new SimpleStringProperty(SimpleDateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(m_lastUsed));
    }

    public boolean isDHCP() {
        return m_dhcp;
    }

    public StringProperty dhcpTextProperty() {
        return new SimpleStringProperty(m_dhcp ? RES.getString("yes") : RES.getString("no"));
    }

    public InetAddress getIpAddress() {
        return m_ipAddress;
    }

    public StringProperty ipAddressTextProperty() {
        // Empty text for a null address, as in DHCP entries.
        return new SimpleStringProperty(m_ipAddress == null ? "" : m_ipAddress.getHostAddress());
    }

    public InetAddress getSubnetMask() {
        return m_subnetMask;
    }

    public StringProperty subnetMaskTextProperty() {
        return new SimpleStringProperty(m_subnetMask == null ? "" : m_subnetMask.getHostAddress());
    }

    public InetAddress getGateway() {
        return m_gateway;
    }

    public StringProperty gatewayTextProperty() {
        return new SimpleStringProperty(m_gateway == null ? "" : m_gateway.getHostAddress());
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;

        // 1231 and 1237 are the values Boolean.hashCode uses for true and false; m_lastUsed is
        // left out to match equals.
        result = prime * result + (m_dhcp ? 1231 : 1237);
        result = prime * result + ((m_gateway == null) ? 0 : m_gateway.hashCode());
        result = prime * result + ((m_ipAddress == null) ? 0 : m_ipAddress.hashCode());
        result = prime * result + ((m_subnetMask == null) ? 0 : m_subnetMask.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IPHistoryEntry l_other = (IPHistoryEntry) obj;
        // Compares settings only; two entries with the same settings but different times are
        // equal.
        if (m_dhcp != l_other.m_dhcp)
            return false;
        if (m_gateway == null) {
            if (l_other.m_gateway != null)
                return false;
        } else if (!m_gateway.equals(l_other.m_gateway))
            return false;
        if (m_ipAddress == null) {
            if (l_other.m_ipAddress != null)
                return false;
        } else if (!m_ipAddress.equals(l_other.m_ipAddress))
            return false;
        if (m_subnetMask == null) {
            if (l_other.m_subnetMask != null)
                return false;
        } else if (!m_subnetMask.equals(l_other.m_subnetMask))
            return false;

        return true;
    }

    @Override
    public int compareTo(IPHistoryEntry o) {
        // Returns 0 for equal settings so that TreeSet treats them as one; otherwise the earlier
        // last use sorts first, and entries with different settings but the same Date also give 0.
        return equals(o) ? 0 : m_lastUsed.compareTo(o.m_lastUsed);
    }
}
