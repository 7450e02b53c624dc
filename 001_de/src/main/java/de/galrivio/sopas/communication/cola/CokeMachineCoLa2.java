/*
 * Sends and receives CoLa-2 telegrams over a packet connection. Outgoing telegrams are serialized
 * with the configured byte order, framed, size-checked and then passed to the packet connection.
 * Incoming packets are size-checked, unframed, and turned into telegrams through a small cache
 * keyed by the unframed bytes. Both directions reject telegrams whose request kind conflicts with
 * the configured addressing mode. connect() sets m_host only for TCP CoLa-2 connections, and the
 * cache's entry factory reads m_host when it builds an entry, so telegrams deserialized before
 * connect() get a null host.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.cache.Cache;
import de.galrivio.sopas.utils.cache.ILifecycleStrategy;
import de.galrivio.sopas.utils.cache.LifecycleException;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CokeMachineCoLa2 extends TelegramConnectionBase implements ITelegramConnection
{

  private static final Logger LOG = Logger.getLogger(CokeMachineCoLa2.class.getName());
  private final static int                           CACHE_SIZE = 10;

  /**
   * Keyed by packet bytes after framing is removed; Cola2LifecycleStrategy builds the entries.
   */
  private final Cache<ByteBuffer, Telegram>          m_rxCola2Cache;

  private final AddressingMode                       m_addressingMode;
  private final ByteOrder                            m_byteOrder;
  /**
   * Holds -1 when the option is absent; isTooLarge treats any value of zero or below as no limit.
   */
  private final int                                  m_maxTelegramSize;

  private final PacketListener                       m_connectionPacketListener;

  private abstract class CacheLifecycleStrategy implements ILifecycleStrategy<ByteBuffer, Telegram>
  {
    public ByteBuffer cloneKey(ByteBuffer key)
    {
      // Builds a new buffer sized to the key and appends the key to it, so the stored key is a
      // separate object from the receive buffer that was passed in.
      ByteBuffer l_ret = new ByteBuffer(key.getSize());
      l_ret.append(key);
      return l_ret;
    }

    /**
     * Entries hold nothing to free here, so release does nothing.
     */
    public void releaseEntry(ByteBuffer key)
    {
    }
  }

  private final class Cola2LifecycleStrategy extends CacheLifecycleStrategy
  {
    public CoLa2Telegram createEntry(ByteBuffer key)
    {
      // Uses m_host as it is when the entry is created: null before connect() or on a non-TCP
      // connection.
      return CoLaUtil.deserializeCoLa2Telegram(key, m_addressingMode, m_byteOrder, m_host);
    }

  }

  CokeMachineCoLa2(IPacketConnection packetConnection, ConnectInfo connectInfo)
  {
    super(packetConnection);

    Assert.evalAssertion((packetConnection != null));
    Assert.evalAssertion((connectInfo != null));
    Assert.evalAssertion(connectInfo.containsKey("COLA_PROTOCOL"));
    m_addressingMode = AddressingMode.findInstance((String) connectInfo.get("ADDRESSING_MODE"));
    m_byteOrder = ByteOrder.findInstance((String) connectInfo.get("BYTE_ORDER"));

    m_connectionPacketListener = new PacketListener();
    m_rxCola2Cache = new Cache<ByteBuffer, Telegram>(CACHE_SIZE, new Cola2LifecycleStrategy());

    // For example, "1024" gives a limit of 1024 bytes; a non-numeric value makes parseInt throw
    // NumberFormatException and the constructor fails.
    if (connectInfo.containsKey("MAX_TELEGRAM_SIZE"))
    {
      m_maxTelegramSize = Integer.parseInt((String) connectInfo.get("MAX_TELEGRAM_SIZE"));
    }
    else
    {
      m_maxTelegramSize = -1;
    }

  }

  @Override
  public final void connect() throws IOException
  {
    super.connect();
    if (m_packetConnection instanceof ICola2TCPPacketConnection)
    {
      // Only TCP CoLa-2 packet connections supply a local address; on other connections m_host
      // keeps its current value.
      m_host = ((ICola2TCPPacketConnection) m_packetConnection).getLocalAddress();
    }
  }

  /**
   * BY_INDEX forbids requests by name, and every other mode forbids requests by index; callers
   * turn the IllegalArgumentException into an IOException or an error report.
   */
  private void checkAddressingMode(Telegram telegram) throws IllegalArgumentException
  {
    Assert.evalAssertion(telegram.isCola2(), "The telegram must be CoLa-2");
    CoLa2Telegram l_tmpTelegram = (CoLa2Telegram) telegram;

    if (m_addressingMode == AddressingMode.BY_INDEX)
    {
      if ((l_tmpTelegram.m_command.isRequestByName()))
      {
        throw new IllegalArgumentException("May not send request by name when ADDRESSING_MODE is BY_INDEX");
      }
    }
    else
    {
      if ((l_tmpTelegram.m_command.isRequestByIndex()))
      {
        throw new IllegalArgumentException("May not send request by index when ADDRESSING_MODE is BY_NAME");
      }
    }
  }

  @Override
  public void sendTelegram(Telegram telegram) throws IOException
  {
    Assert.evalAssertion(telegram.isCola2());
    try
    {
      checkAddressingMode(telegram.toCola2());
    }
    catch (IllegalArgumentException e)
    {
      // Rewrapped so callers of sendTelegram see one exception type for every refused send.
      throw new IOException(e.getMessage());
    }
    ByteBuffer l_packet = CoLaUtil.serializeCoLa2Telegram(telegram.toCola2(), m_byteOrder);
    // Framing is added before the size check, so the limit counts framing bytes too.
    CoLaUtil.addCoLa2Framing(l_packet);
    if (isTooLarge(l_packet))
    {
      // For example, with a limit of 100 and a framed size of 120 the message ends "(120/100)" and
      // nothing is sent.
      throw new IOException(new StringBuilder("Maximum size for Cola2 telegram exceeded (").append(l_packet.getSize()).append("/").append(m_maxTelegramSize).append(")").toString());
    }
    // Reached only after the addressing and size checks have passed.
    reportSendTelegram(telegram.toCola2());
    LOG.log(Level.FINER, "sending: {0}", telegram);
    getPacketConnection().sendPacket(l_packet);
  }

  private boolean isTooLarge(ByteBuffer packet)
  {
    // With a limit of 100, a 100-byte packet passes and a 101-byte packet fails; a limit of -1
    // lets any size pass.
    if (m_maxTelegramSize > 0 && packet.getSize() > m_maxTelegramSize)
    {
      return true;
    }
    return false;
  }

  @Override
  protected PacketConnectionListener getPacketConnectionListener()
  {
    return m_connectionPacketListener;
  }

  /**
   * Written by connect() and read by Cola2LifecycleStrategy when it deserializes a received
   * packet.
   */
  public InetAddress m_host;

  private final class PacketListener extends PacketConnectionListener
  {

    @Override
    public void receivingRawData(ByteBuffer data)
    {
      super.receivingRawData(data);
    }

    @Override
    public void receivingPacket(ByteBuffer packet)
    {
      // The size check applies to the packet as received, with its framing.
      if (isTooLarge(packet))
      {
        reportError(new StringBuilder("Maximum size for Cola telegram exceeded (").append(packet.getSize()).append("/").append(m_maxTelegramSize).append(")").toString(), null);
        reportReceiveInvalidData(packet);
        return;
      }

      CoLa2Telegram l_coLa2Telegram = null;
      // Framing is stripped from a copy, so the invalid-data reports below get the packet exactly
      // as received.
      ByteBuffer l_myPacket = new ByteBuffer(packet.getSize());
      l_myPacket.append(packet);

      try
      {
        CoLaUtil.removeCoLa2Framing(l_myPacket);

        // try to get the deserialized telegram from the cache
        l_coLa2Telegram = (CoLa2Telegram) m_rxCola2Cache.get(l_myPacket);
      }
      catch (AssertException ex)
      {
        // An assertion failure while unframing or deserializing leaves the telegram null, so the
        // packet is also reported as invalid data below.
        reportError(ex.getMessage(), ex);
      }
      catch (LifecycleException e)
      {
        // Lifecycle failures from the cache are rethrown unchecked instead of being reported.
        throw new RuntimeException(e);
      }

      if (l_coLa2Telegram != null)
      {
        try
        {
          // check Cola-2 telegram
          checkAddressingMode(l_coLa2Telegram);
          LOG.log(Level.FINER, "received: {0}", l_coLa2Telegram);
          reportReceiveTelegram(l_coLa2Telegram);
          return;
        }
        catch (IllegalArgumentException e)
        {
          // telegram doesn't match the addressing mode of this connection
          reportReceiveInvalidData(packet);
          reportError(e.getMessage(), e);
          return;
        }
      }
      else
      {
        // Reached when the cache returned null or when an assertion failed above.
        reportReceiveInvalidData(packet);
      }

    }

    @Override
    public void receivingInvalidData(ByteBuffer data)
    {
      reportReceiveInvalidData(data);
    }
  }
}
