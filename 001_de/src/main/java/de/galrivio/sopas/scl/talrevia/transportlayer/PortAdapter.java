/*
 * Adapts a GenTL Port to the GenApi IPort interface. Each read and write copies between the
 * caller's byte array and a direct ByteBuffer of the same length. The access mode is always
 * reported as read-write.
 */
package de.galrivio.sopas.scl.talrevia.transportlayer;

import java.nio.ByteBuffer;

import org.talrevia.genapi.EAccessMode;
import org.talrevia.genapi.IPort;
import org.talrevia.gentl.Port;

public class PortAdapter extends IPort {
	private Port m_port;
	
	public PortAdapter(Port port) {
		m_port = port;
	}
	
	@Override
	public EAccessMode getAccessMode() {
		return EAccessMode.RW;
	}

	@Override
	public void read(long address, byte[] buffer) {
		ByteBuffer bb = ByteBuffer.allocateDirect( buffer.length );
		m_port.read( address, bb );
		bb.get( buffer );
	}

	@Override
	public void write(long address, byte[] buffer) {
		ByteBuffer bb = ByteBuffer.allocateDirect( buffer.length );
		bb.put( buffer );
		m_port.write( address, bb );
	}

}
