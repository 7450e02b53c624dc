/*
 * Carries out address configuration, DHCP switching and beeps through one ColaDiscovery instance,
 * serializing those three calls with a single lock so two threads cannot configure at once.
 * validateConfiguration runs without the lock and maps the shared DeviceScanException instances it
 * catches to ValidationResult values. calculateReachableInetAddress proposes an IPv4 address in
 * the host's subnet, drawing random host bits per octet and retrying up to five times while
 * ColaDiscovery reports the address in use. The getIPAsString helpers format addresses for log
 * messages.
 */
package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.zero.api.scan.IIPConfigResult;
import de.galrivio.sopas.zero.api.scan.results.IAutoIPScanResult;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.ColaDiscovery;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.DeviceScanException;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.IDiscoveryResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link IIPManager} interface.
 *
 * Calls of setIPAddress, setDHCPEnabled and beep from different threads are synchronized.
 */
public class IPManager implements IIPManager {

    private static final Logger LOG      = Logger.getLogger(IPManager.class.getName());

    /**
     * Guards m_colaDiscovery in setIPAddress, setDHCPEnabled and beep.
     */
    private final Lock m_lock = new ReentrantLock();


    private ColaDiscovery m_colaDiscovery = null;

    public IPManager() {
        // The one discovery object used by every method here, created once per manager.
        m_colaDiscovery = new ColaDiscovery(false, true);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IIPConfigResult setIPAddress(IDiscoveryResult scanResult, InetAddress ipAddress, InetAddress netmask, InetAddress gateway) throws IOException {
        // Locked before the try so the finally block unlocks only a lock this thread actually
        // holds.
        m_lock.lock();
        boolean hasScanResult = scanResult != null;
        try {
            // Scan result, address and netmask are required; the gateway is passed on unchecked
            // and may be null.
            Assert.evalAssertion(hasScanResult);
            Assert.evalAssertion(ipAddress != null);
            Assert.evalAssertion(netmask != null);
            try {
                final IIPConfigResult l_manualConfigurationResult = m_colaDiscovery.setManualConfiguration(scanResult, ipAddress, netmask, gateway);

                // The config duration is held both in the scan result and in the config result; use the larger one.
                int l_maxConfigDuration = l_manualConfigurationResult.getConfigDuration();
                if(scanResult instanceof IAutoIPScanResult){ 
                	// E.g. a scan result reporting 3000 and a configuration result of 1200 leave
                	// 3000 in the returned result; other scan result types keep the configuration
                	// result's own value.
                	l_maxConfigDuration = Math.max(((IAutoIPScanResult)scanResult).getConfigDuration(), l_manualConfigurationResult.getConfigDuration());
                } 
                l_manualConfigurationResult.setConfigDuration(l_maxConfigDuration);

                return l_manualConfigurationResult;

            } catch (UnknownHostException e) {

                // UnknownHostException is caught before its superclass IOException; it reaches the
                // caller as an unchecked IllegalArgumentException with the cause kept.
                throw new IllegalArgumentException("Cannot parse arguments for setIPAddress.", e);

            } catch (IOException e) {

                // Other I/O failures are logged at warning level and rethrown unchanged.
                LOG.warning("IOException during setIPAddress: " + e.getMessage());
                throw e;
            }

        } finally {
            m_lock.unlock();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public IIPConfigResult setDHCPEnabled(IDiscoveryResult scanResult) throws IOException {

        m_lock.lock();
        boolean hasScanResult = scanResult != null;

        try {
            Assert.evalAssertion(hasScanResult);
            // Holds the lock for the whole DHCP request, so it cannot interleave with setIPAddress
            // or beep.
            return m_colaDiscovery.setDHCPConfiguration(scanResult);

        } finally {
            m_lock.unlock();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean beep(IAutoIPScanResult scanResult) throws IOException {

        m_lock.lock();
        boolean hasScanResult = scanResult != null;

        try {
            Assert.evalAssertion(hasScanResult);
            return m_colaDiscovery.beep(scanResult);

        } finally {
            m_lock.unlock();
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public ValidationResult validateConfiguration(InetAddress newIpAddress, InetAddress netmask, InetAddress gateway, InetAddress hostAddress,
            boolean checkReachable) throws IOException {
        try {
            // Runs without the lock; a normal return means the configuration passed, and VALID is
            // returned below.
            m_colaDiscovery.validateConfiguration(newIpAddress, netmask, gateway, hostAddress, checkReachable);
        } catch (DeviceScanException e) {

            // Exceptions are compared by identity with the shared DeviceScanException constants;
            // CONFIG_UNREACHABLE maps to UNREACHABLE_HOST_ADDRESS, and an instance matching none
            // of them ends at VALID.
            if (e == DeviceScanException.CONFIG_INVALID_HOST_ADDRESS) {
                return ValidationResult.INVALID_HOST_ADDRESS;
            }

            if (e == DeviceScanException.CONFIG_INVALID_NETMASK) {
                return ValidationResult.INVALID_NETMASK;
            }

            if (e == DeviceScanException.CONFIG_INVALID_GATEWAY) {
                return ValidationResult.INVALID_GATEWAY;
            }

            if (e == DeviceScanException.CONFIG_ADDRESSCONFLICT) {
                return ValidationResult.ADDRESSCONFLICT;
            }

            if (e == DeviceScanException.CONFIG_UNREACHABLE) {
                return ValidationResult.UNREACHABLE_HOST_ADDRESS;
            }

        }


        return ValidationResult.VALID;

    }

    /**
     * Calculates a IP within the same subnet as the local host.
     */
    public InetAddress calculateReachableInetAddress(InetAddress hostIP, InetAddress hostNetmask) throws UnknownHostException {
        
        // Counts attempts; after five the last candidate is returned even if it is still in use.
        int l_tryCount = 0;
        InetAddress l_ret = hostIP;

        do {
            l_tryCount++;
            // Only the first four bytes are used, so both arguments are expected to be IPv4
            // addresses.
            byte[]l_hostIP = hostIP.getAddress();
            byte[]l_hostNetmask = hostNetmask.getAddress();
            byte[]l_deviceIP = new byte[4];
                       
            LOG.log(Level.INFO,"Calculating valid IP address for host IP " + getIPAsString(l_hostIP) + " and subnet mask " + getIPAsString(l_hostNetmask));
    
            // create initial IP from net-id and host-id (=0)
            for(int i=0;i<4;i++) {
                l_deviceIP[i] = (byte)(l_hostIP[i] & l_hostNetmask[i]);
            }
            LOG.log(Level.INFO,"The NET-ID of the PC is: " + getIPAsString(l_deviceIP));
    
            // randomly calculate host id
            for(int i=0;i<4;i++) {
                // An octet with mask 0 gets a random value from 2 to 251 that differs from the
                // host's octet; octets with mask 255 keep the network value.
                if(l_deviceIP[i] == 0 && l_hostNetmask[i] == 0) {
                    
                    do {
                        Random l_rndGen = new Random();
                        l_deviceIP[i] = (byte)(l_rndGen.nextInt(250) + 2);    // leading zero (=network address) and 255 (=broadcast address) should be avoided
                    } while(l_deviceIP[i] == l_hostIP[i]);
                    
                } else if(l_hostNetmask[i] != 0 && l_hostNetmask[i] != (byte)0xFF){
                    
                    // calculate the number of leading bits that are set to one
                    int j = 0;
                    // Counts the mask octet's leading one bits by subtracting 128, 64, 32 and so
                    // on while the rest stays non-negative; 240 gives j = 4 after 128, 64, 32 and
                    // 16 succeed.
                    int l_netmaskTupel = l_hostNetmask[i] & 0xFF;
                    int l_div = 256;
                    int l_test = 0;
                    while(l_div > 1) {
                        l_div = l_div >> 1;
                        l_test = l_netmaskTupel-l_div;
                        if(l_test > -1) {
                            j++;
                            l_netmaskTupel = (byte)l_test;
                        }
                    }
    
                    // calculate the number of bit's that left to calculate one host-id
                    int l_length = 8 - j;
                    // Number of host values in this octet minus one: a mask octet of 240 leaves 4
                    // bits, so 15.
                    int l_range = (int)Math.pow((double) 2, (double) l_length)-1;
                    
                    // Fewer than two host ids from 2 on (e.g. a 255.255.254.0 mask): keep the net-id here.
                    if(l_range > 3) {
                        do {
                            Random l_rndGen = new Random();
                            // With range 15 the random part is 2 to 14, ORed onto the network
                            // bits: for host octet 37 and mask 240 this yields 34 to 46, drawn
                            // again while it equals 37.
                            l_deviceIP[i] = (byte)((l_hostIP[i] & l_hostNetmask[i]) | (l_rndGen.nextInt(l_range-2) + 2));    // leading zero (=network address) and last Ip (=broadcast address) should be avoided
                        } while(l_deviceIP[i] == l_hostIP[i]);
                    }
                }     
            }
    
            LOG.log(Level.INFO,"New IP address: " + getIPAsString(l_deviceIP));
            // The candidate is checked by isAddressInUse in the loop condition; a free address
            // ends the loop early, otherwise fresh random octets are drawn.
            l_ret = InetAddress.getByAddress(l_deviceIP);
                    
        } while(m_colaDiscovery.isAddressInUse(l_ret) && l_tryCount < 5);
        
        return l_ret;
    }

    /**
     * @param ip    IP address as a byte array
     * @return IP address as String
     */
    public static String getIPAsString(byte[] ip) {
        InetAddress l_addr = null;
        try {
            // getByAddress accepts four or sixteen bytes; any other length leaves l_addr null and
            // trips the assertion with "Incorrect IP address".
            l_addr = InetAddress.getByAddress(ip);
        } catch(UnknownHostException e) {
            
        }
        
        Assert.evalAssertion(l_addr != null, "Incorrect IP address");
        return l_addr.toString().replace("/", "");
    }

    /**
     * @param addr  IP address as an InetAddress
     * @return IP address as a String
     */
    public static String getIPAsString(InetAddress addr) {
        // No null check and no resolution: the text is the address's toString with every slash
        // removed, so an address carrying a host name keeps that name in front.
        return addr.toString().replace("/", "");
    }

}
