/*
 * ExceptionReport pairs a lazy-node exception with the item it concerns. It can render a short
 * preview of the raw data when the cause is a serializer error.
 */
package de.galrivio.sopas.framework.common.util.infobus.lazynode;

import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.serializer.nodes.LazyNodeException;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

public final class ExceptionReport
{
  private static final int       GET_DATA_MAX_LENGTH = 10;
  private final LazyNodeException m_exception;
  private final IDACidItem       m_cidItem;


  public ExceptionReport(final LazyNodeException exception, final IDACidItem cidItem)
  {
    this.m_exception = exception;
    this.m_cidItem = cidItem;
  }


  public LazyNodeException getException()
  {
    return m_exception;
  }


  public IDACidItem getCIDItem()
  {
    return m_cidItem;
  }


  public String getData()
  {
    if (getException().getCause() instanceof SerializerException)
    {
      final ByteBuffer l_buf = ((SerializerException) getException().getCause()).getContext()
          .getBuffer();
      // Caps the preview at GET_DATA_MAX_LENGTH bytes. A 25-byte buffer yields 10 bytes, while a
      // 4-byte buffer yields all 4. When the cause is not a SerializerException, the result is
      // null.
      final byte[] l_bytes = new byte[Math.min(GET_DATA_MAX_LENGTH, l_buf.getSize())];
      l_buf.copyInto(l_bytes, 0, 0, l_bytes.length);
      return ByteArrayUtil.arrayToString(l_bytes);
    }
    return null;
  }
}
