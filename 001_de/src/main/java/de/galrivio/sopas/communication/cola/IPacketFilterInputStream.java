package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.Closeable;
import java.io.IOException;

/**
 * readPacket fills the caller's buffer. Closing the stream makes a blocked read fail with
 * IOException.
 */
interface IPacketFilterInputStream
  extends
    Closeable {

  /**
   * Read one packet at a time. Blocks until at least one byte has been read. Returns with a packet within the packet out
   * reference. This will normally block forever.
   * 
   * @param bytesToRead
   *          buffer receiving the packet read.
   * @throws IOException
   *           if you read from a closed stream.
   */
  void readPacket(ByteBuffer bytesToRead) throws IOException;
}
