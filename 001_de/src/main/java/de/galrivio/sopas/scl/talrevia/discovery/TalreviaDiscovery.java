package de.galrivio.sopas.scl.talrevia.discovery;

import de.galrivio.sopas.scl.talrevia.TalreviaDevice;
import de.galrivio.sopas.scl.talrevia.transport.Transport;
import de.galrivio.sopas.scl.talrevia.transportlayer.IpRetriever;

import java.net.InetAddress;
import java.util.List;

/**
 * Static holder for the discovery used across the process. setDiscovery can swap in another
 * implementation.
 */
public class TalreviaDiscovery {

    private static ITalreviaDiscovery ms_discovery;


    /**
     * When no instance is installed, each call builds a new default discovery and does not store
     * it.
     */
    public static ITalreviaDiscovery getInstance(){
        return ms_discovery == null ? createTalreviaDiscovery(): ms_discovery;
    }

    private static ITalreviaDiscovery createTalreviaDiscovery() {
        IpRetriever.IIpRetriever l_ipRetriever = IpRetriever.defaultRetriever();
        DiscoveryInfoBuilder.IDiscoveryInfoBuilder l_builder = new DiscoveryInfoBuilder.BasicDiscoveryInfoBuilder(l_ipRetriever);
        return new TransportCentricDiscovery(l_builder);
    }

    /**
     * The installed instance is returned by every later getInstance until clearDiscovery.
     */
    public static void setDiscovery(ITalreviaDiscovery discovery){
        ms_discovery = discovery;
    }

    public static void clearDiscovery(){
        ms_discovery = null;
    }

    /**
     * Called once per discovered device, in transport order. The first device that matches is
     * used.
     */
    public static interface IDiscoveryPredicate{
        public boolean isMatch(IDiscoveryInfo info);
    }


    public static interface ITalreviaDiscovery {

        public List<IDiscoveryInfo> searchDevices(int timeout);
        
        /**
         * This method combines a discovery search and device lookup based on the IP.
         *
         * The matching device is opened before it is returned.
         *
         * If after the timeout expires, no camera with given IP has responded, 'null' is returned.
         *
         * @param searchedIp The IP address of the device.
         * @return ITalreviaDevice instance, or 'null'
         */
        public TalreviaDevice.ITalreviaDevice getDeviceFromInetAddress(int timeoutMillis, InetAddress searchedIp);
        
        /**
         * This method combines a discovery search and device lookup.
         *
         * @param predicate A predicate allowing to filter out the single desired device. It should return true when the desired device is reached.
         * @return the matching device, or 'null' if after exhausting all devices, none has matched the predicate.
         */
        public Transport.IDevice getDevice(int timeoutMillis, IDiscoveryPredicate predicate);
    }
}
