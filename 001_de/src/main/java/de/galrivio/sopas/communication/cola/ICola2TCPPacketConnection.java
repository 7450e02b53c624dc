package de.galrivio.sopas.communication.cola;

import java.net.InetAddress;

/**
 * COLA 2 connections are connected to local network addresses. COLA 2 sensors
 * is reached via their global addressing <code>cola2://</code> and link it to
 * the local network address.<br>
 * <br>
 * The primary goal of this interface is to give access to the network address
 * when a local network address is mapped to a COLA 2 UID address.
 */
public interface ICola2TCPPacketConnection {

	/**
	 * Returns the local network address.
	 * 
	 * @return the local network address
	 */
	public InetAddress getLocalAddress();

}
