/*
 * Reads a sequence of typed values from one buffer through a transformer that shares a single
 * context: init puts the context onto the buffer, then each getter sets its type, lets the
 * transformer decode and advance the position, and returns the decoded field.
 */
package de.galrivio.sopas.serializer.trafo;

import de.galrivio.sopas.typesystem.definition.IBasicTypeElement;
import de.galrivio.sopas.typesystem.definition.IStringType;
import de.galrivio.sopas.typesystem.staticimpl.BooleanType;
import de.galrivio.sopas.typesystem.staticimpl.LIntType;
import de.galrivio.sopas.typesystem.staticimpl.LRealType;
import de.galrivio.sopas.typesystem.staticimpl.UIntType;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Reading counterpart of {@link TalreviaMiniSerializer}: decodes values one after another through
 * the given transformer from a single buffer. Call init() before the first get; the getters must
 * follow the order of the values in the buffer.
 * <p>
 * This class is not thread safe!
 * </p>
 */
public class TalreviaMiniDeserializer {

	/**
	 * Built once and shared by all instances; they only tell the transformer which type to decode
	 * next.
	 */
	private static final IBasicTypeElement BOOLEAN_TYPE = new BooleanType.Builder().build();
	private static final IBasicTypeElement LINT_TYPE = new LIntType.Builder().build();
	private static final IBasicTypeElement UINT_TYPE = new UIntType.Builder().build();
	private static final IBasicTypeElement LREAL_TYPE = new LRealType.Builder().build();

	private final IByteArrayTransformer m_transformer;
	private final TransformerContext m_context;

	public TalreviaMiniDeserializer(IByteArrayTransformer transformer) {
		m_transformer = transformer;
		m_context = new TransformerContext();
	}

	/**
	 * Starts reading the given buffer from its beginning.
	 */
	public TalreviaMiniDeserializer init(ByteBuffer buffer) {
		// Reset comes before setBuffer, so one deserializer can be reused for further buffers by
		// calling init again.
		m_context.reset();
		m_context.setBuffer(buffer);
		return this;
	}

	public String getString(IStringType stringType) {
		// Unlike the other getters, the string type comes from the caller, so the decoding follows
		// that type's own settings.
		m_context.setType(stringType);
		m_transformer.deserialize(m_context);
		return m_context.getStringValue();
	}

	public boolean getBool() {
		m_context.setType(BOOLEAN_TYPE);
		m_transformer.deserialize(m_context);
		return m_context.getBooleanValue();
	}

	public long getLInt() {
		m_context.setType(LINT_TYPE);
		m_transformer.deserialize(m_context);
		return m_context.getLongValue();
	}

	/**
	 * Enum16 is read exactly like a UInt, as {@link TalreviaMiniSerializer#appendEnum16(int)}
	 * writes it.
	 */
	public int getEnum16() {
		m_context.setType(UINT_TYPE);
		m_transformer.deserialize(m_context);
		return m_context.getIntValue();
	}

	public double getLReal() {
		m_context.setType(LREAL_TYPE);
		m_transformer.deserialize(m_context);
		return m_context.getDoubleValue();
	}
}
