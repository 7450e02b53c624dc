package de.galrivio.sopas.communicationserver.services;

import de.galrivio.sopas.utils.Assert;

import java.util.Arrays;

/**
 * This class holds the information of the address of the hub, which the respective device is connect to. By using
 * this information, it is possible to find a device within a network of hubs. In detail, each hub is built up as a list
 * of addresses including the physical connection ID.
 */
public class HubInfo implements Comparable<HubInfo> {
    
    private final Object m_physicalConnectionID;
    /**
     * The constructor stores this array without copying it. Pass only arrays that no other code
     * holds, because equals, hashCode and compareTo read it directly.
     */
    private final int[] m_hubAddresses; // may be empty for devices connected directly to the the USB interface

    private HubInfo(Object physicalConnectionID, int[] hubAddresses) {
        Assert.evalAssertion(physicalConnectionID != null);
        Assert.evalAssertion(hubAddresses != null);
        m_physicalConnectionID = physicalConnectionID;
        m_hubAddresses = hubAddresses;
    }

    /**
     * Returns the hub that manages the device of this HubInfo. For hubs this returns the hub of the hub.
     * 
     * @return Hub of the HubInfo, null if the HubInfo is directly connected to the USB interface
     */
    public HubInfo getParentHubInfo() {
        if (!isRootHub()) {
            // Drops the last address, so {1, 4, 2} gives {1, 4}. A single address gives the root
            // HubInfo, whose own parent is null.
            int l_newHubAdressLength = m_hubAddresses.length -1;
            int[] l_newHubAdresses = new int[l_newHubAdressLength];
            System.arraycopy(m_hubAddresses, 0, l_newHubAdresses, 0, l_newHubAdressLength);
            return new HubInfo(m_physicalConnectionID, l_newHubAdresses);
        } else {
            return null;
        }
    }

    /**
     * Returns the physical connection ID.
     * 
     * @return physical connection ID
     */
    public Object getPhysicalConnectionID() {
        return m_physicalConnectionID;
    }

    /**
     * Returns all hub addresses for this HubInfo. Each part of the address may be a hub or a device ID.
     * 
     * @return Array of hub addresses, empty in case of a HubInfo pointing directly to the USB interface
     */
    public int[] getHubAdresses() {
        // Returns a clone so callers cannot change the stored addresses.
        return m_hubAddresses.clone();
    }

    /**
     * Checks if the HubInfo points directly to the USB interface.
     * 
     * @return True if the HubInfo points directly to the USB interface, false otherwise.
     */
    public boolean isRootHub() {
        if (m_hubAddresses.length == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the most significant address which for hubs is the hub address of the hub and for directly connected
     * devices the device address of the device.
     * 
     * @return Hub addresses most significant element
     */
    public int getHubAdress() {
        // Throws ArrayIndexOutOfBoundsException for a root HubInfo, so check isRootHub first.
        return m_hubAddresses[m_hubAddresses.length - 1];
    }

    private boolean isSameRootAs(HubInfo hubInfo) {
        if (hubInfo == null) {
            return false;
        } else {
            return m_physicalConnectionID.equals(hubInfo.m_physicalConnectionID);
        }
    }

    /**
     * This class implements the <code>equals</code> method.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (! (obj instanceof HubInfo)) {
            return false;
        }
        // Connection IDs are compared with equals and addresses element by element, which are the
        // same parts hashCode combines.
        if (! isSameRootAs((HubInfo)obj)) {
            return false;
        }
        return Arrays.equals(m_hubAddresses, ((HubInfo)obj).m_hubAddresses);
    }

    private int arrayHashCode(int[] addresses) {
        if (addresses == null) {
            return 0;
        }
        int l_result = 1;
        for (int i = 0; i < addresses.length; i++) {
            // Same scheme as Arrays.hashCode: {2, 5} gives 31 * (31 * 1 + 2) + 5 = 1028.
            l_result = 31 * l_result + addresses[i];
        }
        return l_result;
    }

    /**
     * This class implements the <code>hashCode</code> method.
     * 
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Adds both parts, so HubInfos that are equal by equals get equal hash codes.
        return m_physicalConnectionID.hashCode() + arrayHashCode(m_hubAddresses);
    }

    /**
     * This compares the addresses of the current instance with the parameter and finds the first address in both HubInfo
     * that has unequal addresses. The return value is the difference of the unequal addresses. If both HubInfos are
     * equal, 0 is returned; if all compared addresses are equal, the difference of the lengths is returned.
     * 
     * @param other Other instance compared to this.
     * @return <0: this is less than other<br>
     *         0: this and other are equal<br>
     *         >0: this is greater than other
     */
    @Override
    public int compareTo(HubInfo other) {
        if (this.equals(other)) {
            return 0;
        }
        HubInfo l_hubInfo = other;
        // Compares addresses only: {1, 4} against {1, 7} gives -3. A prefix sorts first, so {1, 4}
        // against {1, 4, 2} gives -1.
        int l_minLength = Math.min(m_hubAddresses.length, l_hubInfo.m_hubAddresses.length);
        for (int i = 0; i < l_minLength; i++) {
            if (m_hubAddresses[i] != l_hubInfo.m_hubAddresses[i]) {
                return m_hubAddresses[i] - l_hubInfo.m_hubAddresses[i];
            }
        }
        return m_hubAddresses.length - l_hubInfo.m_hubAddresses.length;
    }

    /**
     * Returns a HubInfo which addresses the root hub, the USB interface.
     * 
     * @return Returns the HubInfo that does not have any hub addresses.
     */
    public HubInfo getRootHubInfo() {
        // Keeps the connection ID, so the result equals every root HubInfo of that connection.
        return new HubInfo(m_physicalConnectionID, new int[0]);
    }

    /**
     * This class implements the <code>toString</code> method.
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuffer l_string = new StringBuffer();
        l_string.append(m_physicalConnectionID);
        // Output is the connection ID followed by each address, separated by spaces, e.g. "<id> 1
        // 4".
        for (int i = 0; i < m_hubAddresses.length; i++) {
            l_string.append(" ");
            l_string.append(m_hubAddresses[i]);
        }
        return l_string.toString();
    }

}
