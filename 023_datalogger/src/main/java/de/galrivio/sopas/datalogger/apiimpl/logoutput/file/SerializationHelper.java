/*
 * Serializes a device value with a CoLa B serializer into a byte buffer, then renders those bytes
 * as a "0x"-prefixed hex string. The serializer, buffer and string builder are instance fields
 * reused on every call, so concurrent calls on one instance would share them.
 */
package de.galrivio.sopas.datalogger.apiimpl.logoutput.file;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SerializationHelper {

  /**
   * Formats argument 1 as lowercase hex padded with a zero to two digits, so a byte value of 10
   * becomes "0a" rather than "a".
   */
  private static final String TWO_DIGIT_ZERO_PADDED_HEX = "%1$02x";

  private static final Logger LOG = Logger.getLogger(SerializationHelper.class.getName());

  private final Serializer m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
  private final ByteBuffer m_buffer = new ByteBuffer();
  private final StringBuilder m_serializedString = new StringBuilder();

  public String serializeToHexString(IDANode value, ITypeElement type) {
    try {
      // The buffer is reused, so it is reset first to keep bytes from the previous value out of
      // this result.
      m_buffer.reset();
      m_colaBSerializer.serialize(value, m_buffer, type);
      m_serializedString.setLength(0);
      m_serializedString.append("0x");
      try (Formatter l_hexFormatter = new Formatter(m_serializedString)) {
        for (int i = 0; i < m_buffer.getSize(); ++i) {
          // Bytes 1 and 171 give "0x01ab"; an empty buffer yields just "0x".
          l_hexFormatter.format(TWO_DIGIT_ZERO_PADDED_HEX, m_buffer.getByteAt(i));
        }
      }
      return m_serializedString.toString();
    } catch (SerializerException e) {
      LOG.log(Level.SEVERE, "Error serializing value to hex-String.", e);
      return "<Error>";
    }
  }

}
