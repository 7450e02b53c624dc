package de.galrivio.sopas.serializer.trafo;

/**
 * Converts single values of basic types to and from the byte form of a device protocol.
 * The value, its type, the buffer and the position are held in a {@link TransformerContext}.
 */
public interface IByteArrayTransformer {

	/**
	 * Writes the value of the context, according to its type, into the context's buffer.
	 */
	void serialize(TransformerContext context);

	/**
	 * Reads a value of the context's type from the context's buffer at the context's position,
	 * sets it as value of the context and moves the position behind the consumed bytes.
	 */
	void deserialize(TransformerContext context);
}
