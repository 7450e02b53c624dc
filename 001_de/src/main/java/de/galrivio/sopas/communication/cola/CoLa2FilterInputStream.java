package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The <code>CoLa2FilterInputStream</code> is a special <code>ColaInputStream</code> which does not pass the CoLa-2 framing and
 * has a constraint on the length of incoming packets (telegrams).
 * 
 * @see de.galrivio.sopas.communication.cola.ColaFilterInputStream
 * @see de.galrivio.sopas.communication.cola.CoLaUtil
 * @see java.io.InputStream
 */
final class CoLa2FilterInputStream extends ColaFilterInputStream {

  private static final Logger LOG = Logger.getLogger(CoLa2FilterInputStream.class.getName());

  /**
   * The limit applies to the whole telegram, so the framing length is added to the user-data
   * limit.
   */
  static final int DEFAULT_MAX_FRAME_SIZE = 8290304 + CoLaUtil.COLA_2_FRAMING_LENGTH;

  /**
   * This is the constructor the <code>CoLa2FilterInputStream</code>.
   * 
   * @param in
   *          the underlying InputStream, or <b>null</b> if this instance is to be
   *          created without an underlying stream.
   * @param rawReceiveListener
   *          holds the raw data receive listener, for debugging purposes.
   * @param rxStateListener
   *          holds the receive state listener.
   * @param timeoutObserver
   *          holds the timeout observer, which is notified when incomplete packets
   *          lead to timeouts.
   * @param fragmentationTimeout
   *          holds the fragmentation timeout in milliseconds. As soon as an input
   *          fragment expires, the input buffer in this stream is cleared.
   */
  public CoLa2FilterInputStream(InputStream in, PacketConnectionListener rawReceiveListener, IRxStateListener rxStateListener,
      ITimeoutObserver timeoutObserver, int fragmentationTimeout) {
    this(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
  }

  /**
   * This constructor allows a definition of the maximum acceptable frame size.
   * 
   * @param in
   *          the underlying InputStream, or <b>null</b> if this instance is to be
   *          created without an underlying stream.
   * @param rawReceiveListener
   *          holds the raw data receive listener, for debugging purposes.
   * @param rxStateListener
   *          holds the receive state listener.
   * @param timeoutObserver
   *          holds the timeout observer, which is notified when incomplete packets
   *          lead to timeouts.
   * @param fragmentationTimeout
   *          holds the fragmentation timeout in milliseconds. As soon as an input
   *          fragment expires, the input buffer in this stream is cleared.
   * @param maxFrameSize
   *          holds the maximum accepted frame size.
   */
  CoLa2FilterInputStream(InputStream in, PacketConnectionListener rawReceiveListener, IRxStateListener rxStateListener,
      ITimeoutObserver timeoutObserver, int fragmentationTimeout, int maxFrameSize) {
    super(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, maxFrameSize);
  }

  /**
   * {@inheritDoc} The implementation in the <code>CoLa2FilterInputStream</code> does not utilize the additional information provided by the CoLa-B management / command separator.
   * Data before a valid header or with an invalid length is dropped byte by byte.
   */
  @Override
  protected void findNextPacket(IByteRingBuffer rawData, ByteBuffer dst) {
    // Fewer bytes than one framing length cannot form a telegram, so the loop stops and waits for
    // more input.
    while (rawData.getSize() >= CoLaUtil.COLA_2_FRAMING_LENGTH) {
      // Check whether in Sopas / CoLa B the buffer did not contain a valid header
      if (!startsWithValidHeader(rawData)) {
        // Drop one byte downstream, search again
        dropInvalidData(rawData, 1);
        continue;
      }

      // Found a candidate, check whether we have enough data
      ByteBuffer l_header = new ByteBuffer();
      ByteBuffer l_userData = new ByteBuffer();

      rawData.peek(l_header, 0, CoLaUtil.COLA_2_TELEGRAM_HEADER.length);
      // The length field lies between the start field and the end of the header. For example, a
      // parsed length of 10 gives a telegram of COLA_2_FRAMING_LENGTH + 10 bytes.
      int l_userDataLength = CoLaUtil.parseColaBUnsigned(l_header, CoLaUtil.START_FIELD.length, CoLaUtil.COLA_2_TELEGRAM_HEADER.length
          - CoLaUtil.START_FIELD.length);

      int l_telegramLength = CoLaUtil.COLA_2_FRAMING_LENGTH + l_userDataLength;
      // A sum below the framing length can only come from a negative parsed length or an int
      // overflow. Both are treated like an oversize length, and the candidate header is skipped by
      // one byte.
      if (l_telegramLength > getMaxFrameSize() || l_telegramLength < CoLaUtil.COLA_2_FRAMING_LENGTH) {
        // This is not a proper length, assume that the header is broken.
        dropInvalidData(rawData, 1);
        continue;
      }

      if (l_telegramLength > rawData.getSize()) {
        // Incomplete telegram: nothing is consumed, so the next call sees the same header once
        // more data has arrived.
        return;
      }

      // Looks like we have found a matching response, extract information
      rawData.peek(l_userData, CoLaUtil.COLA_2_TELEGRAM_HEADER.length, l_userDataLength);
      // Concatenate both individual byte blocks in order to contain the same
      // data as passed by the monolithic port implementation
      dst.append(l_header);
      dst.append(l_userData);

      // Drop processed data from buffer
      rawData.deallocate(CoLaUtil.COLA_2_FRAMING_LENGTH + l_userDataLength);

      if (LOG.isLoggable(Level.FINER))
        LOG.log(Level.FINER, "Found CoLa-2 packet: " + dst);
      return;
    }
  }

  /**
   * {@inheritDoc}
   * Reads pending input and, if no filtered packet is buffered, tries to extract the next packet.
   * Returns the size of the buffered filtered packet.
   */
  @Override
  public final int available() throws IOException {
    synchronized (m_rawData) {
      // we may have some data waiting for us...
      while (in.available() > 0 && m_rawData.getSize() < m_rawData.getMaxSize()) {
        waitForData();
      }
    }
    synchronized (m_sync) {
      // At most one filtered packet is held. A new one is extracted only after the previous one
      // has been read out.
      if (m_filteredPacket.getSize() == 0 && m_rawData.getSize() > 0) {
        ByteBuffer l_buf = new ByteBuffer();
        int l_oldLen = m_rawData.getSize();
        findNextPacket(m_rawData, l_buf);
        // Both checks are needed because findNextPacket can drop invalid bytes without producing a
        // packet.
        if (m_rawData.getSize() != l_oldLen && l_buf.getSize() > 0) {
          // a packet was extracted from m_rawData
          m_filteredPacket.put(l_buf);
          // The listener is told 0 only when the raw buffer has been fully consumed.
          if (m_rxStateListener != null && m_rawData.getSize() == 0) {
            m_rxStateListener.stateChanged(0);
          }
          // Here m_rawData is locked inside m_sync, while the block above takes m_rawData alone.
          // Taking m_sync while holding m_rawData would allow a deadlock. This wakes one thread
          // waiting on m_rawData now that bytes were removed.
          synchronized (m_rawData) {
            m_rawData.notify();
          }
        }
      }
      if (LOG.isLoggable(Level.FINEST))
        LOG.log(Level.FINEST, "available() == " + m_filteredPacket.getSize());
      return m_filteredPacket.getSize();
    }
  }

  /**
   * The helper method which checks whether an incoming frame starts with the start field (<code>CoLaUtil.START_FIELD</code>)
   * 
   * @param b
   *          holds the ring buffer with the data which is to be analyzed
   * @return returns true if data starts with the start field
   */
  private static boolean startsWithValidHeader(IByteRingBuffer b) {
    // assert
    Assert.evalAssertion(b.getSize() >= CoLaUtil.START_FIELD.length);
    // Compares the leading bytes without consuming them. The caller guarantees at least
    // START_FIELD.length bytes are present.
    ByteBuffer l_buf = new ByteBuffer();
    b.peek(l_buf, 0, CoLaUtil.START_FIELD.length);
    for (int i = 0; i < CoLaUtil.START_FIELD.length; i++) {
      if (l_buf.getByteAt(i) != CoLaUtil.START_FIELD[i]) {
        return false;
      }
    }
    return true;
  }
}
