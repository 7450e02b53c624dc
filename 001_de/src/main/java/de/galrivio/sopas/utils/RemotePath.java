/*
 * Value object naming the peer a SOPAS message goes to or comes from: a port ID high word and an
 * address array, plus flags for byte order and for Ethernet versus serial. JAXB maps the four
 * fields as XML attributes and uses the private no-argument constructor when reading. Equality and
 * hashing look only at the address contents and the high word, so two paths that differ only in
 * their flags compare equal.
 */
package de.galrivio.sopas.utils;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * This class is used to describe the remote path between the SOPAS PC software and the SOPAS device. Data
 * blocks sent via serial bus do not contain the information about the destination rather than the
 * address. In other words, the Ethernet (TCP) driver uses the destination IP and the serial bus driver uses
 * the PortID to identify the communication partner. The <em>RemotePath</em> class is used to
 * transfer the information about the communication partner between all layers.
 * 
 */
public class RemotePath {

	/**
	 * The private <em>PortIDHighWord</em> attribute specifies the upper (high) 16-bit word
	 * used to address the SOPAS PC software with the set of serial interfaces; this attribute is needed
	 * by the host in order to address a particular device.
	 */
	@XmlAttribute(name = "highWord", required = true)
	private int m_portIDHighWord;
	
	/**
	 * The private <em>Address</em> attribute specifies the network address.
	 * <ul>
	 * <li>If the protocol is based on Ethernet, the array consists of four byte each representing
	 * an IP address of the device.</li>
	 * <li>If the protocol is based on serial communication, there is only a one-byte address.</li>
	 * </ul>
	 */
	@XmlAttribute(name = "address", required = true)
	private short[] m_address;
	
	
	/**
	 * The private <em>BigEndian</em> attribute specifies if the host system architecture is
	 * big-endian. True means big-endian. This flag is needed for SOPAS command parser.
	 */
	@XmlAttribute(name = "bigEndian", required = true)
	private boolean m_isBigEndian;
	
	/**
	 * The private bool <em>Ethernet</em> attribute determines if Ethernet (TCP/IP) is used
	 * as communication interface to the SICK device. If set to True, the Address attribute 
	 * must be set to the IP address of the device.
	 */
	@XmlAttribute(name = "ethernet", required = true)
	private boolean m_isEthernet;
	
	/**
	 * Constructor for JaxB. Never used.
	 */
	@SuppressWarnings("unused")
	private RemotePath() {
		//empty
	}
	
	/**
	 * 
	 * Constructs a new <em>RemotePath</em> object.
	 * @param portIDHighWord
	 * @param address
	 * @param isBigEndian
	 * @param isEthernet
	 */
	public RemotePath(final int portIDHighWord,
			final short[] address,
			final boolean isBigEndian,
			final boolean isEthernet)
	{
		// The high word is stored as a full int; nothing here limits it to 16 bits.
		m_portIDHighWord = portIDHighWord;
		// The array reference is kept as given, so later writes to the caller's array show up in
		// this path's toString, equality and hash.
		m_address = address;
		m_isBigEndian = isBigEndian;
		m_isEthernet = isEthernet;
	}

	
	/**
	 * The public <em>GetEthernet</em> method returns the boolean Ethernet flag in order to determine
	 * whether the driver is addressed with Ethernet or with a serial connection. If it is set
	 * to true, <em>GetAddress</em> is the IP of the SOPAS device.
	 * 
	 * @return 
	 * Returns True, if Ethernet (TCP/IP) is used as communication interface. Otherwise port ID is used.
	 */
	public boolean isEthernet() {
		return m_isEthernet;
	}

	/**
	 * The public <em>GetIsBigEndian</em> method checks if the host system uses the 
	 * big-endian data format.
	 * 
	 * @return 
	 * Returns True, if the host system uses the big-endian data format. Otherwise little-endian data format is used.
	 */
	public boolean isBigEndian() {
		return m_isBigEndian;
	}

	
	/**
	 * This public method returns the internal <em>PortIDHighWord</em> attribute. It
	 * picks the upper (high) 16-bit word from the port identifier.
	 * 
	 * @return 
	 * Returns the high 16-bits word identifying the communication partner.
	 */
	public int getPortIDHighWord() {
		return m_portIDHighWord;
	}

	/**
	 * This public method returns the internal <em>Address</em> attribute. The array
	 * consists of four byte representing an IP address of the device.
	 * 
	 * @return 
	 * Returns the device IP address.
	 */
	public short[] getAddress() {
		// Returns the internal array itself, so writing into it changes this object's equality and
		// hash.
		return m_address;
	}
	
	/**
	 * This method changes the internal <em>Address</em> attribute to <em>address</em>.
	 * 
	 * @param address The new IP address to set.
	 */
	public void setAddress(final short[] address) {
		// Changing the address or high word of a path held in a HashMap or HashSet changes its
		// hash, so it should be removed before the change and re-added after.
		m_address = address;
	}
	
	/**
	 * This method changes the internal <em>PortIDHighWord</em> attribute to <em>portID</em>.
	 * 
	 * @param portID The new portID to set.
	 */
	public void setPortIDHighWord(final int portID) {
		m_portIDHighWord = portID;
	}
	
	/**
	 * This method changes the internal <em>IsBigEndian</em> attribute to <em>isBigEndian</em>.
	 * 
	 * @param isBigEndian The new big-endian flag to set.
	 */
	public void setIsBigEndian(final boolean isBigEndian) {
		// The two flags can change freely without affecting equals or hashCode.
		m_isBigEndian = isBigEndian;
	}
	
	/**
	 * This method changes the internal <em>Ethernet</em> attribute to <em>isEthernet</em>.
	 * 
	 * @param isEthernet The new Ethernet flag to set.
	 */	
	public void setIsEthernet(final boolean isEthernet) {
		m_isEthernet = isEthernet;
	}
	
	/**
	 * This public method provides the string representation of the calling RemotePath object. If the calling 
	 * object is an IP connection, the IP address of the SOPAS device is returned as string.
	 * 
	 * @return Returns the string representation of the calling RemotePath object.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		
		// Flags are left out: high word 1 with address {192, 168, 0, 1} gives HighWord: 1 /
		// Address: 192.168.0.1.
		sb.append("HighWord: ")
		.append(m_portIDHighWord)
		.append(" / Address: ");
		
		// A null or empty address leaves the text ending right after Address:.
		if (m_address != null) {
			for (int i = 0; i < m_address.length; i++) {
				// A dot follows every element but the last, joining the values like an IPv4
				// literal.
				if (i < (m_address.length - 1)) {
					sb.append(m_address[i])
					.append(".");
				}
				else {
					sb.append(m_address[i]);
				}
			}
		}
		
		return sb.toString();
	}


	/**
	 * hashCode based on the address and the port ID high word.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Arrays.hashCode hashes contents, matching the content comparison in equals; a null
		// address hashes to 0.
		result = prime * result + Arrays.hashCode(m_address);
		result = prime * result + m_portIDHighWord;
		return result;
	}


	/**
	 * equals based on the address and the port ID high word.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class comparison means an instance of a subclass never equals a plain RemotePath.
		if (getClass() != obj.getClass()) {
			return false;
		}
		RemotePath other = (RemotePath) obj;
		// Arrays.equals compares element by element and treats two null addresses as equal.
		if (!Arrays.equals(m_address, other.m_address)) {
			return false;
		}
		if (m_portIDHighWord != other.m_portIDHighWord) {
			return false;
		}
		return true;
	}
	



}
