package de.galrivio.sopas.utils;

import java.util.List;

/**
 * The class represent the sCMD protocol type hub address.<br>
 * The hub address is composed of
 * <ul>
 * <li>hub counter
 * <li>list of sub addresses
 * </ul>
 * The value of the root address is <b>{0 0}</b>. The service allows to retrieve the HubAddress of the root hub <code>HubAddress.ROOT_ADDRESS</code>.<br>
 * The class is able to calculate the parent of a given hub.
 */
public final class HubAddress implements Comparable<HubAddress> {

    /**
     * Start byte of a address
     */
    public static final byte OPENBRACE = 0x7B;
    
    /**
     * Stop byte of a hub address
     */
    public static final byte CLOSEBRACE = 0x7D;
    
    /**
     * White space character (e.g. spaces between the numbers of an address)
     */
    public static final byte BLANK = 0x20;

    /**
     * hub counter
     */
    private final int m_hubCounter;
    /**
     * Sub addresses of the current hub
     */
    private final int[] m_subAddresses;

    /**
     * Root address
     */
    public static final HubAddress ROOT_ADDRESS = new HubAddress(0, new int[0]);

    /**
     * Constructor
     *
     * @param hubCounter      hub counter of the current address
     * @param subAddresses    sub addresses
     */
    private HubAddress(int hubCounter, int[] subAddresses) {
        // These checks run only with assertions enabled; the rule is 0 <= hubCounter <= number of
        // sub addresses.
        assert (hubCounter >= 0);
        assert (subAddresses != null);
        assert (subAddresses.length >= 0);
        assert (hubCounter <= subAddresses.length);

        this.m_hubCounter = hubCounter;

        // Copied so later changes to the caller's array cannot alter this address; getSubAddresses
        // copies too, which keeps instances immutable.
        this.m_subAddresses = new int[subAddresses.length];
        System.arraycopy(subAddresses, 0, this.m_subAddresses, 0, subAddresses.length);
    }

    /**
     * Get the address
     *
     * @param hubCounter hub counter of the address
     * @param subAddresses List of sub addresses
     * 
     * @return New HubAddress instance
     */
    public static HubAddress create(int hubCounter, int[] subAddresses) {
        // Root input returns the shared ROOT_ADDRESS; equals compares contents, so identity with
        // it is not required.
        if ((hubCounter == 0) && (subAddresses.length == 0)) {
            return ROOT_ADDRESS;
        } else {
            return new HubAddress(hubCounter, subAddresses);
        }
    }

    /**
     * Create a hub address from a list of int
     * @param subAddresses Address list
     * @return Hub address
     */
    public static HubAddress create(List<Integer> subAddresses) {
        // Null and empty lists both give the root. Every address from this factory has hub counter
        // 0.
        if ((subAddresses == null) || subAddresses.isEmpty()) {
            return ROOT_ADDRESS;
        } else {
            int[] l_subAddresses = new int[subAddresses.size()];
            
            for (int i = 0; i < subAddresses.size(); i++) {
                l_subAddresses[i] = subAddresses.get(i);
            }
            
            return create(0, l_subAddresses);
        }
    }

    /**
     * Determines whether this HubAddress is the root.
     *
     * @return true if the hub counter is 0, otherwise false
     */
    public boolean isRoot() {
        // Only the hub counter is checked; the sub addresses are not looked at.
        if (m_hubCounter == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Extend a hub address with a new sub address
     * 
     * @param newSubAddress sub address
     * 
     * @return derived address
     */
    public HubAddress extend(int newSubAddress) {
        // The hub counter is kept; the new sub address goes at the end.
        int[] l_newSubAddresses = new int[m_subAddresses.length + 1];
        System.arraycopy(m_subAddresses, 0, l_newSubAddresses, 0, m_subAddresses.length);

        l_newSubAddresses[l_newSubAddresses.length - 1] = newSubAddress;

        return create(m_hubCounter, l_newSubAddresses);
    }

    /**
     * Equality method
     *
     * @param obj object to compare
     * 
     * @return comparison result
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj instanceof HubAddress) {
            if ((m_hubCounter == ((HubAddress) obj).m_hubCounter) && (m_subAddresses.length == ((HubAddress) obj).m_subAddresses.length)) {
                for (int i = m_subAddresses.length - 1; i >= 0; i--) {
                    if (m_subAddresses[i] != ((HubAddress) obj).m_subAddresses[i]) {
                        return false;
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Hash code method
     * 
     * @return Hash code
     */
    @Override
    public int hashCode() {
        int l_ret = 0;

        // Folds from the last element forward, wrapping on overflow. {1 [2, 3]}: 3*17 = 51,
        // (51+2)*17 = 901, plus counter 1 gives 902. Uses the same fields as equals.
        for (int i = m_subAddresses.length - 1; i >= 0; i--) {
            l_ret += m_subAddresses[i];
            l_ret *= 17;
        }

        l_ret += m_hubCounter;

        return l_ret;
    }

    /**
     * Serialize the hub address as a string
     * 
     * @return Serialized version
     */
    @Override
    public String toString() {
        return serialize();
    }

    /**
     * Creates a hub address instance from the given string
     *
     * @param s serialized hub address
     * @return Instance of HubAddress
     */
    public static HubAddress deserialize(String s) {

        assert (s.charAt(0) == OPENBRACE);
        assert (s.charAt(s.length() - 1) == CLOSEBRACE);

        // Expects "{counter depth sub...}" in hex, separated by single spaces: "{1 2 A 3}" gives
        // counter 1 and sub addresses [10, 3]. A doubled space yields an empty token, which
        // parseInt rejects.
        String[] l_tokens = s.substring(1, s.length() - 1).split(" ");

        int l_hubCounter = Integer.parseInt(l_tokens[0], 16);
        int l_cascadingDepth = Integer.parseInt(l_tokens[1], 16);

        assert (l_tokens.length > 1);
        assert (l_cascadingDepth == l_tokens.length - 2);

        // Sized from the depth token, which must match the count of tokens after it.
        int[] l_hubAddresses = new int[l_cascadingDepth];

        for (int i = 2; i < l_tokens.length; i++) {
            l_hubAddresses[i - 2] = Integer.parseInt(l_tokens[i], 16);
        }

        return create(l_hubCounter, l_hubAddresses);
    }

    /**
     * Serialize this hub address into a string
     *
     * @return Serialized address
     */
    public String serialize() {

        // Produces the format deserialize reads; the root gives "{0 0}".
        StringBuffer l_ret = new StringBuffer();

        l_ret.append((char) OPENBRACE);

        l_ret.append(serializeNumber(getHubCounter()));
        l_ret.append((char) BLANK);
        l_ret.append(serializeNumber(getSubAddresses().length));

        for (int i = 0; i < getSubAddresses().length; i++) {
            l_ret.append((char) BLANK);
            l_ret.append(serializeNumber(getSubAddresses()[i]));
        }

        l_ret.append((char) CLOSEBRACE);

        return l_ret.toString();
    }

    /**
     * Serialize a number of the address
     *
     * @param number Sub address to serialize
     * 
     * @return Serialized number
     */
    private String serializeNumber(int number) {
        // Upper case, no padding: 10 gives "A", 255 gives "FF". A negative value gives eight
        // digits, e.g. "FFFFFFFF", which parseInt with radix 16 cannot read back.
        return Integer.toHexString(number).toUpperCase();
    }

    /**
     * Get the hub counter
     * 
     * @return Hub counter 
     */
    public int getHubCounter() {
        return m_hubCounter;
    }

    /**
     * Get the sub addresses
     * 
     * @return Sub address list
     */
    public int[] getSubAddresses() {
        int[] l_ret = new int[m_subAddresses.length];
        System.arraycopy(m_subAddresses, 0, l_ret, 0, m_subAddresses.length);
        return l_ret;
    }

    /**
     * The method gets the parent of the current hub address.<br>
     * If the address is the root address null is returned.<br>
     * the parent of {counter subaddress0 subaddress1} is {counter subaddress0}
     *
     * @return the parent address in case the current address is not the root address, otherwise <code>null</code>
     */
    public HubAddress getParent() {
        HubAddress l_parent;

        // The root has no parent.
        if (this.equals(ROOT_ADDRESS)) {
            l_parent = null;
        } else {
            // One sub address always yields ROOT_ADDRESS, whatever the hub counter.
            if (m_subAddresses.length == 1) {
                l_parent = ROOT_ADDRESS;
            } else {
                int l_parentSubAddresses[] = new int[m_subAddresses.length - 1];
                System.arraycopy(m_subAddresses, 0, l_parentSubAddresses, 0, l_parentSubAddresses.length);

                // Drops the last sub address and keeps the counter: {1 2 5 7} gives {1 1 5}.
                l_parent = create(getHubCounter(), l_parentSubAddresses);
            }
        }

        return l_parent;
    }

    /**
     * Compares the sub addresses element by element, then by their number.
     *
     * @param other HubAddress object
     * @return result of the comparison
     */
    @Override
    public int compareTo(HubAddress other) {
        int l_ret = 0;

        if (this.equals(other)) {
            l_ret = 0;
        } else {
            // The hub counter takes no part in the ordering: the first differing sub address
            // decides, then length, so [1] sorts before [1 0] and [1 5] before [2].
            int l_minLength = Math.min(m_subAddresses.length, other.m_subAddresses.length);

            for (int i = 0; i < l_minLength; i++) {
                if (m_subAddresses[i] != other.m_subAddresses[i]) {
                    // Only the sign of the result carries meaning.
                    l_ret = m_subAddresses[i] - other.m_subAddresses[i];
                    break;
                }
            }

            if (l_ret == 0) {
                l_ret = m_subAddresses.length - other.m_subAddresses.length;
            }
        }

        return l_ret;
    }

    /**
     * Returns true in case the passed address is a (direct or indirect) parent of this address
     *
     * @param otherHubAddress possible parent hub address
     *
     * @return true in case the passed address is a parent of this address, otherwise false
     */
    public boolean isSubAddressOf(HubAddress otherHubAddress) {
        // True only when the other sub addresses are a strict prefix of these; hub counters are
        // not compared. The root prefixes every address with at least one sub address.
        boolean l_isMother = true;

        // Equality check
        if (this.equals(otherHubAddress)) {
            l_isMother = false;
        } else if (otherHubAddress == null) {
            l_isMother = false;
            // Compare sub addresses
        } else if (otherHubAddress.m_subAddresses.length >= m_subAddresses.length) {
            l_isMother = false;
        } else {
            for (int i = 0; i < otherHubAddress.m_subAddresses.length; i++) {
                if (otherHubAddress.m_subAddresses[i] != m_subAddresses[i]) {
                    l_isMother = false;
                    break;
                }
            }
        }

        return l_isMother;
    }
}
