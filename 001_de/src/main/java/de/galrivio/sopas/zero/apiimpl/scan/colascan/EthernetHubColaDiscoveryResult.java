/*
 * Represents a device reached through other devices. It holds the route to the device, the result
 * it was found from, and a reachability flag fixed at construction.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

public class EthernetHubColaDiscoveryResult extends EthernetColaDiscoveryResult implements IEthernetHubColaDiscoveryResult {

    /**
     * Route to the device. It is part of equals and hashCode, so two results that differ only in
     * path are not equal.
     */
    private final List<RemotePath> m_pathToDevice;
	private boolean m_isMasterReachable;
	private IColaDiscoveryResult m_motherSensor;

    public EthernetHubColaDiscoveryResult(final INetwork network, final IDANode scanResultNode, final boolean unicastAble, final List<RemotePath> pathToDevice,
			final boolean isMasterReachable, final IColaDiscoveryResult scanResultNodeMotherSensor) {
        super(network, scanResultNode, unicastAble);
        m_pathToDevice = pathToDevice;
		m_isMasterReachable = isMasterReachable;
		m_motherSensor = scanResultNodeMotherSensor;

    }

    @Override
    public boolean isHubResult() {
    	return true;
    }


    @Override
    public IEthernetHubColaDiscoveryResult toHubResult() {
        return this;
    }

    @Override
    public List<RemotePath> getPathToDevice() {
        return m_pathToDevice;
    }
    
    @Override
    public IColaDiscoveryResult getMotherSensor() {
		return m_motherSensor;
	}


    @Override
	public boolean isReachable() {

		// Overrides the subnet-based check of the parent: reachability is whatever the constructor
		// was given, and reported host addresses play no part.
		return m_isMasterReachable;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int l_prime = 31;
        int l_result = super.hashCode();
        l_result = l_prime * l_result + ((m_pathToDevice == null) ? 0 : m_pathToDevice.hashCode());
        return l_result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!super.equals(obj)) {
            return false;
        }
        // An exact class match is required, so a hub result never equals a plain Ethernet result
        // built from the same node.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final EthernetHubColaDiscoveryResult l_other = (EthernetHubColaDiscoveryResult) obj;
        if (m_pathToDevice == null) {
            if (l_other.m_pathToDevice != null) {
                return false;
            }
        } else if (!m_pathToDevice.equals(l_other.m_pathToDevice)) {
            return false;
        }
        return super.equals(obj);
    }

}
