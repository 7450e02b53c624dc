package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * The listener for receiving scan results and the packets exchanged while
 * scanning.
 */
public abstract class ScannerListener {
	
	/**
	 * When a scanner device reports its run's status.
	 * 
	 * @param result
	 *            the result of the scan
	 */
	public void reportResult(final IScanResult result) {
		//default implementation is empty
	}
	
	/**
	 * Reports scan progress as a percentage. Like every method here, it does nothing by default,
	 * so subclasses override only the callbacks they need.
	 */
	public void progress(final int percentage) {
		//default implementation is empty
	}
	
	/**
	 * All sent packets are reported in this method
	 * 
	 * @param connectInfo - the {@link ConnectInfo} that is associated with the packet
	 * @param data - the bytes that were sent
	 */
	public void reportSentPacket(final ConnectInfo connectInfo, final ByteBuffer data) {
		//default implementation is empty
	}
	
	/**
	 * All received packets are reported in this method
	 */
	public void reportReceivedPacket(final ConnectInfo connectInfo, final ByteBuffer data) {
		//default implementation is empty
	}

}
