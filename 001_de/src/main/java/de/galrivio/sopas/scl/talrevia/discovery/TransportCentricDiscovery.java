/*
 * Finds devices by walking every hardware interface of a transport, refreshing each interface's
 * device list with the given timeout, and turning every device into an IDiscoveryInfo through the
 * injected builder. searchDevices collects all results. The lookups share findDevice, which stops
 * at the first device that matches a predicate and turns it into the result through an IConverter.
 * Each interface is opened before its refresh and closed after a scan that finds no match.
 */
package de.galrivio.sopas.scl.talrevia.discovery;

import de.galrivio.sopas.scl.talrevia.TalreviaDevice;
import de.galrivio.sopas.scl.talrevia.transport.Transport;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

class TransportCentricDiscovery implements TalreviaDiscovery.ITalreviaDiscovery {

    private DiscoveryInfoBuilder.IDiscoveryInfoBuilder m_discoveryInfoBuilder;
	private Transport.ITransport m_transport;


    /**
     * Uses the transport returned by Transport.get() at construction time; the other constructor
     * takes the transport as an argument.
     */
    TransportCentricDiscovery(DiscoveryInfoBuilder.IDiscoveryInfoBuilder discoveryInfoBuilder) {
    	this.m_transport = Transport.get();
        this.m_discoveryInfoBuilder = discoveryInfoBuilder;
	}

    TransportCentricDiscovery(DiscoveryInfoBuilder.IDiscoveryInfoBuilder discoveryInfoBuilder, Transport.ITransport transport){
		this.m_transport = transport;
        this.m_discoveryInfoBuilder = discoveryInfoBuilder;
	}


    @Override
    public List<IDiscoveryInfo> searchDevices(int timeout) {

        List<IDiscoveryInfo> l_result = new ArrayList<IDiscoveryInfo>();

        // Interfaces and devices are returned in the order children() yields them; the timeout is
        // passed to every interface's refresh separately.
        for(Transport.IHwInterface l_hwInterface : m_transport.children()){
        	l_hwInterface.open();
            l_hwInterface.updateChildren(timeout);
            for(Transport.IDevice l_device : l_hwInterface.children()){
            	IDiscoveryInfo l_discoveryInfo = m_discoveryInfoBuilder.toDiscoveryInfo(l_hwInterface, l_device);
            	l_result.add(l_discoveryInfo);
            }
            l_hwInterface.close();
        }
        return l_result;
    }
    
	@Override
	public TalreviaDevice.ITalreviaDevice getDeviceFromInetAddress(int timeoutMillis, final InetAddress searchedIp) {

		// A null searchedIp matches nothing, so the whole scan runs and null is returned.
		TalreviaDiscovery.IDiscoveryPredicate l_matchIpPredicate = new TalreviaDiscovery.IDiscoveryPredicate() {

			@Override
			public boolean isMatch(IDiscoveryInfo dInfo) {
	            InetAddress ip = dInfo.getIPAddress();
	            if(searchedIp != null && searchedIp.equals(ip)){
	            	return true;
            	}
	            return false;
			}
		};

		return findDevice(timeoutMillis, l_matchIpPredicate, new IConverter<TalreviaDevice.ITalreviaDevice>() {
			@Override
			public TalreviaDevice.ITalreviaDevice convert(Transport.IHwInterface hwInterface, Transport.IDevice device) {
	    		// The device is opened before TalreviaDevice.create wraps its raw instance.
	    		device.open();
				return TalreviaDevice.create(device.raw().instance());
			}
		});
	}
	
	@Override
	public Transport.IDevice getDevice(int timeoutMillis, TalreviaDiscovery.IDiscoveryPredicate predicate) {
		// Returns the matching device as found, without opening it.
		return findDevice(timeoutMillis, predicate, new IConverter<Transport.IDevice>() {
			@Override
			public Transport.IDevice convert(Transport.IHwInterface hwInterface, Transport.IDevice device) {
				return device;
			}
		});
	}
	
	// The interface of the matching device is left open.
	private <X> X findDevice(int timeoutMillis, TalreviaDiscovery.IDiscoveryPredicate predicate, IConverter<X> converter){
        // The first match ends the search, leaving later devices and interfaces unscanned; with no
        // match, every interface has been closed and null comes back.
        for(Transport.IHwInterface l_hwInterface : m_transport.children()){
        	l_hwInterface.open();
        	l_hwInterface.updateChildren(timeoutMillis);
        	for(Transport.IDevice l_device : l_hwInterface.children()){
            	IDiscoveryInfo l_discoveryInfo = m_discoveryInfoBuilder.toDiscoveryInfo(l_hwInterface, l_device);
            	if(predicate.isMatch(l_discoveryInfo)){
            		return converter.convert(l_hwInterface, l_device);
            	}
        	}
        	l_hwInterface.close();
        }
        return null;
	}
    
    /**
     * Lets findDevice build different result types from the same matching device.
     */
    private static interface IConverter<X>{
    	X convert(Transport.IHwInterface iface, Transport.IDevice device);
    }
}
