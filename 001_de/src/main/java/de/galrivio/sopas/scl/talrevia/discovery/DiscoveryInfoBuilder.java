/*
 * Turns a transport interface and one of its devices into an IDiscoveryInfo. The IP comes from the
 * injected IpRetriever, while model, vendor, serial number, version and user-defined name come
 * from the device's DeviceInfo. Reachability is decided by a trial read-only open.
 */
package de.galrivio.sopas.scl.talrevia.discovery;

import de.galrivio.sopas.scl.talrevia.transport.Transport;
import de.galrivio.sopas.scl.talrevia.transportlayer.IpRetriever;

import java.net.InetAddress;

import org.talrevia.gentl.DeviceAccessFlags;
import org.talrevia.gentl.DeviceInfo;
import org.talrevia.gentl.NotImplementedException;

class DiscoveryInfoBuilder{

    interface IDiscoveryInfoBuilder{
        IDiscoveryInfo toDiscoveryInfo(Transport.IHwInterface hwInterface, Transport.IDevice device);
    }

    static class BasicDiscoveryInfoBuilder implements IDiscoveryInfoBuilder {

        /**
         * Used for serial number, version and user-defined name when the device throws
         * NotImplementedException; model and vendor have no such fallback.
         */
        private static final String INFO_NOT_IMPLEMENTED_PLACEHOLDER = "?";
        private IpRetriever.IIpRetriever m_ipRetriever;

        BasicDiscoveryInfoBuilder(IpRetriever.IIpRetriever ipRetriever){
            m_ipRetriever = ipRetriever;
        }

        @Override
        public IDiscoveryInfo toDiscoveryInfo(Transport.IHwInterface hwInterface, Transport.IDevice device) {
            // Whatever the retriever returns, null included, becomes getIPAddress and decides
            // isTCP.
            InetAddress ip = m_ipRetriever.getIp(hwInterface, device);
            DeviceInfo l_deviceInfo = device.raw().info();
            String l_model = l_deviceInfo.getModel();
            String l_serialNumber = safeSerialNumber(l_deviceInfo);
            String l_vendor = l_deviceInfo.getVendor();
            String l_version = safeVersion(l_deviceInfo);
            String l_userDefinedName = safeUserDefinedName(l_deviceInfo);
            boolean l_reachable = isReachable(l_deviceInfo);
            return new BasicDiscoveryInfo(l_model, l_serialNumber, l_vendor, l_version, l_userDefinedName, ip, l_reachable);
        }

        /**
         * Opens read-only and closes at once; any Throwable, errors included, counts as
         * unreachable. This runs once for each device converted.
         */
        private boolean isReachable(DeviceInfo deviceInfo) {
            try{
                deviceInfo.open(DeviceAccessFlags.DEVICE_ACCESS_READONLY).close();
                return true;
            }catch(Throwable e){
                return false;
            }
        }

        /**
         * Only NotImplementedException is caught here and in the two helpers below; any other
         * exception propagates out of toDiscoveryInfo.
         */
        private String safeUserDefinedName(DeviceInfo deviceInfo) {
            try{
                return deviceInfo.getUserDefinedName();
            }catch(NotImplementedException e){
                return INFO_NOT_IMPLEMENTED_PLACEHOLDER;
            }
        }

        private String safeVersion(DeviceInfo deviceInfo) {
            try{
                return deviceInfo.getVersion();
            }catch(NotImplementedException e){
                return INFO_NOT_IMPLEMENTED_PLACEHOLDER;
            }
        }

        private String safeSerialNumber(DeviceInfo deviceInfo) {
            try{
                return deviceInfo.getSerialNumber();
            }catch(NotImplementedException e){
                return INFO_NOT_IMPLEMENTED_PLACEHOLDER;
            }
        }
    }
}
