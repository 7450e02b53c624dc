/*
 * Answers CoLa requests locally instead of writing to a device. connect only stores the listener,
 * and send pushes prepared buffers back to that listener. A session request gets the fixed
 * SESSION_ANSWER. A second kind of request replays the last string given to receiveSopasInfo,
 * framed as a getoDI answer.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.CoLaUtil;
import de.galrivio.sopas.scl.ByteConnection;
import de.galrivio.sopas.scl.IByteConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Helper class providing mocked sopas answers
 *
 */
public final class ColaScanByteConnection extends ByteConnection {

	private IByteConnectionListener m_connectionListener = null;
	private String m_data;

	private final static ByteBuffer SESSION_ANSWER = new ByteBuffer()
	.append(new byte[] { 2, 2, 2, 2 })
	// length
	.append(new byte[6])
	.append(new byte[] { 2, 2, 6, 5, 0, 0 })
	.append("OA".getBytes());

	@Override
	public void connect(IByteConnectionListener connectionListener) throws IOException {
		m_connectionListener = connectionListener;
	}

	@Override
	public void disconnect() throws IOException {
		m_connectionListener = null;
	}

	@Override
	public boolean isConnected() {
		// The connection counts as connected exactly while a listener is held; disconnect clears
		// it.
		if(m_connectionListener != null){
			return true;
		}
		return false;
	}

	@Override
	public void send(ByteBuffer packet) throws IOException {
		if(!isConnected()){
			throw new IOException();
		}
		// Requests are told apart only by the two bytes at offsets 16 and 17, and any other pair
		// gets no answer.
		if(packet.getByteAt(16) == 79 && packet.getByteAt(17) == 88){ // OX -> Session Answer
			m_connectionListener.receive(SESSION_ANSWER);
		}else if(packet.getByteAt(16) == 77 && packet.getByteAt(17) == 78){
			receiveSopasInfo(m_data);
		}
	}
	
	public void receiveSopasInfo(String data){
		// The string is kept so that later requests carrying the second byte pair get the same
		// answer.
		m_data = data;
		ByteBuffer l_buf = new ByteBuffer();
		l_buf = frame(data);
		m_connectionListener.receive(l_buf);
	}
	
	
	private static ByteBuffer frame(String packet){
		final ByteBuffer buf = new ByteBuffer();
		// CoLa 2 framing goes in first, followed by a fixed 8-byte header, the command text, and
		// the string's bytes in the platform default charset.
		CoLaUtil.addCoLa2Framing(buf);

		return buf.append(new byte[] {0,0,2,2,6,5,0,0})
				.append("AN getoDI ".getBytes())
				.append(packet.getBytes());
	}

}
