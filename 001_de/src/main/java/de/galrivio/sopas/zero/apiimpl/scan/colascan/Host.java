/*
 * Describes a device found by auto-IP style discovery, identified by MAC address and a Properties
 * set. Address, netmask, beep support and name are read from that set by key. Like the Ethernet
 * result, it scores candidate host addresses and uses the best one both for getHostAddress and for
 * the subnet test in isReachable.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Host implements IAutoIPResult {

    private static final Logger LOG = Logger.getLogger(Host.class.getName());

    private final MacAddress m_macAddress;

    private final Properties m_properties;

    private final INetwork m_network;

    /**
     * Accumulated score per host address, filled only through reportHostAddressAssignment.
     */
    private final HashMap<Inet4Address, Integer> m_hostAddressScore = new HashMap<Inet4Address, Integer>();

    Host(final MacAddress macAddress, final INetwork network, final Properties sensorProperties) {
        m_macAddress = macAddress;
        m_network = network;
        m_properties = sensorProperties;
    }

    @Override
    public MacAddress getMacAddress() {
        return m_macAddress;
    }

    @Override
    public Properties getSensorProperties() {
        return m_properties;
    }

    @Override
    public boolean isReachable() {

        if (m_hostAddressScore.isEmpty()) {
            return false;
        }

        try {
            // Address and mask come from the IPAddress and IPMask properties as text. A string
            // that cannot be resolved raises UnknownHostException, which is logged below and
            // yields false.
            final InetAddress l_sensorAddress = InetAddress.getByName(m_properties.getProperty("IPAddress"));
            final InetAddress l_sensorNetmask = InetAddress.getByName(m_properties.getProperty("IPMask"));
            if ((l_sensorAddress instanceof Inet4Address) && (l_sensorNetmask instanceof Inet4Address)) {
                return ConfigurationValidator.validateReachable((Inet4Address) l_sensorAddress, (Inet4Address) l_sensorNetmask,
                    (Inet4Address) getHostAddress(), (Inet4Address) m_network.getNetmask(getHostAddress()));
            }
            // This is not an IOException, so a non-IPv4 value escapes the catch below.
            throw new IllegalArgumentException();
        } catch (final IOException e) {
            LOG.log(Level.SEVERE, e.toString());

        }
        return false;
    }

    @Override
    public InetAddress getHostAddress() {
        InetAddress l_ret = null;
        int l_score = 0;
        for (final Map.Entry<Inet4Address, Integer> l_entry : m_hostAddressScore.entrySet()) {
            // The comparison is strictly greater, so totals of zero or below never win, and among
            // equal totals the first in HashMap iteration order is kept.
            if (l_entry.getValue() > l_score) {
                l_ret = l_entry.getKey();
                l_score = l_entry.getValue();
            }
        }
        return l_ret;
    }

    @Override
    public boolean isBeepSupported() {
        String l_propBeepSupported = m_properties.getProperty("IsBeepSupported");
        return IScanConstants.TRUE.equals(l_propBeepSupported);
    }

    void reportHostAddressAssignment(final Inet4Address hostAddress, final int score) {
        // The first report starts the address at zero and later reports add to it; scores 1 then 2
        // give 3.
        if (!m_hostAddressScore.containsKey(hostAddress)) {
            m_hostAddressScore.put(hostAddress, 0);
        }
        m_hostAddressScore.put(hostAddress, m_hostAddressScore.get(hostAddress) + score);
    }

    @Override
    public String toString() {
        final StringBuilder l_ret = new StringBuilder();
        if (getHostAddress() != null) {
            l_ret.append(getHostAddress()).append(" ");
        }
        l_ret.append(m_macAddress).append(" ");
        l_ret.append("[").append(m_properties).append("]");

        return l_ret.toString();
    }
    
    @Override
    public String getName() {
        // The DeviceType entry is read with Properties.get and cast to String, so a missing key
        // returns null.
        return (String) getSensorProperties().get("DeviceType");
    }    


}
