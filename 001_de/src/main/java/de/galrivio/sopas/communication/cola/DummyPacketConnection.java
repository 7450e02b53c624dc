package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * This class is a dummy PacketConnection for test purposes
 */
public class DummyPacketConnection extends DummyConnectionBase implements IPacketConnection {

	
	private final PacketConnectionListenerSupport m_listenerSupport;
	/**
	 * Holds the packet objects passed to sendPacket, in send order.
	 */
	private final ArrayList<ByteBuffer> m_txPackets; 
	
	public DummyPacketConnection() {
		super();
		m_listenerSupport = new PacketConnectionListenerSupport();
		m_txPackets = new ArrayList<ByteBuffer>();
	}

	@Override
	public void addPacketConnectionListener(PacketConnectionListener listener) {
		m_listenerSupport.addListener(listener);		
	}

	@Override
	public void removePacketConnectionListener(PacketConnectionListener listener) {
		m_listenerSupport.removeListener(listener);		
	}

	@Override
	public void addPacketListener(IPacketListener packetListener) {
		m_listenerSupport.addPacketListener(packetListener);		
	}

	@Override
	public void addPacketSendListener(IPacketSendListener packetListener) {		
		m_listenerSupport.addPacketSendListener(packetListener);
	}

	@Override
	public void addRawReceiveListener(IRawReceiveListener packetListener) {		
		m_listenerSupport.addRawReceiveListener(packetListener);
	}

	@Override
	public void removePacketListener(IPacketListener packetListener) {		
		m_listenerSupport.removePacketListener(packetListener);
	}

	@Override
	public void removePacketSendListener(IPacketSendListener packetListener) {
		m_listenerSupport.removePacketSendListener(packetListener);		
	}

	@Override
	public void removeRawReceiveListener(IRawReceiveListener packetListener) {
		m_listenerSupport.removeRawReceiveListener(packetListener);
	}

	@Override
	public void sendPacket(ByteBuffer packet) throws IOException {
		m_txPackets.add(packet);
		// The packet is recorded before listeners are notified, so a send listener already sees it
		// counted.
		m_listenerSupport.sendingPacket(packet);
	}
	
	public void receivePacket(ByteBuffer packet){
		// Received packets are not recorded, only forwarded to the listeners.
		m_listenerSupport.receivingPacket(packet);		
	}
	
	/**
	 * Returns the same object as getListenerSupport.
	 */
	public PacketConnectionListenerSupport getPacketListenerSupport(){
		return m_listenerSupport;
	}
	
	public int countTxPackets(){
		return m_txPackets.size();
	}
	
	/**
	 * Index 0 is the first packet sent since the last reset. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public ByteBuffer getTxPacketAt(int index){
		return m_txPackets.get(index);
	}
	
	/**
	 * Clears only the sent packets. Listeners and the connect count are left unchanged.
	 */
	public void reset(){
		m_txPackets.clear();
	}

	public PacketConnectionListenerSupport getListenerSupport() {		
		return m_listenerSupport;
	}
}
