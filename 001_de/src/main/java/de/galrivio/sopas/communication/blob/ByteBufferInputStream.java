package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Wraps a {@link ByteBuffer} into an {@link InputStream}.
 * 
 * 
 * <h3>Multi-thread support:</h3>
 * 
 * This class doesn't manage concurrent access from different threads itself,
 * so that all calls of the public interface of the object must be synchronized
 * with user threads from the outside if needed.
 * 
 */
public final class ByteBufferInputStream extends InputStream {

   private final ByteBuffer m_buffer;
   private int m_readPtr;

   /**
    * Wraps a ByteBuffer into an InputStream.
    * @param buffer the buffer to wrap.
    */
   public ByteBufferInputStream(ByteBuffer buffer) {
      m_buffer = buffer;
      m_readPtr = 0;
   }

   @Override
   public int read() throws IOException {
      switch (available()) {
      case -1:
         return -1;
      default:
         // Masks the byte to 0..255, as the InputStream contract requires for read().
         return m_buffer.getByteAt(m_readPtr++) & 0xFF;
      }
   }

   @Override
   public int available() throws IOException {
      int l_bytesLeft = m_buffer.getSize() - m_readPtr;
      // Returns -1, not 0, when nothing is left. read() depends on that value to signal end of
      // stream.
      return (l_bytesLeft > 0 ? l_bytesLeft : -1);
   }
}
