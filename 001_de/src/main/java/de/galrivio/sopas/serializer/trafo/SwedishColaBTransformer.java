/*
 * Serializes and deserializes values through a context, handling single-byte signed and unsigned
 * integers itself and passing every other type to a wrapped ColaBTransformer. Both directions
 * choose the path by the context's type, checking ISIntType before IUSIntType. Serializing appends
 * one byte to the end of the context buffer. Deserializing reads the byte at the context position,
 * stores it as a byte or short value and moves the position forward.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.ISIntType;
import de.galrivio.sopas.typesystem.definition.IUSIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * The transformer instances can be used to transform bytearrays to specified types and back
 * again.
 */
final class SwedishColaBTransformer implements IByteArrayTransformer{

	final IByteArrayTransformer m_delegate;
	
	public SwedishColaBTransformer(){
		this(false);
	}

	/**
	 * true gives the delegate little-endian order; the no-argument constructor passes false, which
	 * gives big-endian.
	 */
	public SwedishColaBTransformer(final boolean littleEndian){
		ColaBTransformer l_colaBTransformer = null;
		if(littleEndian){
			l_colaBTransformer = new ColaBTransformer(TransformerFactory.ByteOrder.LITTLE_ENDIAN);
		}
		else{
			l_colaBTransformer = new ColaBTransformer(TransformerFactory.ByteOrder.BIG_ENDIAN);
		}
		m_delegate = new LegacyTransformer2Wrapper(l_colaBTransformer);
	}
	
	public void deserialize(final TransformerContext context){
		final IBasicTypeElement l_type = context.getType();
		if(l_type instanceof ISIntType){
			deserializeSInt(context);
		}
		else if(l_type instanceof IUSIntType){
			deserializeUSInt(context);
		}
		else{
			m_delegate.deserialize(context);
		}
	}
	
	public void serialize(final TransformerContext context){
		final IBasicTypeElement l_type = context.getType();
		if(l_type instanceof ISIntType){
			serializeSInt(context);
		}
		else if(l_type instanceof IUSIntType){
			serializeUSInt(context);
		}
		else{
			m_delegate.serialize(context);
		}
	}

	private void serializeSInt(final TransformerContext context){
		final byte l_byte = context.getByteValue();
		final ByteBuffer l_buf = context.getBuffer();
		l_buf.append(l_byte);
	}

	/**
	 * getShortValue throws IllegalStateException unless the context holds a short. Only the low 8
	 * bits are written, so 300 (0x012C) is appended as 0x2C.
	 */
	private void serializeUSInt(final TransformerContext context){
		final short l_short = context.getShortValue();
		final ByteBuffer l_buf = context.getBuffer();
		l_buf.append((byte)(l_short & 0xFF));
	}

	private void deserializeSInt(final TransformerContext context){
		final byte l_val = context.getBuffer().getByteAt(context.getPos());
		context.setByteValue(l_val);
		// The argument 2 equals TypeCode.SINT, so the step is whatever ColaBTransformer reports
		// for that code.
		context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(2));
	}

	private void deserializeUSInt(final TransformerContext context){
		// Widening sign-extends the byte, so the 0xFF mask is needed: byte 0xFF (-1) becomes 255
		// instead of -1.
		final short l_val = (short)(((short)0xFF) & ((short)context.getBuffer().getByteAt(context.getPos())));
		context.setShortValue(l_val);
		context.setPos(context.getPos() + ColaBTransformer.calcBytesUsed(6));
	}
	
}
