/*
 * Converts between AutoIPGram objects and raw packets on a supplied packet connection. Incoming
 * packets reach the inner PacketListener, which checks lengths, decodes the header and data and
 * hands the gram to the registered gram listeners; outgoing grams are encoded by sendAutoIPGram.
 * Connection errors are forwarded through the inner ErrorListener to this class's own error
 * listeners. connect must be called before sending, because both inner listeners are registered
 * there and removed again in disconnect.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.communication.cola.ErrorListenerSupport;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Protocol layer of the AutoIP communication. This class encodes/decodes AutoIPGram's to the wire format.
 */
final class AutoIPMachine implements IAutoIPConnection
	{
	private static final Logger LOG = Logger.getLogger(AutoIPMachine.class.getName());

	/**
	 * Supplied by the caller and not created here; connect, disconnect and isConnected pass
	 * straight through to it.
	 */
	private final IPacketConnection m_packetConnection;
	private final ErrorListenerSupport m_errorListenerSupport;
	private final AutoIPGramListenerSupport m_autoIPGramListenerSupport;
	/**
	 * Held as fields so that disconnect removes the same instances that connect registered.
	 */
	private final PacketListener m_connectionPacketListener;
	private final ErrorListener m_connectionErrorListener;

	/**
	 * Relays errors from the packet connection to this machine's own error listeners.
	 */
	private final class ErrorListener implements IErrorListener
		{
		public void onError(final String p_message, final Throwable p_cause)
			{
			m_errorListenerSupport.onError(p_message, p_cause);
			}
		}

	private final class PacketListener extends PacketConnectionListener
		{
		@Override
		public void receivingPacket(final ByteBuffer p_packet)
			{
			// +-------------+-------------+--------------+------------------+
			// |   Command   |   didn't    |  data length |  destination MAC |
			// |   (Byte)    |   matter    |     (15..0)  |      address     |
			// +-------------+-------------+--------------+------------------+
			// |   offset 0  |    offset 1 |    offset 2  |     offset 4     |
			// +-------------+-------------+--------------+------------------+
			// +-------------+-------------+-------------+-------------------+
			// |     Tele    |   didn't    |   didn't    |  M E S S A G E    |
			// |   gram ID   |   matter    |   matter    |                   |
			// | counter 31..0             |             |                   |
			// +-------------+-------------+-------------+-------------------+
			// |   offset 10 |   offset 14 |    offset 15|    offset 16      |
			// +-------------+-------------+--------------+------------------+
			
			if (p_packet.getSize() < AUTOIPGRAM_MINIMUM_LENGTH)
				{
				// Fewer than 14 bytes cannot hold the header up to the end of the telegram ID at
				// offsets 10 to 13, so such packets are logged and dropped.
				LOG.log(Level.WARNING, "Packet too short: " + p_packet);
				return;
				}
			
			byte l_command;
			{
			long l_cmd = ByteArrayUtil.arrayToLong(p_packet, 0, 1);
			l_command = (byte)l_cmd;
			}
			
			int l_dataLength;
			{
			// Two bytes at offset 2, masked to 0..65535, so the length is never negative.
			long l_dataLen = ByteArrayUtil.arrayToLong(p_packet, 2, 2);
			l_dataLength = (int)(l_dataLen & 0xFFFF);
			}
			
			// Data starts at offset 16, so a declared length of 5 needs at least 21 bytes; any
			// bytes past the declared length are ignored.
			if (l_dataLength > 0 && p_packet.getSize() < AUTOIPGRAM_DATA_OFFSET + l_dataLength)
				{
				LOG.log(Level.WARNING, "Data length doesn't match: " + p_packet);
				return;
				}
			
			byte[] l_macAddress = new byte[6];
			p_packet.copyInto(l_macAddress, 4, 0, 6);
			int l_teleID;
			{
			// Telegram ID from the four bytes at offsets 10 to 13; the bytes at offsets 1, 14 and
			// 15 are never read.
			long l_tid = ByteArrayUtil.arrayToLong(p_packet, 10, 4);
			l_teleID = (int)l_tid;
			}
			
			byte[] l_dataBytes = new byte[l_dataLength];
			p_packet.copyInto(l_dataBytes, AUTOIPGRAM_DATA_OFFSET, 0, l_dataLength);
			// Decoded with the platform default charset, the same one sendAutoIPGram uses to
			// encode.
			String l_data = new String(l_dataBytes);
			
			AutoIPGram l_telegram = new AutoIPGram(l_command, new MacAddress(l_macAddress), l_teleID, l_data);
			
			LOG.log(Level.FINE, ">> " + l_telegram + "\n");
			// Listeners run on whichever thread delivers the packet.
			m_autoIPGramListenerSupport.onReceive(l_telegram);
			}

		}

	/**
	 * Only builds the helpers; nothing is registered on the packet connection until connect.
	 */
	public AutoIPMachine(final IPacketConnection p_packetConnection)
		{
		Assert.evalAssertion(null != p_packetConnection);
		m_packetConnection = p_packetConnection;

		m_autoIPGramListenerSupport = new AutoIPGramListenerSupport();
		m_errorListenerSupport = new ErrorListenerSupport();
		m_connectionPacketListener = new PacketListener();
		m_connectionErrorListener = new ErrorListener();
		}

	public void addAutoIPGramListener(final IAutoIPGramListener p_listener)
		{
		m_autoIPGramListenerSupport.addListener(p_listener);
		}

	public void removeAutoIPGramListener(final IAutoIPGramListener p_listener)
		{
		m_autoIPGramListenerSupport.removeListener(p_listener);
		}

	public void sendAutoIPGram(final AutoIPGram p_telegram) throws IOException
		{
		// On a disconnected packet connection this fails with IOException before any encoding.
		if (isConnected())
			{
			LOG.log(Level.FINE, ">> " + p_telegram + "\n");
			// +-------------+-------------+-------------+-------------------+
			// |   Command   |   didn't    |  data length|  destination MAC  |
			// |   (Byte)    |   matter    |     (15..0) |      address      |
			// +-------------+-------------+-------------+-------------------+
			// |   offset 0  |    offset 1 |    offset 2 |     offset 4      |
			// +-------------+-------------+-------------+-------------------+
			// +-------------+-------------+-------------+-------------------+
			// |     Tele    |   didn't    |   didn't    |  M E S S A G E    |
			// |   gram ID   |   matter    |   matter    |                   |
			// | counter 31..0             |             |                   |
			// +-------------+-------------+-------------+-------------------+
			// |   offset 10 |   offset 14 |    offset 15|    offset 16      |
			// +-------------+-------------+-------------+-------------------+
			
			ByteBuffer l_buf = new ByteBuffer();
			l_buf.append(p_telegram.getCommand());
			l_buf.append((byte)0);
			// The length field holds data.length() in two bytes; for data "abc" the whole packet
			// is 16 + 3 = 19 bytes.
			l_buf.append(ByteArrayUtil.longToArray(p_telegram.getData().length(), 2));
			l_buf.append(p_telegram.getMacAddress().getBytes());
			l_buf.append(ByteArrayUtil.longToArray(p_telegram.getTeleID(), 4));
			// Two zero bytes fill offsets 14 and 15 so the data starts at offset 16, where the
			// receiving side reads it.
			l_buf.append((byte)0);
			l_buf.append((byte)0);
			l_buf.append(p_telegram.getData().getBytes());
			m_packetConnection.sendPacket(l_buf);
			}
		else
			{
			throw new IOException("not connected.");
			}
		}
	
	public void addErrorListener(final IErrorListener p_listener)
		{
		m_errorListenerSupport.addListener(p_listener);
		}
	
	public void removeErrorListener(final IErrorListener p_listener)
		{
		m_errorListenerSupport.removeListener(p_listener);
		}
	
	public void connect() throws IOException
		{
		// Connects first, then registers the listeners; disconnect undoes these steps in reverse
		// order.
		m_packetConnection.connect();
		m_packetConnection.addErrorListener(m_connectionErrorListener);
		m_packetConnection.addPacketConnectionListener(m_connectionPacketListener);
		}
	
	public void disconnect() throws IOException
		{
		m_packetConnection.removePacketConnectionListener(m_connectionPacketListener);
		m_packetConnection.removeErrorListener(m_connectionErrorListener);
		m_packetConnection.disconnect();
		}
	
	public boolean isConnected()
		{
		return m_packetConnection.isConnected();
		}
	
	public IPacketConnection getPacketConnection()
		{
		return m_packetConnection;
		}

	/**
	 * Header size up to the end of the telegram ID, and the offset where the data begins after two
	 * unused bytes.
	 */
	private static final int AUTOIPGRAM_MINIMUM_LENGTH = 14;
	private static final int AUTOIPGRAM_DATA_OFFSET = 16;
	}
