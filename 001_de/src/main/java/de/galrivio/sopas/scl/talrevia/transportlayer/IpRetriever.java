package de.galrivio.sopas.scl.talrevia.transportlayer;

import de.galrivio.sopas.scl.talrevia.TalreviaDevice;
import de.galrivio.sopas.scl.talrevia.IGenApi;
import de.galrivio.sopas.scl.talrevia.transport.Transport;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.talrevia.gentl.Device;
import org.talrevia.gentl.DeviceAccessFlags;
import org.talrevia.gentl.DeviceInfo;
import org.talrevia.gentl.GCError;
import org.talrevia.gentl.GenTLException;
import org.talrevia.gentl.InterfaceHandle;
import org.talrevia.gentl.gentl;

/**
 * Retrieves the IP address of a device, either via a Cora specific GenTL call or via the device's GenApi.
 * Might throw exceptions, though.
 *
 */
public class IpRetriever {

	/**
	 * Creates a default. Falls back to the GenApi access if the Cora specific call fails.
	 */
	public static IIpRetriever defaultRetriever() { 
		// The Cora-specific GenTL call is tried first. Only when it throws is the device opened
		// through GenApi.
		return new FallbackIpRetriever(
			new CoraSpecialIpRetriever(), 
			new SlowDeviceApiIpRetriever()
			); 
	}

	public interface IIpRetriever { InetAddress getIp( Transport.IHwInterface hwi, Transport.IDevice device ); }

	/**
	 * Via fallback, assumes primary producer to be the faster/more cheap one.
	 */
	public static class FallbackIpRetriever implements IIpRetriever {

		private IIpRetriever m_primary;
		private IIpRetriever m_secondary;
		
		public FallbackIpRetriever( IIpRetriever primary, IIpRetriever secondary ) {
			m_primary = primary;
			m_secondary = secondary;
		}

		public InetAddress getIp(Transport.IHwInterface hwi, Transport.IDevice device) {
			try {
				return m_primary.getIp( hwi, device );
			}
			catch ( Exception e ) {
				return m_secondary.getIp( hwi, device );
			}
		}
	}
	
	/**
	 * Probably only works with Cora cti implementations.
	 *
	 */
	public static class CoraSpecialIpRetriever implements IIpRetriever {
		private static final int CORA_CUSTOM_COMMAND_IP_ADDRESS = 8801;
		private static final IpConverter IP_CONVERTER = new IpConverter();

		public InetAddress getIp(Transport.IHwInterface hwi, Transport.IDevice device) { 
			InterfaceHandle l_interfaceHandle = hwi.raw().instance().getHandle();
			String l_deviceID = device.raw().info().getID();
			long ip = gentl.IFGetDeviceInfoUint32(l_interfaceHandle, CORA_CUSTOM_COMMAND_IP_ADDRESS, l_deviceID);
			
			// Success is judged by GCGetLastError right after the call, not by the returned value.
			boolean l_isSuccessful = gentl.GCGetLastError().equals( GCError.GC_ERR_SUCCESS );
			if ( ! l_isSuccessful ) 
				throw new RuntimeException( "Unable to get IP by asking GenTL interface for IP address device info (command " + CORA_CUSTOM_COMMAND_IP_ADDRESS + ")" );
			
			return IP_CONVERTER.toInetAddress( ip );
		}
	}
	
	/**
	 * Will use GenApi default access to getIP.
	 *
	 */
	public static class SlowDeviceApiIpRetriever implements IIpRetriever {

		private static final IpConverter IP_CONVERTER = new IpConverter();
		
		public InetAddress getIp(Transport.IHwInterface hwi, Transport.IDevice device) {
			// Opened read-only. If opening fails, toDevice yields null and this method returns
			// null instead of throwing.
			Device l_device = toDevice( device.raw().info(), DeviceAccessFlags.DEVICE_ACCESS_READONLY ); 
			InetAddress ip = getIp( l_device );
			if ( l_device != null ) l_device.close();
			return ip;
		}
		
		// -- private
		
		/**
		 * Needs the GenApi field GevCurrentIPAddress; returns null if it does not exist or the device could not be opened.
		 */
		private InetAddress getIp(Device device) {
			if ( device != null ) {
				IGenApi l_genApi = TalreviaDevice.create( device ).getApi();
				// Returns null when the node map has no GevCurrentIPAddress.
				if ( l_genApi.valueExists( "GevCurrentIPAddress" ) ) {
					long ip = l_genApi.getIntegerValue( "GevCurrentIPAddress" );
					return IP_CONVERTER.toInetAddress( ip );
				}
			}
			return null;
		}
		
		private Device toDevice( DeviceInfo deviceInfo, DeviceAccessFlags accessMode ) {
			try { return deviceInfo.open( accessMode ); } 
			catch (GenTLException e) { return null; }
		}
	}

	// -- private
	
	/**
	 * Converts a 32-bit IP value, most significant byte first, into an InetAddress.
	 *
	 */
	private static class IpConverter {
		public InetAddress toInetAddress( long ip ) {
			// Example: 0xC0A80001 gives 192.168.0.1. Bits above the lowest 32 are ignored.
			byte a = lowestByteAfterShift( ip, 3 );
			byte b = lowestByteAfterShift( ip, 2 );
			byte c = lowestByteAfterShift( ip, 1 );
			byte d = lowestByteAfterShift( ip, 0 );
			
			byte[] l_ipBytes = { a, b, c, d };
			
			InetAddress l_ipAddress = null;
			
			// With exactly four bytes getByAddress yields an IPv4 address. If it throws, null is
			// returned.
			try { l_ipAddress = InetAddress.getByAddress( l_ipBytes ); } 
			catch (UnknownHostException e) { e.printStackTrace(); }

			return l_ipAddress;
		}

		private byte lowestByteAfterShift( long value, int bytesToShift ) {
			return (byte) ( ( value >> 8 * bytesToShift ) & 0xff );
		}
	}
}
