/*
 * Stores one discovered device's identity, address and reachability, with values fixed at
 * construction and exposed through IDiscoveryInfo getters. DiscoveryInfoBuilder creates the
 * instances. Equality and hashing cover the six identity and address fields and ignore
 * reachability. The TCP flag is derived from whether an address is present, and the port is a
 * constant.
 */
package de.galrivio.sopas.scl.talrevia.discovery;

import java.net.InetAddress;

class BasicDiscoveryInfo implements IDiscoveryInfo{

    private String m_model;
    private String m_serialNumber;
    private String m_vendor;
    private String m_version;
    private String m_userDefinedName;
    private InetAddress m_ipAddress;
    private boolean m_reachable;

    /**
     * Values are stored as given, and any reference argument may be null; equals and hashCode
     * handle nulls.
     */
    BasicDiscoveryInfo(String model, String serialNumber, String vendor, String version, String userDefinedName, InetAddress ipAddress, boolean isReachable){
        m_model = model;
        m_serialNumber = serialNumber;
        m_vendor = vendor;
        m_version = version;
        m_userDefinedName = userDefinedName;
        m_ipAddress = ipAddress;
        m_reachable = isReachable;
    }

    @Override
    public String getModel() {
        return m_model;
    }

    @Override
    public String getSerialNumber() {
        return m_serialNumber;
    }

    @Override
    public String getVendor() {
        return m_vendor;
    }

    @Override
    public String getVersion() {
        return m_version;
    }

    @Override
    public String getUserDefinedName() {
        return m_userDefinedName;
    }

    /**
     * True exactly when an IP address was supplied at construction.
     */
    @Override
    public boolean isTCP() {
        if(m_ipAddress != null) {
            return true;
        }
        return false;
    }

    @Override
    public InetAddress getIPAddress() {
        return m_ipAddress;
    }

    /**
     * The same constant for every instance, whatever the address or isTCP.
     */
    @Override
    public int getPort() {
        return 3956;
    }


    /**
     * Null fields count as 0, so an instance with all six fields null hashes to 31^6 = 887503681.
     * m_reachable is left out, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int l_result = 1;
        l_result = prime * l_result + ((m_ipAddress == null) ? 0 : m_ipAddress.hashCode());
        l_result = prime * l_result + ((m_model == null) ? 0 : m_model.hashCode());
        l_result = prime * l_result + ((m_serialNumber == null) ? 0 : m_serialNumber.hashCode());
        l_result = prime * l_result + ((m_userDefinedName == null) ? 0 : m_userDefinedName.hashCode());
        l_result = prime * l_result + ((m_vendor == null) ? 0 : m_vendor.hashCode());
        l_result = prime * l_result + ((m_version == null) ? 0 : m_version.hashCode());
        return l_result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals a BasicDiscoveryInfo.
        if (getClass() != obj.getClass())
            return false;
        BasicDiscoveryInfo di = (BasicDiscoveryInfo) obj;
        // Each field pair is equal when both are null or when equals on the first returns true;
        // the first mismatch returns false.
        if (m_ipAddress == null) {
            if (di.m_ipAddress != null)
                return false;
        } else if (!m_ipAddress.equals(di.m_ipAddress))
            return false;
        if (m_model == null) {
            if (di.m_model != null)
                return false;
        } else if (!m_model.equals(di.m_model))
            return false;
        if (m_serialNumber == null) {
            if (di.m_serialNumber != null)
                return false;
        } else if (!m_serialNumber.equals(di.m_serialNumber))
            return false;
        if (m_userDefinedName == null) {
            if (di.m_userDefinedName != null)
                return false;
        } else if (!m_userDefinedName.equals(di.m_userDefinedName))
            return false;
        if (m_vendor == null) {
            if (di.m_vendor != null)
                return false;
        } else if (!m_vendor.equals(di.m_vendor))
            return false;
        if (m_version == null) {
            if (di.m_version != null)
                return false;
        } else if (!m_version.equals(di.m_version))
            return false;
        return true;
    }

	/**
	 * Not part of equals or hashCode, so the same device seen once reachable and once unreachable
	 * compares equal.
	 */
	@Override
	public boolean isReachable() {
		return m_reachable;
	}

}
