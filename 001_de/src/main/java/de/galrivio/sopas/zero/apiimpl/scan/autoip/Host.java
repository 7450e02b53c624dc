/*
 * Represents one discovered sensor: its MAC address, its reported properties and a running score
 * for each host address. Callers add to the scores through reportHostAddressAssignment.
 * getHostAddress picks the address with the best score, and isReachable passes that address, its
 * netmask from INetwork and the sensor's IPAddress and IPMask properties to
 * ConfigurationValidator.validateReachable.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

final class Host implements ISensor {

    private static final Logger LOG = Logger.getLogger(Host.class.getName());

    /** The MacAddress at the sensor */
    private final MacAddress m_macAddress;

    private final Properties m_properties;

    private final INetwork m_network;

    /**
     * Summed scores keyed by host address. The map stays empty until the first
     * reportHostAddressAssignment call; while it is empty, isReachable returns false and
     * getHostAddress returns null.
     */
    private final HashMap<Inet4Address, Integer> m_hostAddressScore;

    Host(final MacAddress macAddress, final INetwork network, final Properties properties) {

        m_hostAddressScore = new HashMap<Inet4Address, Integer>();

        m_macAddress = macAddress;
        m_network = network;
        m_properties = properties;
    }

    public MacAddress getMacAddress() {

        return m_macAddress;
    }

    public Properties getSensorProperties() {

        return m_properties;
    }

    /**
     * Returns true if the address of the sensor and the address of the host are in the same network defined by its netmasks.
     */
    public boolean isReachable() {

        if (m_hostAddressScore.isEmpty()) {
            return false;
        }

        try {

            final InetAddress l_ipAddress = InetAddress.getByName(m_properties.getProperty(IAutoIPConstants.IPADDRESSKEY));
            final InetAddress l_netmask = InetAddress.getByName(m_properties.getProperty(IAutoIPConstants.IPMASKKEY));

            // Only IPv4 is handled. This IllegalArgumentException is not caught below, whereas a
            // failed lookup (an IOException) is logged and gives false.
            if (!(l_ipAddress instanceof Inet4Address && l_netmask instanceof Inet4Address)) {
                throw new IllegalArgumentException();
            }

            return new ConfigurationValidator(m_network).validateReachable((Inet4Address)l_ipAddress, (Inet4Address)l_netmask, (Inet4Address)getHostAddress(),
                (Inet4Address)m_network.getNetmask(getHostAddress()));

        } catch (final IOException e) {

            LOG.log(Level.SEVERE, e.toString());

            return false;
        }
    }

    /**
     * Returns the host address with the highest reported score.
     */
    public InetAddress getHostAddress() {

        InetAddress l_ret = null;
        int l_score = 0;

        // Only a score strictly above the best so far wins, so an address whose total is zero or
        // less is never chosen. Among equal scores, whichever entry the HashMap yields first is
        // kept.
        for (final Map.Entry<Inet4Address, Integer> l_entry : m_hostAddressScore.entrySet()) {

            if (l_entry.getValue() > l_score) {
                l_ret = l_entry.getKey();
                l_score = l_entry.getValue();
            }
        }

        return l_ret;
    }

    public boolean isBeepSupported() {

        final String l_propBeepSupported = getSensorProperties().getProperty(IAutoIPConstants.IS_BEEP_SUPPORTED);
        return IAutoIPConstants.TRUE.equals(l_propBeepSupported);
    }

    void reportHostAddressAssignment(final Inet4Address hostAddress, final int score) {

        // The first report for an address starts its total at zero, and later reports add to it;
        // for example, scores 2 then 3 give 5.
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
}
