/*
 * Serializes and deserializes values held in a TransformerContext. It handles ISIntType and
 * IUSIntType itself, one byte each, and passes every other type to a Cola2Transformer wrapped in
 * LegacyTransformer2Wrapper. The byte order chosen at construction affects only the delegate,
 * since single bytes have no order. Deserialization reads at the context's position and then
 * advances it.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.serializer.trafo.TransformerFactory.ByteOrder;
import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.utils.ByteBuffer;

final class FastCola2Transformer implements IByteArrayTransformer {
  final IByteArrayTransformer m_delegate;

  public FastCola2Transformer() {
    this(false);
  }

  public FastCola2Transformer(final boolean littleEndian) {
    // The local holds a Cola2Transformer despite its name.
    Cola2Transformer l_colaBTransformer = null;

    if (littleEndian)
      l_colaBTransformer = new Cola2Transformer(ByteOrder.LITTLE_ENDIAN);
    else
      l_colaBTransformer = new Cola2Transformer(ByteOrder.BIG_ENDIAN);

    m_delegate = new LegacyTransformer2Wrapper(l_colaBTransformer);
  }

  @Override
  public void deserialize(final TransformerContext context) {
    final IBasicTypeElement l_type = context.getType();

    // Signed and unsigned short ints take the direct path; instanceof order matters only if a type
    // implements both interfaces.
    if (l_type instanceof ISIntType)
      deserializeSInt(context);
    else if (l_type instanceof IUSIntType)
      deserializeUSInt(context);
    else
      m_delegate.deserialize(context);
  }

  @Override
  public void serialize(final TransformerContext context) {
    final IBasicTypeElement l_type = context.getType();

    if (l_type instanceof ISIntType)
      serializeSInt(context);
    else if (l_type instanceof IUSIntType)
      serializeUSInt(context);
    else
      m_delegate.serialize(context);
  }

  private void serializeSInt(final TransformerContext context) {
    final byte l_byte = context.getByteValue();
    final ByteBuffer l_buf = context.getBuffer();

    l_buf.append(l_byte);
  }

  private void serializeUSInt(final TransformerContext context) {
    final short l_short = context.getShortValue();
    final ByteBuffer l_buf = context.getBuffer();

    // Keeps only the low 8 bits, e.g. 200 becomes 0xC8.
    l_buf.append((byte) (l_short & 0xFF));
  }

  //type=SINT
  private void deserializeSInt(final TransformerContext context) {
    final byte l_val = context.getBuffer().getByteAt(context.getPos());

    context.setByteValue(l_val);
    // Advances by the width of code 2, which is 1 byte.
    context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(2));
  }

  //type=USINT
  private void deserializeUSInt(final TransformerContext context) {
    // Masking yields 0..255, e.g. 0xC8 reads as 200 rather than -56.
    final short l_val = (short) (0xFF & context.getBuffer().getByteAt(context.getPos()));

    context.setShortValue(l_val);
    context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(6));
  }
}
