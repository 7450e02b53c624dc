/*
 * Represents a device found over Ethernet, answering address, DHCP and protocol queries from the
 * data held by the inherited scan result helper. Host addresses that can see the device are scored
 * through reportHostAddressAssignment. The best-scoring address drives both getHostAddress and the
 * subnet test in isReachable. Conversions to USB, hub or serial views throw, while
 * toEthernetScanResult returns this object.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.internal.communication.ColaProtocol;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class EthernetColaDiscoveryResult extends ColaDiscoveryResult implements IEthernetColaDiscoveryResult {

    private static final Logger LOG = Logger.getLogger(EthernetColaDiscoveryResult.class.getName());

    private INetwork m_network;

    /**
     * When set, isReachable returns true without any subnet comparison, as long as some host
     * address has been reported.
     */
    private boolean m_unicastAble;

    public EthernetColaDiscoveryResult(final INetwork network, final IDANode scanResultNode,
            final boolean unicastAble) {
        super(scanResultNode);
        m_unicastAble = unicastAble;
        m_network = network;
    }

    @Override
    public MacAddress getMacAddress() {
        return new MacAddress(m_scanResultHelper.getMacAddress());
    }

    @Override
    public INetwork getNetwork() {
        return m_network;
    }

    @Override
    public boolean isReachable() {

        // With no reported host address there is nothing to compare against, so the device counts
        // as unreachable.
        if (m_hostAddressScore.isEmpty()) {
            return false;
        }
        if (m_unicastAble) {
            return true;
        }

        try {
            final InetAddress l_sensorAddress = getIPAddress();
            final InetAddress l_sensorNetmask = getNetmask();
            if ((l_sensorAddress instanceof Inet4Address) && (l_sensorNetmask instanceof Inet4Address)) {
                // The subnet test uses the device's own netmask and the netmask the network
                // reports for the chosen host address.
                return ConfigurationValidator.validateReachable((Inet4Address) getIPAddress(), (Inet4Address) getNetmask(),
                    (Inet4Address) getHostAddress(), (Inet4Address) m_network.getNetmask(getHostAddress()));
            }
            // Reached only when the device address or netmask is not IPv4. This exception is not
            // an IOException, so it propagates out of isReachable.
            throw new IllegalArgumentException();
        } catch (final IOException e) {
            // An IOException is logged, and the method falls through to false.
            LOG.log(Level.SEVERE, e.toString());

        }
        return false;
    }

    @Override
    public boolean isUnicastAble() {
        return m_unicastAble;
    }

    @Override
    public InetAddress getIPAddress() {
        return m_scanResultHelper.getIPAddress();
    }

    @Override
    public InetAddress getNetmask() {
        return m_scanResultHelper.getNetmask();
    }

    @Override
    public InetAddress getDefaultGateway() {
        return m_scanResultHelper.getDefaultGateway();
    }

    @Override
    public Boolean isUsingDHCP() {
        return m_scanResultHelper.isUsingDHCP();
    }

    @Override
    public boolean supportsDHCP() {
        return m_scanResultHelper.supportsDHCP();
    }

    @Override
    public short getIPConfigDuration() {
        return m_scanResultHelper.getIPConfigDuration();
    }

    @Override
    public boolean isZeroconfSupported() {
        return m_scanResultHelper.isZeroconfSupported();
    }

    @Override
    public void reportHostAddressAssignment(final InetAddress hostAddress, final int score) {
        // Scores accumulate per address, starting from zero on the first report, and negative
        // scores lower a total. Example: reports (A,2), (B,3), (A,2) leave A at 4 and B at 3.
        if (!m_hostAddressScore.containsKey(hostAddress)) {
            m_hostAddressScore.put(hostAddress, 0);
        }
        m_hostAddressScore.put(hostAddress, m_hostAddressScore.get(hostAddress) + score);
    }

    @Override
    public InetAddress getHostAddress() {
        InetAddress l_ret = null;
        int l_score = 0;
        for (final Map.Entry<InetAddress, Integer> l_entry : m_hostAddressScore.entrySet()) {
            // Only totals above zero can win, and a tie keeps the entry met first, so the result
            // is null when no address has a positive total.
            if (l_entry.getValue() > l_score) {
                l_ret = l_entry.getKey();
                l_score = l_entry.getValue();
            }
        }
        return l_ret;
    }

    @Override
    public boolean isEthernet() {
        return true;
    }

    @Override
    public boolean isUSB() {
        return false;
    }

    @Override
    public boolean isSerial() {
        return false;
    }

    @Override
    public IEthernetColaDiscoveryResult toEthernetScanResult() {
        return this;
    }

    @Override
    public IUSBColaDiscoveryResult toUSBScanResult() {
        throw new UnsupportedOperationException("Ethernet result cannot be handled as USB result");
    }
    
    @Override
    public IEthernetHubColaDiscoveryResult toHubResult() {
        throw new UnsupportedOperationException("Ethernet result cannot be handled as Hub result");
    }

    @Override
    public IEthernetColaDiscoveryResult toSerialScanResult() {
        throw new UnsupportedOperationException("Ethernet result cannot be handled as Serial result");
    }

    @Override
    public boolean isHubResult() {
        return false;
    }

    @Override
    public short getDeviceInfoVersion() {
        return m_scanResultHelper.getDeviceInfoVersion();
    }

    @Override
    public ColaProtocol getHighestCola2Version() {
        return m_scanResultHelper.getHighestCola2Version();
    }

}
