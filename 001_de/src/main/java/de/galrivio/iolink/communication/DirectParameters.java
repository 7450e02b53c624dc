package de.galrivio.iolink.communication;

import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.MiniSerializer;
import de.galrivio.sopas.serializer.trafo.PackedAccess;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Access to the direct parameters of a device.
 */
public class DirectParameters {
	private static final Logger LOG = Logger.getLogger(DirectParameters.class.getName());
	
	private final IIoLinkConnection m_connection;
	private MiniSerializer m_serializer;
	/**
	 * Page 1 is read once and cached here. Later getters reuse it, so changes on the device are
	 * not seen afterwards.
	 */
	private PackedAccess m_dpAccess;
	
	public DirectParameters(IIoLinkConnection connection, IByteArrayTransformer byteArrayTransformer) {
		m_connection = connection;
		m_serializer = new MiniSerializer(byteArrayTransformer);
	}
		
	private PackedAccess getDPAccess() throws IoLinkError, IOException, InterruptedException {
		if (m_dpAccess == null) {
			byte[] l_data = null;
			l_data = m_connection.read(0, 0);
			
			// Only a TMG box connection gets the single retry after 300 ms. Other types pass an
			// empty result straight to PackedAccess.
			if (l_data.length == 0 && m_connection instanceof TmgBoxConnection) {
				// no data from the TMG box: wait and read once more
				Thread.sleep(300);
				l_data = m_connection.read(0, 0);
			}
			// The cache is set only after a read returns. If read throws, the next call reads
			// again.
			m_dpAccess = PackedAccess.init(l_data, true);
		}
		return m_dpAccess ;
	}
	
	/**
	 * Page 2 is read fresh on every call and is never cached.
	 */
	public PackedAccess getDPAccessPage2() throws IoLinkError, IOException, InterruptedException {
		final byte[] l_data = m_connection.read(1, 0);
		final PackedAccess l_dpAccess = PackedAccess.init(l_data, true);		
		return l_dpAccess ;
	}
	
	/**
	 * Gets the data of the Direct Parameter Page 1 without any protocol specifics.
	 * @return read data
	 * @throws IoLinkError
	 * @throws IOException
	 * @throws InterruptedException 
	 */
	public ByteBuffer getRawData() throws IoLinkError, IOException, InterruptedException {
		final ByteBuffer l_buf = new ByteBuffer();
		final PackedAccess l_dpAccess = this.getDPAccess();
        final byte[] localBuffer = l_dpAccess.getBuffer();
        // With the clone, the returned data does not share the array returned by getBuffer().
        final byte[] l_clone = localBuffer.clone(); 
		l_buf.append(l_clone);
		return l_buf;
	}
	
	public ByteBuffer getRawDataPage2() throws IoLinkError, IOException, InterruptedException {
		final ByteBuffer l_buf = new ByteBuffer();
		final PackedAccess l_dpAccess = this.getDPAccessPage2();
        final byte[] localBuffer = l_dpAccess.getBuffer();
        final byte[] l_clone = localBuffer.clone(); 
		l_buf.append(l_clone);
		return l_buf;
	}

	public ByteBuffer readVariableImplicit(int index, String PDName) throws IoLinkError, IOException, InterruptedException {
		ByteBuffer l_data;
		
		// These cases encode the same values as readVariableExplicit 0..7. Index 257 maps to 0,
		// 258 to 1, and 260..265 to 2..7. Index 259 fails like any unknown index.
		switch (index) {
		case 257: // master cycle time
			l_data = m_serializer.init().appendDInt(this.getMasterCycleTime()).getData();
			break;
		case 258: // min cycle time
			l_data = m_serializer.init().appendDInt(this.getMinCycleTime()).getData();
			break;
		case 260: // IO-Link revision
			l_data = m_serializer.init().appendFlexString(this.getIOLinkRevision(), 5).getData();
			break;
		case 261: // SIO mode
			l_data = m_serializer.init().appendBool(this.getSIOMode()).getData();
			break;
		case 262: // process data in
			l_data = m_serializer.init().appendInt(this.getProcessDataInBits()).getData();
			break;
		case 263: // process data out
			l_data = m_serializer.init().appendInt(this.getProcessDataOutBits()).getData();
			break;
		case 264: // vendor id
			l_data = m_serializer.init().appendUInt(this.getVendorId()).getData();
			break;
		case 265: // device id
			l_data = m_serializer.init().appendUDInt(this.getDeviceId()).getData();
			break;
		// An unknown index is logged by variable name and reported as VARIABLE_UNKNOWNINDEX.
		default:				
			final String l_msg = MessageFormat.format("Reading variable {0} is unsupported.", PDName);
			LOG.log(Level.WARNING, l_msg);
			throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
		}
		
		return l_data;
	}
	
	public ByteBuffer readVariableExplicit(int index, String PDName) throws IoLinkError, IOException, InterruptedException {
		ByteBuffer l_data;
		
		// Keep the encodings in step with readVariableImplicit, which serves the same values under
		// other indices.
		switch (index) {
		case 0: // master cycle time
			l_data = m_serializer.init().appendDInt(this.getMasterCycleTime()).getData();
			break;
		case 1: // min cycle time
			l_data = m_serializer.init().appendDInt(this.getMinCycleTime()).getData();
			break;
		case 2: // IO-Link revision
			l_data = m_serializer.init().appendFlexString(this.getIOLinkRevision(), 5).getData();
			break;
		case 3: // SIO mode
			l_data = m_serializer.init().appendBool(this.getSIOMode()).getData();
			break;
		case 4: // process data in
			l_data = m_serializer.init().appendInt(this.getProcessDataInBits()).getData();
			break;
		case 5: // process data out
			l_data = m_serializer.init().appendInt(this.getProcessDataOutBits()).getData();
			break;
		case 6: // vendor id
			l_data = m_serializer.init().appendUInt(this.getVendorId()).getData();
			break;
		case 7: // device id
			l_data = m_serializer.init().appendUDInt(this.getDeviceId()).getData();
			break;
		default:				
			final String l_msg = MessageFormat.format("Reading variable {0} is unsupported.", PDName);
			LOG.log(Level.WARNING, l_msg);
			throw new IoLinkError(NapiError.VARIABLE_UNKNOWNINDEX);
		}
		
		return l_data;
	}
	
	/**
	 * Query master cycle time, calculated from the time base and the multiplier.
	 * @return master cycle time or -1 in case of an error
	 */
	public int getMasterCycleTime() throws IoLinkError, IOException, InterruptedException {
		return getCycleTime(1);
	}
	
	/**
	 * Query minimum cycle time, calculated from the time base and the multiplier.
	 * @return minimum cycle time or -1 in case of an error
	 */
	public int getMinCycleTime() throws IoLinkError, IOException, InterruptedException {
		return getCycleTime(2);
	}
	
	/**
	 * Returns the calculated cycle time from MasterCycle Time and/or MinCycleTime
	 * @param byteOffset
	 * @return
	 * @throws IoLinkError
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private int getCycleTime(int byteOffset) throws IoLinkError, IOException, InterruptedException  {
		int l_cycleTime;
		// This takes one byte at offset 1 (master) or 2 (min). Bits 6..7 are the time base and
		// bits 0..5 are the multiplier.
		PackedAccess l_packedAccess = this.getDPAccess().selectBytes(byteOffset, 1);
 		long l_timeBase = l_packedAccess.getValue(6, 2, false);
		long l_multiplier = l_packedAccess.getValue(0, 6, false);
		
		// With multiplier 10, base 0 gives 1000, base 1 gives 6400+4000=10400, and base 2 gives
		// 32000+16000=48000. Base 3 yields -1.
		switch ((int) l_timeBase) {
		case 0:
			l_cycleTime = (int) (l_multiplier*100);
			break;
		case 1:
			l_cycleTime = (int) (6400 + l_multiplier*400);
			break;
		case 2:
			l_cycleTime = (int) (32000 + l_multiplier*1600);
			break;
		default:	
			l_cycleTime = -1;	
			break;	
		}
		return l_cycleTime;
	}
	
	/**
	 * Returns the IO-Link Revision, which is bit coded like : <major><minor>
	 * @return
	 * @throws IoLinkError
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public String getIOLinkRevision() throws IoLinkError, IOException, InterruptedException  {
		PackedAccess l_packedAccess = this.getDPAccess().selectBytes(4, 1);
		// The high nibble is the major revision and the low nibble is the minor. For example, byte
		// 0x11 gives "1.1".
		int l_majorRevision = (int) l_packedAccess.getValue(4, 4, false);
		int l_minorRevision = (int) l_packedAccess.getValue(0, 4, false);
		return String.format("%d.%d", l_majorRevision, l_minorRevision);
	}
	
	/**
	 * On: Pin4 is alternatively used as a standard SIO channel
	 * Off: The full IO-Link funcionality on Pin 4 is active
	 * @return
	 * @throws IoLinkError
	 * @throws IOException
	 * @throws InterruptedException
	 */
	public boolean getSIOMode() throws IoLinkError, IOException, InterruptedException {
		// This reads bit 6 of byte 5, the same byte that getProcessDataInBits reads its length
		// from.
		PackedAccess l_packedAccess = this.getDPAccess().selectBytes(5, 1);
		return l_packedAccess.getBool(6);
	}
	
    public short getProcessDataInBits() throws IoLinkError, IOException, InterruptedException {
    	return this.getProcessDataBits(5);
    }
    
    public short getProcessDataOutBits() throws IoLinkError, IOException, InterruptedException {
    	return this.getProcessDataBits(6);
    }
    
	/**
	 * @param byteOffset
	 * @return Returns the PD input or output data width in bits (0...16 bits or 3...32 bytes), -1 for invalid values
	 * @throws IoLinkError
	 * @throws IOException
	 * @throws InterruptedException
	 */
	private short getProcessDataBits(int byteOffset) throws IoLinkError, IOException, InterruptedException  {
		PackedAccess l_packedAccess = this.getDPAccess();
		l_packedAccess.selectBytes(byteOffset, 1);
		boolean l_byteFlag = l_packedAccess.getBool(7);
		int l_length = (int) l_packedAccess.getValue(0, 5, false);
		// With bit 7 clear, the length is in bits and valid from 0 to 16. With it set, length n
		// means n+1 bytes and needs n >= 2. For example, n=2 gives 24 and n=31 gives 256.
		if ( (l_byteFlag == false && l_length >= 17 ) || (l_byteFlag == true && l_length <= 1)) {
			 //invalid values -> error
			return (short) -1;
		} else if (l_byteFlag == true) {
			return (short) (8*(l_length+1));
		} else {
			return (short) l_length;
		}
	}
	
	public int getVendorId() throws IoLinkError, IOException, InterruptedException  {
		// These are two bytes from offset 7, read as an unsigned 16-bit value (0..65535).
		return (int) this.getDPAccess().selectBytes(7, 2).getValue(0, 16, false);
	}
	
	public int getDeviceId() throws IoLinkError, IOException, InterruptedException  {
		// These are three bytes from offset 9, read as an unsigned 24-bit value, so the int is
		// never negative.
		return (int) this.getDPAccess().selectBytes(9, 3).getValue(0, 24, false);
	}
}
