package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Random;

/**
 * Splits packets into fragments with a 5 byte header and reassembles received fragments.
 */
final class FragmentedColaConnection extends PacketConnectionBase {

  /**
   * Each fragment carries up to 1445 data bytes after the 5 byte header, so a 3000 byte packet
   * goes out as fragments of 1445, 1445 and 110 bytes.
   */
  static final int DEFAULT_FRAGMENT_LENGTH = 1450;

  /**
   * Gives each connection a random starting TelegramID; nextInt is cast down to its low 16 bits.
   */
  private static final Random RANDOM = new Random();

  private static final int HEADER_LENGTH = 5;

  /**
   * First header byte of every sent fragment; received fragments never check it.
   */
  private static final byte[] PROTVER_RESERVED = new byte[]{0x10};

  private final IPacketConnection m_delegate;
  private final DelegateListener m_delegateListener = new DelegateListener();
  private final int m_txFragmentLength;
  private short m_txTeleID;


  /**
   * Fragment size will be {@link #DEFAULT_FRAGMENT_LENGTH}.
   *
   * @param delegate
   *          Any IPacketConnection.
   */
  FragmentedColaConnection(IPacketConnection delegate) {
    this(delegate, DEFAULT_FRAGMENT_LENGTH, (short)RANDOM.nextInt());
  }

  /**
   * @param delegate
   *          Any IPacketConnection.
   * @param txFragmentLength
   *          Length of the fragments sent to the delegate in bytes.
   */
  FragmentedColaConnection(IPacketConnection delegate, int txFragmentLength) {
    this(delegate, txFragmentLength, (short)RANDOM.nextInt());
  }

  /**
   * @param delegate
   *          Any IPacketConnection.
   * @param txFragmentLength
   *          Length of the fragments sent to the delegate in bytes.
   * @param initialTxTeleID
   *          Initial value of the TelegramID to send.
   */
  FragmentedColaConnection(IPacketConnection delegate, int txFragmentLength, short initialTxTeleID) {
    // At least one data byte per fragment is required, otherwise the send loop would advance by
    // zero and never end.
    if (txFragmentLength <= HEADER_LENGTH) {
      throw new IllegalArgumentException("Fragment size must be at least 6bytes.");
    }
    m_delegate = delegate;
    m_txFragmentLength = txFragmentLength;
    m_txTeleID = initialTxTeleID;
  }

  @Override
  public void connect() throws IOException {
    m_delegate.connect();
    // Listeners are added only after the delegate has connected, and disconnect removes them
    // before the delegate disconnects.
    m_delegate.addPacketConnectionListener(m_delegateListener);
    m_delegate.addErrorListener(m_delegateListener);
  }

  @Override
  public void disconnect() throws IOException {
    m_delegate.removeErrorListener(m_delegateListener);
    m_delegate.removePacketConnectionListener(m_delegateListener);
    m_delegate.disconnect();
  }

  @Override
  public boolean isConnected() {
    return m_delegate.isConnected();
  }

  @Override
  public void sendPacket(ByteBuffer packet) throws IOException {
    // Header layout: byte 0 fixed, bytes 1-2 TelegramID big-endian, byte 3 last-fragment flag 0x80
    // plus the high 7 bits of the fragment ID, byte 4 its low 8 bits.
    int l_fragID = 0;
    int l_dataLength = m_txFragmentLength - HEADER_LENGTH;
    // An empty packet sends no fragment but still uses up a TelegramID.
    for (int l_pos = 0; l_pos < packet.getSize(); l_pos += l_dataLength) {
      int l_lastFragment = ((l_pos + l_dataLength) >= packet.getSize()) ? 0x80 : 0x00;
      ByteBuffer l_fragment = new ByteBuffer();
      l_fragment.append(PROTVER_RESERVED);
      l_fragment.append((byte)(m_txTeleID >> 8));
      l_fragment.append((byte)(m_txTeleID >> 0));
      l_fragment.append((byte)((l_lastFragment | (l_fragID >> 8 & 0x7f))));
      l_fragment.append((byte)(l_fragID >> 0));
      l_fragment.append(packet, l_pos, Math.min(l_dataLength, packet.getSize() - l_pos));
      m_delegate.sendPacket(l_fragment);
      getConnectionListenerSupport().sendingPacket(l_fragment);
      l_fragID++;
    }
    // Wraps at the short range, so IDs repeat after 65536 packets.
    m_txTeleID++;
  }

  private final class DelegateListener extends PacketConnectionListener implements IErrorListener {

    private short m_rxTeleID;
    private short m_rxFragmentID;

    private final ByteBuffer m_rxData = new ByteBuffer();

    DelegateListener() {
      reset();
    }

    @Override
    public void receivingRawData(ByteBuffer data) {
      getConnectionListenerSupport().receivingRawData(data);
    }

    @edu.umd.cs.findbugs.annotations.SuppressWarnings("BIT_IOR_OF_SIGNED_BYTE")
    @Override
    public void receivingPacket(ByteBuffer packet) {
      // A packet of 5 bytes or fewer has a header but no data and is dropped.
      if (packet.getSize() <= HEADER_LENGTH) {
        // this is not a fragment so return here.
        return;
      }
      short l_teleID = (short)((packet.getByteAt(1) << 8) | packet.getByteAt(2));
      short l_fragmentID = (short)(((packet.getByteAt(3) & 0x7f) << 8) | (packet.getByteAt(4) & 0xff));
      // A new telegram starts only at fragment 0. Any gap or repeat in the fragment order drops
      // the rest of that telegram.
      if (l_teleID != m_rxTeleID) {
        // this is a new telegram. we can reset any received data now.
        if (l_fragmentID == 0) {
          // start a new Telegram.
          reset();
          m_rxTeleID = l_teleID;
          receiveFragment(packet, l_fragmentID);
        } else {
          // else ignore packet as we don't have a telegram running currently
        }
      } else {
        // same telgramID as current assembly.
        if (l_fragmentID == (m_rxFragmentID + 1)) {
          // the normal case we received
          receiveFragment(packet, l_fragmentID);
        } else {
          // the fragmentID is not the expected one, so ignore this fragment.
        }
      }
    }

    private void receiveFragment(ByteBuffer packet, short fragmentID) {
      boolean l_lastFrag = (packet.getByteAt(3) & 0x80) == 0x80;
      m_rxFragmentID = fragmentID;
      m_rxData.append(packet, HEADER_LENGTH, packet.getSize() - HEADER_LENGTH);
      if (l_lastFrag) {
        // push up received data...
        getConnectionListenerSupport().receivingPacket(m_rxData);
        // ...and reset for next run.
        reset();
      }
    }

    private void reset() {
      m_rxData.reset();
      // The -1 values mean no telegram is being assembled, so the next fragment must be fragment
      // 0.
      m_rxTeleID = -1;
      m_rxFragmentID = -1;
    }

    @Override
    public void onError(String error, Throwable t) {
      getErrorListenerSupport().onError(error, t);
    }
  }
}
