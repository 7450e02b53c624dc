package de.galrivio.sopas.utils;

import java.util.List;

/**
 * The HubAddress class describes a single Hub Address entity.
 * <p>It consists of a hub counter and a list of sub addresses, which specify the
 * hub parent/child relationship from the host to the target.
 * The serialized form lists hex numbers separated by blanks inside braces:
 * the hub counter, the number of sub addresses and the sub addresses.
 * <p>
 * Object of the class are immutable.
 * <p>
 *
 */
public final class HubAddress implements Comparable<HubAddress> {

    /**
     * Marks the first character of a serialized instance of this class.
     */
	public static final byte OPENBRACE = 0x7B;

    /**
     * Marks the last character of a serialized instance of this class.
     */
	public static final byte CLOSEBRACE = 0x7D;
	/** Separates the numbers of a serialized instance of this class */
	public static final byte BLANK = 0x20;

	private final int m_hubCounter;
	private final int[] m_subAddresses;
	
	/**
	 * The empty address. create returns this one instance for counter 0 with no sub addresses.
	 */
	public static final HubAddress ROOT_ADDRESS = new HubAddress(0, new int[]{});
	
	
	private HubAddress(int hubCounter, int[] subAddresses) {
		
		Assert.evalAssertion(hubCounter>=0);
		Assert.evalAssertion(subAddresses!=null);
		Assert.evalAssertion(subAddresses.length>=0);
		// The counter may not exceed the number of sub addresses.
		Assert.evalAssertion(hubCounter<=subAddresses.length);
		
		m_hubCounter = hubCounter;
		// Copied so later changes to the caller's array cannot alter this immutable object.
		m_subAddresses = new int[subAddresses.length];
		System.arraycopy(subAddresses, 0, m_subAddresses, 0, subAddresses.length);
	}

	
	/**
	 * Creates the HubAddress with the HubCounter and the SubAddresses
	 * 
	 * @param hubCounter The hub counter, must not exceed the number of sub addresses
	 * @param subAddresses The sub addresses
	 * @return The HubAddress instance
	 */
	public static HubAddress create(int hubCounter, int[] subAddresses) {

		// A null array throws NullPointerException here.
		if ((hubCounter==0) && (subAddresses.length==0)) {
			return ROOT_ADDRESS;
		} else {
			return new HubAddress(hubCounter, subAddresses);
		}
	}
	
	
	/**
	 * Creates the HubAddress with the SubAddresses. The HubCounter is set to 0.
	 * 
	 * @param subAddresses The sub addresses
	 * @return The HubAddress instance
	 */
	public static HubAddress create(List<Integer> subAddresses) {
		
		// A null or empty list gives the root. A null element fails on unboxing.
		if ((subAddresses == null) || subAddresses.isEmpty()) {
			return ROOT_ADDRESS;
		}
		
		int[] l_subAddresses = new int[subAddresses.size()];
		
		for (int i=0; i<subAddresses.size(); i++) {
			l_subAddresses[i] = subAddresses.get(i);
		}
		
		return create(0, l_subAddresses);
	}

	
	/**
	 * Returns the HubAddress extended with a single sub address.
	 *  
	 * @param newSubAddress The sub address to append
	 * @return A new hub address
	 */
	public HubAddress extend(int newSubAddress) {
		
		// Keeps the counter, e.g. {1 2 3 4} extended by 5 serializes as {1 3 3 4 5}.
		int[] l_newSubAddresses = new int[m_subAddresses.length+1];
		
		System.arraycopy(m_subAddresses, 0, l_newSubAddresses, 0, m_subAddresses.length);
		
		l_newSubAddresses[l_newSubAddresses.length-1] = newSubAddress;
		
		return HubAddress.create(m_hubCounter, l_newSubAddresses);
	}
	

	@Override
	public boolean equals(Object o) {

		if (this == o) {
			
			return true;
			
		} else if (o instanceof HubAddress) {

			if ((m_hubCounter!=((HubAddress)o).m_hubCounter) || (m_subAddresses.length!=((HubAddress)o).m_subAddresses.length)) {
				return false;
			}
			
			for (int i=m_subAddresses.length-1; i>=0; i--) {
				if (m_subAddresses[i]!=((HubAddress)o).m_subAddresses[i]) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		int l_ret = 0;
		
		// E.g. sub addresses {1,2}, counter 0: 2*17 = 34, then (34+1)*17 = 595.
		for (int i=m_subAddresses.length-1; i>=0; i--) {
			l_ret += m_subAddresses[i];
			l_ret*=17;
		}
		
		l_ret+=m_hubCounter;
		
		return l_ret;
	}
	
	
    /*
     * @see Object#toString()
     */
    @Override
	public String toString() {
		
    	return serialize();
    }


	public static HubAddress deserialize(String s) {
		
		// Expects e.g. "{1 2 A B}": counter 1, two sub addresses A and B, all hex. An empty string
		// throws from charAt(0).
		Assert.evalAssertion(s.charAt(0)==OPENBRACE, "Invalid HubAddress: " + s);
		Assert.evalAssertion(s.charAt(s.length()-1)==CLOSEBRACE, "Invalid HubAddress: " + s);
		
		// Split on a single blank, so doubled blanks produce empty tokens that fail parseInt.
		String[] l_tokens = s.substring(1, s.length()-1).split(" ");
		
		// Counter and count are both required; the root is "{0 0}".
		Assert.evalAssertion(l_tokens.length > 1, "Invalid HubAddress: " + s);
		
		int l_hubCounter = Integer.parseInt(l_tokens[0], 16);
		int l_cascadingDepth = Integer.parseInt(l_tokens[1], 16);
		
		// The count token must match the number of sub address tokens.
		Assert.evalAssertion(l_cascadingDepth == l_tokens.length - 2, "Invalid HubAddress: " + s);
		
		int[] l_hubAddresses= new int[l_cascadingDepth];
		
		for (int i=2; i<l_tokens.length; i++) {
			l_hubAddresses[i-2] = Integer.parseInt(l_tokens[i], 16);
		}
		
		// create rejects a counter larger than the depth through the constructor assertion.
		return create(l_hubCounter, l_hubAddresses);
	}
	
	
	public String serialize() {
		
		StringBuffer l_ret = new StringBuffer();
		
		l_ret.append((char) OPENBRACE);
		l_ret.append(serializeNumber(getHubCounter()));
		l_ret.append((char) BLANK);
		l_ret.append(serializeNumber(getSubAddresses().length));
		
		for (int i=0; i<getSubAddresses().length; i++) {
			l_ret.append((char) BLANK);
			l_ret.append(serializeNumber(getSubAddresses()[i]));
		}
		l_ret.append((char) CLOSEBRACE);

		return (l_ret.toString());
	}
	
	private String serializeNumber(int n) {
		// Upper-case hex with no prefix, e.g. 26 gives "1A", matching the radix-16 parse in
		// deserialize.
		return Integer.toHexString(n).toUpperCase();
	}


	/**
	 * Returns the hub counter.
	 * 
	 * @return The HubCounter
	 */
	public int getHubCounter() {
		return m_hubCounter;
	}
	
	
	/**
	 * The entries of this list of address numbers specify hub parent/child relationship
	 * from the host to the target.
	 * 
	 * @return A cloned array of SubAddresses
	 */
	public int[] getSubAddresses() {
		
		int[] l_ret = new int[m_subAddresses.length];

		System.arraycopy(m_subAddresses, 0, l_ret, 0, m_subAddresses.length);
		
		return l_ret;
	}


	/**
	 * Returns the "parent" HubAddress. I.e. the this address, but not including the
	 * last SubAddress digit
	 * 
	 * @return The parent HubAddress. When the current address is the root address it returns null.
	 */
	public HubAddress getParent() {
		
		// No sub addresses means the root, since the counter cannot exceed zero then.
		if (equals(ROOT_ADDRESS)) {
			
			return null;
			
		} else if (m_subAddresses.length==1) {
			
			// Returns the root rather than calling create, because a counter of 1 cannot be kept
			// with zero sub addresses.
			return ROOT_ADDRESS;
			
		} else {
			
			int[] l_subAddresses = new int[m_subAddresses.length-1];
			System.arraycopy(m_subAddresses, 0, l_subAddresses, 0, l_subAddresses.length);
			
			return create(Math.min(getHubCounter(), l_subAddresses.length), l_subAddresses);
		}
	}


	public int compareTo(HubAddress other) {

		if (equals(other)) {
			
			return 0;
			
		} else {

			// Lexicographic on sub addresses with a shorter prefix first, e.g. {1,2} before
			// {1,2,0} before {1,3}. The counter is not compared here.
			int l_minLength = Math.min(m_subAddresses.length, other.m_subAddresses.length);
			
			for (int i=0; i<l_minLength; i++) {
				if (m_subAddresses[i]!=other.m_subAddresses[i]) {
					return m_subAddresses[i] - other.m_subAddresses[i];
				}
			}
			
			return (m_subAddresses.length - other.m_subAddresses.length);
		}
	}
	
	
	public boolean isSubAddressOf(HubAddress other) {
		
		if (equals(other)) {
			
			return false;
			
		} else if (other == null) {
			
			return false;
			
		} else if (other.m_subAddresses.length >= m_subAddresses.length) {
			
			return false;
		}
		
		for (int i=0; i<other.m_subAddresses.length; i++) {
			
			if (other.m_subAddresses[i] != m_subAddresses[i]) {
				return false;
			}
		}
		
		return true;
	}
}
