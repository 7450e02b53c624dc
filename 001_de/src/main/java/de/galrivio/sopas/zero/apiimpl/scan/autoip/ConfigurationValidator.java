package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ConfigurationValidator {

    private static final byte[] ADDRESS_0_0_0_0 = new byte[4];

    private static final Logger LOG = Logger.getLogger(ConfigurationValidator.class.getName());

    private static final Collection<Subnet> INVALID_HOST_ADDRESSES;

    static {

        final ArrayList<Subnet> l_tmp = new ArrayList<Subnet>();

        try {

            // add 0.0.0.0
            l_tmp.add(new Subnet(Inet4Address.getByAddress(ADDRESS_0_0_0_0), 8));

            // add 127.0.0.0
            byte[] l_tmp127 = {
                    (byte) 127,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            };

            l_tmp.add(new Subnet(Inet4Address.getByAddress(l_tmp127), 8));

            // add 224.0.0.0 (class D)
            byte[] l_tmp224 = {
                    (byte) 224,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            };

            l_tmp.add(new Subnet(Inet4Address.getByAddress(l_tmp224), 4));

            // add 240.0.0.0 (class E)
            byte[] l_tmp240 = {
                    (byte) 240,
                    (byte) 0,
                    (byte) 0,
                    (byte) 0
            };

            l_tmp.add(new Subnet(Inet4Address.getByAddress(l_tmp240), 4));

        } catch (final UnknownHostException l_e) {

            // should never happen since all arrays have 4 bytes.
            l_e.printStackTrace();

        } finally {

            // Assigned in finally so the final field is always set. If an earlier add had thrown,
            // only the ranges added before it would be checked.
            INVALID_HOST_ADDRESSES = Collections.unmodifiableCollection(l_tmp);
        }
    };

    private final INetwork m_network;

    ConfigurationValidator(final INetwork network) {

        m_network = network;
    }

    /**
     * <ol>
     * <li>Validate the sensor address (and the gateway if set) w.r.t.<br>
     * a) Class D<br>
     * b) Class E</li>
     * <li>if gateway != null we validate gateway w.r.t. same network as deviceAddr</li>
     * <li>Validate the netmask w.r.t. the netmask rules</li>
     * <li>Validate that the addresses are neither network nor broadcast addresses</li>
     * </ol>
     * 
     * @param ipAddress Address that is assigned to the sensor
     * @param netmask Netmask that is assigned to the sensor
     * @param gateway Gateway that is assigned to the sensor
     * @param hostAddress Address of the network interface at the host
     * @param hostNetmask Netmask of the network interface at the host
     * @param checkReachable True to also check whether the address is already in use
     * 
     * @throws AutoIPException Configuration is invalid
     * @throws IOException Validation failed
     */
    void validateConfiguration(final Inet4Address ipAddress, final Inet4Address netmask, final Inet4Address gateway, final Inet4Address hostAddress, final Inet4Address hostNetmask, final boolean checkReachable) throws IOException {

        // new form of the host address w.r.t. to the definitions of
        // class D f.e.
        validateHostAddress(ipAddress);

        if (gateway != null && !gateway.equals(Inet4Address.getByAddress(ADDRESS_0_0_0_0))) {
            // new form of the host address w.r.t. to the definitions of
            // class D f.e.
            validateHostAddress(gateway);

            // check if the gateway and the new sensor addr are in the same subnet
            validateGateway(ipAddress, netmask, gateway);
        }

        // Must run before the network/broadcast check, which only makes sense for a contiguous
        // mask.
        validateNetmask(netmask);

        if (!validateNetworkAndBroadcastAddress(ipAddress, netmask)) {
            throw AutoIPException.CONFIG_INVALID_HOST_ADDRESS;
        }

        if (gateway != null && !gateway.equals(Inet4Address.getByAddress(ADDRESS_0_0_0_0)) &&
                !validateNetworkAndBroadcastAddress(gateway, netmask)) {
            throw AutoIPException.CONFIG_INVALID_GATEWAY;
        }

        // when activated, the routine checks also if the new address
        // already exists
        if (checkReachable) {
            // Only this conflict test depends on checkReachable. The reachability test below
            // always runs.
            if (m_network.hasAddressConflict(ipAddress)) {
                throw AutoIPException.CONFIG_ADDRESSCONFLICT;
            }
        }

        // Runs last, so any format error is reported before CONFIG_UNREACHABLE.
        if (!validateReachable(ipAddress, netmask, hostAddress, hostNetmask)) {
            throw AutoIPException.CONFIG_UNREACHABLE;
        }
    }

    /**
     * Checks if the ip and netmask address is reachable from the given host address
     * @param sensorAddress Address assigned to the sensor
     * @param sensorNetmask Netmask assigned to the sensor
     * @param hostAddress Address of the host network interface
     * @param hostNetmask Netmask of the host network interface
     * @throws IOException Address test failed
     */
    boolean validateReachable(final Inet4Address sensorAddress, final Inet4Address sensorNetmask, final Inet4Address hostAddress, final Inet4Address hostNetmask) throws IOException {

        // Values are compared only with bitwise AND and equality, so the sign of the int does not
        // matter.
        final int l_sensorAddressBytes = addressToInt(sensorAddress);
        final int l_hostAddressBytes = addressToInt(hostAddress);
        final int l_netmaskBytes = addressToInt(sensorNetmask) | addressToInt(hostNetmask);

        if ((l_hostAddressBytes & l_netmaskBytes) == (l_sensorAddressBytes & l_netmaskBytes)) {
            LOG.log(Level.FINE, new StringBuilder("Sensor reachable. Sensor address = ").append(sensorAddress).toString());
            return true;
        }

        LOG.log(Level.FINE, new StringBuilder("Sensor not reachable. Sensor address = ").append(sensorAddress).toString());
        return false;
    }

    /**
     * Validate gateway w.r.t. same subnet as deviceAddr by ANDing the address and
     * netmask
     * 
     * @param ipAddress Address that is assigned to the sensor
     * @param netmask Netmask that is assigned to the sensor
     * @param gateway Gateway that is assigned to the sensor
     * 
     * @throws AutoIPException IP gateway is not valid
     */
    private static void validateGateway(final Inet4Address ipAddress, final Inet4Address netmask, final Inet4Address gateway) throws AutoIPException {

        // The netmask has not been validated yet at this point.
        final int l_ipAddressBytes = addressToInt(ipAddress);
        final int l_netmaskBytes = addressToInt(netmask);
        final int l_gatewayBytes = addressToInt(gateway);

        if ((l_ipAddressBytes & l_netmaskBytes) != (l_gatewayBytes & l_netmaskBytes)) {
            LOG.log(Level.FINE, new StringBuilder("Invalid Gateway: ").append(gateway).append("[address = ").append(ipAddress).append(", netmask=").append(netmask).toString());
            throw AutoIPException.CONFIG_INVALID_GATEWAY;
        }

        LOG.log(Level.FINE, new StringBuilder("Valid Gateway: ").append(gateway).toString());
    }

    /**
     * Validate the host address whether it is already subject to another
     * purpose. F.e. multicast address, local address, class D,E address classes
     * 
     * @param address Address that is assigned to the sensor
     * @throws AutoIPException IP address is not valid
     */
    static void validateHostAddress(final Inet4Address address) throws AutoIPException {

        for (final Subnet l_subnet : INVALID_HOST_ADDRESSES) {

            if (l_subnet.contains(address)) {
                throw AutoIPException.CONFIG_INVALID_HOST_ADDRESS;
            }
        }
    }

    /**
     * Validate whether the netmask is valid. This means there is no zero bit
     * which comes after 1 bits in the netmask. A zero mask and masks with
     * one of the two lowest bits set are not allowed.
     * 
     * @param netmask Netmask that is assigned to the sensor
     * @throws AutoIPException netmask is not valid
     */
    private static void validateNetmask(final Inet4Address netmask) throws AutoIPException {

        // Bit 0 here is the least significant bit (see getBitAt), so the loops below walk from the
        // last address byte upward.
        int l_netmaskBytes = addressToInt(netmask);

        // mask must not be zero and the two lowest bits must be zero
        if (l_netmaskBytes != 0 && (l_netmaskBytes & 0x03) == 0) {

            // This loop always stops, because the mask was checked to be non-zero.
            int l_pos = 0;

            // Skip the leading zeros
            while (!getBitAt(l_netmaskBytes, l_pos)) {
                l_pos++;
            }

            // validate the rest: all remaining bits must be set
            for (int i = l_pos; i < 32; i++) {

                if (!getBitAt(l_netmaskBytes, i)) {
                    LOG.log(Level.FINE, new StringBuilder("Invalid Netmask: ").append(netmask).toString());
                    throw AutoIPException.CONFIG_INVALID_NETMASK;
                }
            }

            LOG.log(Level.FINE, new StringBuilder("Netmask is valid: ").append(netmask).toString());

        } else { // zero mask or one of the lowest bits is set
            LOG.log(Level.FINE, new StringBuilder("Invalid Netmask: ").append(netmask).toString());
            throw AutoIPException.CONFIG_INVALID_NETMASK;
        }
    }

    private static boolean validateNetworkAndBroadcastAddress(final Inet4Address address, final Inet4Address mask) {

        final int l_addressBytes = addressToInt(address);
        final int l_netmaskBytes = addressToInt(mask);
        final int l_networkBytes = l_addressBytes & l_netmaskBytes;
        final int l_broadcastBytes = l_networkBytes | ~l_netmaskBytes;

        if (l_addressBytes == l_networkBytes || l_addressBytes == l_broadcastBytes) {
            return false;
        }

        return true;
    }

    private static int addressToInt(final Inet4Address address) {

        final byte[] l_bytes = address.getAddress();

        // Only the low 32 bits are kept. The netmask and subnet checks rely on the first address
        // byte ending up in the most significant bits.
        return (int) ByteArrayUtil.arrayToLong(new ByteBuffer().append(l_bytes), 0, 4);
    }

    private static boolean getBitAt(final int data, final int pos) {

        // pos 0 is the least significant bit. This numbering differs from Subnet.getBitAt.
        final int l_mask = 1 << pos;

        if ((data & l_mask) != 0) {
            return true;
        }

        return false;
    }

    /**
     * A network address with a prefix length in bits, compared bit by bit from the most
     * significant bit of the first byte.
     */
    private static final class Subnet {

        private final InetAddress m_networkAddress;

        private final int m_netmask;

        Subnet(final InetAddress networkAddress, final int netmask) {

            this.m_networkAddress = networkAddress;
            this.m_netmask = netmask;
        }

        boolean contains(final InetAddress hostAddress) {

            // Compares only the first m_netmask bits. A prefix length of 0 would contain every
            // address.
            for (int i = 0; i < m_netmask; i++) {

                if (getBitAt(m_networkAddress, i) != getBitAt(hostAddress, i)) {
                    return false;
                }
            }

            return true;
        }

        private boolean getBitAt(final InetAddress address, final int pos) {

            // pos counts from the most significant bit of byte 0. Example: pos 9 is bit 6 of byte
            // 1.
            if (((address.getAddress()[pos / 8] >> (7 - pos % 8)) & 1) == 1) {
                return true;
            }

            return false;
        }

        @Override
        public String toString() {

            return new StringBuilder(m_networkAddress.getHostAddress()).append("/").append(this.m_netmask).toString();
        }
    }
}
