package de.galrivio.sopas.utils;

import java.util.Collections;
import java.util.List;

/**
 * Address format for device receiving SOPAS messages.
 * <p>
 *
 */
public class HubRoute {
	
	/**
	 * Both lists are empty but non-null, so isCola2 and inColaAB both return true.
	 */
	public static final HubRoute EMPTY_HUBROUTE = new HubRoute(Collections.<Integer>emptyList(), Collections.<RemotePath>emptyList());

	/**
	 * The hub address of the device, or null if not used.
	 */
	private List<Integer> m_hubAddress;
	
	/**
	 * The remote path of the device, or null if not used.
	 */
	private List<RemotePath> m_remotePath;
	
	/**
	 * Lists are stored as given, not copied. Null marks a part as unused.
	 */
	public HubRoute (List<Integer> hubAddress, List<RemotePath> remotePath) {
		m_hubAddress = hubAddress;
		m_remotePath = remotePath;
	}
	
	public List<Integer> getHubAddress() {
		return m_hubAddress;
	}
	
	public List<RemotePath> getRemotePath() {
		return m_remotePath;
	}

	/**
	 * Return true if a remote path is set.
	 * 
	 * @return true if a remote path is set.
	 */
	public boolean isCola2() {

		// Only null counts as unset; an empty list counts as set.
		if(m_remotePath != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Return true if a hub address is set.
	 * 
	 * @return true if a hub address is set.
	 */
	public boolean inColaAB() {

		if(m_hubAddress != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Sets the hubaddress
	 * @param hubAddress The hubaddress
	 */
	public void setHubAddress(List<Integer> hubAddress) {
		
		m_hubAddress = hubAddress;
	}
}
