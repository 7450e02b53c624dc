/*
 * Encodes and decodes SerialLink telegrams as framed byte packets on top of an IPacketConnection.
 * An outgoing telegram becomes STX, the command and the index as two uppercase hex ASCII digits
 * each, an optional two-digit status, the raw data bytes and ETX, and is then handed to the packet
 * connection. Incoming packets reach the listener returned by getPacketConnectionListener, which
 * checks length and framing, decodes the command, parses the fields that command carries and
 * reports the resulting SerialLinkTelegram. Packets that fail a check are logged at FINER and
 * dropped.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Special implementation of an <code>ITelegramConnection</code> for the SerialLink protocol.
 *  
 * @see ITelegramConnection.
 */
final class SerialLinkMachine extends TelegramConnectionBase implements ITelegramConnection
{
	// Logging.
    private static final Logger LOG = Logger.getLogger(SerialLinkMachine.class.getName());

    
	// Framing bytes. 
    private static final byte FRAMING_STX = 2;
    /**
     * These bytes open and close every packet; receivingPacket checks only the first and last
     * byte, so the same values may also appear inside the data.
     */
    private static final byte FRAMING_ETX = 3;
    
	// References.
    final PacketConnectionListener m_packetListener = new PacketConnectionListener()
        {
            // Six bytes is the smallest packet this layout allows: STX, two command digits, two
            // index digits and ETX.
            @Override
            public void receivingPacket(ByteBuffer packet)
            {
            	// Debug. 
            	LOG.log(Level.FINER, "incoming packet: "+packet);
            	
                // Check length.
                if (packet.getSize() < 6)
                {
                	LOG.log(Level.FINER, "packet too short: "+packet);
                    return;
                }
                
                // Check framing bytes.
                if (packet.getByteAt(0) != FRAMING_STX ||
                    packet.getByteAt(packet.getSize()-1) != FRAMING_ETX)
                {
                	LOG.log(Level.FINER, "packet has invalid framing: "+packet);
                    return;
                }
                
                // Parse telegram.
                SerialLinkCommand l_command = null;
                // Example: the digits '8' and '1' give (8<<4)|1 = 0x81, which fromId maps to
                // RD_RP. Lowercase hex digits are rejected by fromAscii.
                try
                {
                    l_command = SerialLinkCommand.fromId(
                        (fromAscii(packet.getByteAt(1))<<4) |
                        (fromAscii(packet.getByteAt(2))<<0)
                    );
                }
                catch (IllegalArgumentException e)
                {
                	// Not a hex digit; handled below as invalid command.
                }
                // Both a non-hex digit and a valid hex id with no matching command end here.
                if (l_command == null)
                {
                	LOG.log(Level.FINER, "invalid command: "+ packet.getByteAt(1));
                    return;
                }
                
                // Parse fields.
                SerialLinkTelegram l_telegram = null;
                if (l_command == SerialLinkCommand.RD_RP)
                {
                    int l_index =
                        (fromAscii(packet.getByteAt(3))<<4) |
                        (fromAscii(packet.getByteAt(4))<<0);
                    // The data is the raw bytes between the index digits and ETX; for a 9-byte
                    // packet that is offset 5 and length 9-6 = 3.
                    ByteBuffer l_data = new ByteBuffer().append(
                        packet, 5, packet.getSize()-6);
                    l_telegram = new SerialLinkTelegram(l_command, l_index, -1, l_data);
                }
                else if (l_command == SerialLinkCommand.WR_RP)
                {
                    int l_index =
                        (fromAscii(packet.getByteAt(3))<<4) |
                        (fromAscii(packet.getByteAt(4))<<0);
                    int l_status =
                        (fromAscii(packet.getByteAt(5))<<4) |
                        (fromAscii(packet.getByteAt(6))<<0);
                    l_telegram = new SerialLinkTelegram(l_command, l_index, l_status, null);
                }
                else if (l_command == SerialLinkCommand.MR_RQ)
                {
                    int l_index =
                        (fromAscii(packet.getByteAt(3))<<4) |
                        (fromAscii(packet.getByteAt(4))<<0);
                    int l_status =
                        (fromAscii(packet.getByteAt(5))<<4) |
                        (fromAscii(packet.getByteAt(6))<<0);
                    // The data starts at offset 7, after the status digits, so its length leaves
                    // out those first 7 bytes and ETX.
                    ByteBuffer l_data = new ByteBuffer().append(
                        packet, 7, packet.getSize()-8);
                    l_telegram = new SerialLinkTelegram(l_command, l_index, l_status, l_data);
                }
                else if (l_command == SerialLinkCommand.RE_RP)
                {
                    int l_index =
                        (fromAscii(packet.getByteAt(3))<<4) |
                        (fromAscii(packet.getByteAt(4))<<0);
                    int l_status =
                        (fromAscii(packet.getByteAt(5))<<4) |
                        (fromAscii(packet.getByteAt(6))<<0);
                    // Like WR_RP, RE_RP carries a status but no data, so the data is null.
                    l_telegram = new SerialLinkTelegram(l_command, l_index, l_status, null);
                }
				else 
				{
					// Debug. 
					LOG.log(Level.FINER, "unexpected command: "+packet.getByteAt(1));
					// Known commands that are not parsed as incoming here, such as requests other
					// than MRRq, are dropped.
					return;
				}
                
                // Deliver telegram.
				LOG.log(Level.FINE, "received telegram: "+l_telegram);
                // Only fully parsed telegrams are reported.
                reportReceiveTelegram(l_telegram);
            }
        };
    
    /**
     * Constructor.
     * @param packetConnection The packet connection we forward our operations to.
     */
	public SerialLinkMachine(IPacketConnection packetConnection)
	{
		super(packetConnection);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected PacketConnectionListener getPacketConnectionListener()
	{
		// The base class obtains the receive callback through this method.
		return (m_packetListener);
	}

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendTelegram(Telegram telegram) throws IOException
    {
		// Debug. 
    	LOG.log(Level.FINE, "sending telegram: "+telegram);
    	    	
    	// Check.
        if (!telegram.isSerialLink())
        {
        	// Debug. 
        	LOG.log(Level.FINER, "No SerialLink telegram: "+telegram);
            // Only SerialLink telegrams can be encoded; any other telegram is rejected before
            // anything is sent.
            throw new IllegalArgumentException();
        }

        // Check index.
        int l_index = telegram.toSerialLink().getIndex();
        // The index must fit in the two hex digits written below.
        if (l_index > 255 || l_index < 0)
        {
        	// Debug. 
        	LOG.log(Level.FINER, "Invalid index: "+ l_index);
        	throw new IllegalArgumentException();
        }

        // Build packet.
        ByteBuffer l_packet = new ByteBuffer();
        l_packet.append(FRAMING_STX);
        int l_command = telegram.toSerialLink().getCommand().getId();
        // Each value is split into a high and a low nibble, and masking with 0xf keeps toAscii's
        // input in 0 to 15. Example: command 0x02 with index 200 gives '0','2','C','8'.
        l_packet.append(toAscii((byte) (0xf & (l_command>>4))));
        l_packet.append(toAscii((byte) (0xf & (l_command>>0))));
        l_packet.append(toAscii((byte) (0xf & (l_index>>4))));
        l_packet.append(toAscii((byte) (0xf & (l_index>>0))));
        
        // Check status field.
        int l_status = telegram.toSerialLink().getStatus();
        // A status of -1 leaves the field out and makes the packet two bytes shorter; any other
        // value is written as its low 8 bits.
        if (l_status != -1)
        {
	        l_packet.append(toAscii((byte) (0xf & (l_status>>4))));
	        l_packet.append(toAscii((byte) (0xf & (l_status>>0))));
        }

        // Check data field.
        if (telegram.toSerialLink().getData() != null)
        {
            // The data is appended as raw bytes, not hex-encoded.
            l_packet.append(telegram.toSerialLink().getData());
        }
        l_packet.append(FRAMING_ETX);            
        
		// Debug. 
    	LOG.log(Level.FINER, "outgoing packet: "+l_packet);

        // Send packet.
        getPacketConnection().sendPacket(l_packet);
    }

    /**
     * Converts a binary byte to a (hexadecimal) ASCII byte.
     * @param b Byte to be converted.
     * @return ASCII byte.
     */
    private static byte toAscii(byte b)
    {
        // Example: 3 gives '3' and 12 gives 'A'+2 = 'C'; values outside 0 to 15 throw.
        if (b >= 0 && b <= 9)
        {
            return ((byte)('0'+b));
        }
        else if (b >= 10 && b <= 15)
        {
            return ((byte)('A'+b-10));
        }
        throw new IllegalArgumentException();
    }

    /**
     * Converts a (hexadecimal) ASCII byte to a binary byte.
     * @param b Byte to be converted.
     * @return Binary byte.
     */
    private static byte fromAscii(byte b)
    {
        // Only '0' to '9' and uppercase 'A' to 'F' are accepted, so 'C' gives 12; any other byte
        // throws IllegalArgumentException.
        if (b >= '0' && b <= '9')
        {
            return ((byte) (b - '0'));
        }
        else if (b >= 'A' && b <= 'F')
        {
            return ((byte) (b - 'A' + 10));
        }
        throw new IllegalArgumentException();
    }
}

// End of file.
