/*
 * Checks a proposed IPv4 setting for a sensor (address, netmask and optional gateway) and whether
 * a host address can reach that sensor. Each failure is signalled by throwing one of the shared
 * DeviceScanException constants. validateConfiguration runs the checks in a fixed order, so the
 * first failing check decides which exception the caller sees. addressToInt turns addresses into
 * 32-bit ints so masks can be applied with plain bitwise operators, while the nested Subnet
 * compares prefixes bit by bit on the raw address bytes. INVALID_HOST_ADDRESSES is built once in
 * the static initializer and only read afterwards.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ConfigurationValidator {

    /**
     * Four zero bytes, used both as the base of a blocked subnet and as the gateway value that
     * means no gateway is set.
     */
    private static final byte[] ADDRESS_0_0_0_0 = new byte[4];

    private static final Logger LOG = Logger.getLogger(ConfigurationValidator.class.getName());

    /**
     * Subnets an address may not fall in: 0/8, 127/8, 224/4 and 240/4. They are wrapped as
     * unmodifiable so validateHostAddress iterates a fixed set.
     */
    private static final Collection<Subnet> INVALID_HOST_ADDRESSES;

    static {
        ArrayList<Subnet> l_tmp = new ArrayList<ConfigurationValidator.Subnet>();
        try {
            l_tmp.add(new Subnet(Inet4Address.getByAddress(ADDRESS_0_0_0_0), 8));
            l_tmp.add(new Subnet(Inet4Address.getByAddress(new byte[] { (byte) 127, 0, 0, 0 }), 8));
            l_tmp.add(new Subnet(Inet4Address.getByAddress(new byte[] { (byte) 224, 0, 0, 0 }), 4));
            l_tmp.add(new Subnet(Inet4Address.getByAddress(new byte[] { (byte) 240, 0, 0, 0 }), 4));
        } catch (UnknownHostException l_e) {
            l_e.printStackTrace();
        } finally {
            // Assigned in finally so the final field is set even if an address could not be built;
            // it then holds only the subnets added before the failure.
            INVALID_HOST_ADDRESSES = Collections.unmodifiableCollection(l_tmp);
        }
    }

    private ConfigurationValidator() {

    }

    static void validateConfiguration(INetwork network, Inet4Address ipAddress, Inet4Address netmask, Inet4Address gateway,
            Inet4Address hostAddress, Inet4Address hostNetmask, boolean checkReachable) throws DeviceScanException,
            UnknownHostException {
        // check if ip-address is valid
        validateHostAddress(ipAddress);
        if (!validateNetworkAndBroadcastAddress(ipAddress, netmask)) {
            throw DeviceScanException.CONFIG_INVALID_HOST_ADDRESS;
        }
        // check if gateway is valid
        if (gateway != null) {

            if (!gateway.equals(Inet4Address.getByAddress(ADDRESS_0_0_0_0))) {
                // Any DeviceScanException from these two checks is replaced by
                // CONFIG_INVALID_GATEWAY, so callers only see that one constant for gateway
                // failures.
                try {
                    validateHostAddress(gateway);
                    validateGateway(ipAddress, netmask, gateway);
                } catch (DeviceScanException e) {
                    throw DeviceScanException.CONFIG_INVALID_GATEWAY;
                }
                if (!validateNetworkAndBroadcastAddress(gateway, netmask)) {
                    throw DeviceScanException.CONFIG_INVALID_GATEWAY;
                }
            }
        }
        // check if netmask is valid
        validateNetmask(netmask);
        // check for address conflict
        if (checkReachable && network.hasAddressConflict(ipAddress)) {
            throw DeviceScanException.CONFIG_ADDRESSCONFLICT;
        }
        // check if the sensor is reachable from the host
        if (!validateReachable(ipAddress, netmask, hostAddress, hostNetmask)) {
            throw DeviceScanException.CONFIG_UNREACHABLE;
        }

    }

	/**
	 * Only asks the network for a conflict; none of the format checks of validateConfiguration run
	 * here.
	 */
	static boolean checkIsAddressInUse(INetwork network,
			Inet4Address ipAddress) {
		return network.hasAddressConflict(ipAddress);
	}

    static boolean validateReachable(Inet4Address sensorAddress, Inet4Address sensorNetmask, Inet4Address hostAddress,
            Inet4Address hostNetmask) {
        try {
            // A non-null interface means the sensor address is one of this machine's own
            // addresses, which counts as reachable without a subnet test.
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(sensorAddress);
            if (networkInterface != null) {
                return true;
            }
        } catch (SocketException e) {
            LOG.log(Level.SEVERE,
                    new StringBuilder("Socket exception while checking for local ip of sensor.").append(e.getMessage()).toString());
        }
        
        int l_sensorAddressBytes = addressToInt(sensorAddress);
        int l_hostAddressBytes = addressToInt(hostAddress);
        int l_netmaskBytes = addressToInt(sensorNetmask) | addressToInt(hostNetmask);
        if ((l_hostAddressBytes & l_netmaskBytes) == (l_sensorAddressBytes & l_netmaskBytes)) {
            LOG.log(Level.FINE, new StringBuilder("Sensor reachable. Sensor address = ").append(sensorAddress).toString());
            return true;
        }
        LOG.log(Level.FINE, new StringBuilder("Sensor not reachable. Sensor address = ").append(sensorAddress).toString());
        return false;
    }

    private static void validateGateway(Inet4Address ipAddress, Inet4Address netmask, Inet4Address gateway)
            throws DeviceScanException {
        int l_ipAddressBytes = addressToInt(ipAddress);
        int l_netmaskBytes = addressToInt(netmask);
        int l_gatewayBytes = addressToInt(gateway);
        if ((l_ipAddressBytes & l_netmaskBytes) != (l_gatewayBytes & l_netmaskBytes)) {
            LOG.log(Level.FINE, new StringBuilder("Invalid Gateway: ").append(gateway).append("[address = ").append(ipAddress)
                    .append(", netmask=").append(netmask).toString());
            throw DeviceScanException.CONFIG_UNREACHABLE_GATEWAY;
        }
        LOG.log(Level.FINE, new StringBuilder("Valid Gateway: ").append(gateway).toString());

    }

    private static void validateHostAddress(Inet4Address address) throws DeviceScanException {
        for (final Subnet l_subnet : INVALID_HOST_ADDRESSES) {
            if (l_subnet.contains(address)) {
                throw DeviceScanException.CONFIG_INVALID_HOST_ADDRESS;
            }
        }
    }

    private static void validateNetmask(Inet4Address netmask) throws DeviceScanException {
        int l_netmaskBytes = addressToInt(netmask);
        // Zero is rejected, and so is any mask with either of its two lowest bits set. When the
        // int holds the first byte in its top bits, this rules out prefixes longer than 30 bits.
        // Because zero is excluded here, the first loop below always stops before bit 32.
        if (l_netmaskBytes == 0 || (l_netmaskBytes & 3) != 0) {
            LOG.log(Level.FINE, new StringBuilder("Invalid Netmask: ").append(netmask).toString());
            throw DeviceScanException.CONFIG_INVALID_NETMASK;
        }
        int l_pos = 0;

        // skip the trailing zero bits, all bits above must be set
        while (!getBitAt(l_netmaskBytes, l_pos)) {
            l_pos++;
        }
        // Every bit from the lowest set bit up to bit 31 must be set. A gap, as in the int
        // 0xFF00FF00, throws at bit 16.
        while (l_pos < 32) {
            if (!getBitAt(l_netmaskBytes, l_pos)) {
                LOG.log(Level.FINE, new StringBuilder("Invalid Netmask: ").append(netmask).toString());
                throw DeviceScanException.CONFIG_INVALID_NETMASK;
            }
            l_pos++;
        }
        LOG.log(Level.FINE, new StringBuilder("Netmask is valid: ").append(netmask).toString());
    }

    private static boolean validateNetworkAndBroadcastAddress(Inet4Address address, Inet4Address netmask) {

        int l_addressBytes = addressToInt(address);
        int l_netmaskBytes = addressToInt(netmask);
        int l_networkBytes = (l_addressBytes & l_netmaskBytes);
        int l_broadcastBytes = l_networkBytes | (~l_netmaskBytes);

        if ((l_addressBytes == l_networkBytes) || (l_addressBytes == l_broadcastBytes)) {
            return false;
        }

        return true;
    }

    private static int addressToInt(Inet4Address address) {
        byte[] l_bytes = address.getAddress();
        // The long from ByteArrayUtil is narrowed to int. Callers only apply bitwise operators and
        // equality to the result, never ordering, so the sign of the value plays no role.
        long l_temp = ByteArrayUtil.arrayToLong(new ByteBuffer().append(l_bytes), 0, 4);
        return (int) l_temp;
    }

    private static boolean getBitAt(int data, int pos) {
        // Bit 0 is the least significant bit of the int.
        int l_mask = 1 << pos;
        return ((data & l_mask) != 0);
    }

    /**
     * Address range given as a base address and a prefix length in bits.
     */
    private static final class Subnet {

        private final InetAddress m_networkAddress;
        private final int m_netmask;

        Subnet(InetAddress networkAddress, int netmask) {
            m_networkAddress = networkAddress;
            m_netmask = netmask;
        }

        boolean contains(InetAddress hostAddress) {
            for (int i = 0; i < m_netmask; i++) {
                if (getBitAt(m_networkAddress, i) != getBitAt(hostAddress, i)) {
                    return false;
                }
            }
            return true;
        }

        private boolean getBitAt(InetAddress address, int pos) {
            // Here bit 0 is the most significant bit of the first byte, unlike the outer getBitAt.
            // The shift moves the wanted bit to the lowest position before masking.
            byte l_byte = address.getAddress()[pos / 8];
            l_byte = (byte) (l_byte >> (7 - pos % 8));
            return (l_byte & 1) == 1;
        }

        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString() {
            return new StringBuilder(String.valueOf(m_networkAddress.getHostAddress())).append("/").append(m_netmask).toString();
        }

    }

}
