package de.galrivio.sopas.scl.talrevia.transportlayer;

import java.nio.ByteBuffer;

import org.talrevia.gentl.Port;
import org.talrevia.gentl.URLInfoCommand;

/**
 * Forces Ports to have some additional views on device parameter that otherwise can 
 * not be accessed in a nice way. The only API really needing this is the device xml API.
 * 
 *
 */
public class NicePort {
	
	public static INicePort create( Port port ) {
		return new BasicNicePort( port );
	}
	
	public interface INicePort {

		// -- reading raw data.
		
		byte[] read( long address, int length );
		
		// -- expose

		/**
		 * Only use when you really, REALLY know what you are doing.
		 */
		Port getGenTlPort();
		
		// -- rather auxiliary, might end up in new container
		
		String getXmlUrl();
	}	
	
	static final class BasicNicePort implements INicePort {
		
		private final Port m_port;
		
		public BasicNicePort( Port port ) { m_port = port; }

		public byte[] read( long address, int length ) {
			// The buffer is exactly length bytes, so the returned array is at most length long.
			ByteBuffer l_buffer = ByteBuffer.allocateDirect( length );
			m_port.read( address, l_buffer );
			return asArray( l_buffer );
		}
		
		public String getXmlUrl() { return m_port.getURLInfoString( 0, URLInfoCommand.URL_INFO_URL ); }

		public Port getGenTlPort() { return m_port; }
		
		// -- private
		
		private byte[] asArray( ByteBuffer buffer ) {
			// A direct buffer usually has no backing array. In that case the bytes from its
			// position to its limit are copied into a new array.
			return buffer.hasArray() ? buffer.array() : fillNewArray( buffer );
		}
		
		private byte[] fillNewArray( ByteBuffer buffer ) {
			byte[] l_bytes = new byte[buffer.remaining()];
			buffer.get( l_bytes );
			return l_bytes;
		}


	}
}
