/*
 * Lazy node that builds its delegate from a type element and optional default-value text through
 * the node factory, and serves as the base of LazyNodeA. getRawBytes converts the default text and
 * caches the result after the first success. createDefault retries without the default text if the
 * factory rejects it. It throws IllegalArgumentException only when both attempts fail.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.serializer.defvalue.DefaultValueBuilder;
import de.galrivio.sopas.serializer.defvalue.DefaultValueReader;
import de.galrivio.sopas.serializer.defvalue.ParseException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;

class LazyNodeC extends LazyNode {

	private final IInternalNodeFactory m_nodeFactory;

	private final ITypeElement m_type;

	private String m_defaultValue;

	private String m_parsedDefaultValue;

	LazyNodeC(ITypeElement type, IInternalNodeFactory nodeFactory, String defaultValue,
	        ILazyNodeExceptionHandler exceptionHandler) {
		super(exceptionHandler);
		this.m_nodeFactory = nodeFactory;
		this.m_type = type;
		this.m_defaultValue = defaultValue;
	}

	@Override
	public byte[] getRawBytes() {
		// A null default returns an empty array without caching anything; a parse failure also
		// returns an empty array, and the conversion is tried again on the next call.
		if (this.m_parsedDefaultValue == null) {
			try {
				if (m_defaultValue == null) {
					return new byte[0];
				}
				DefaultValueBuilder builder = new DefaultValueBuilder(true);
				this.m_parsedDefaultValue = DefaultValueReader.convertDefaultValue(builder, m_defaultValue, m_type);
			} catch (ParseException e) {
				e.printStackTrace();
				return new byte[0];
			}
		}
		// String.getBytes() encodes with the platform's default charset.
		return this.m_parsedDefaultValue.getBytes();
    }

	@Override
	IInternalNode createDelegate() throws SerializerException, DAException {
		return this.m_nodeFactory.createNodeInternal(this.m_type, null, null,
		        this.m_defaultValue);
	}

	@Override
	final IInternalNode createDefault() {
		try {
			return this.m_nodeFactory.createNodeInternal(this.m_type, null, null,
			        this.m_defaultValue);
		} catch (DAException e) {
			// Falls back to the type's plain node when the default text cannot be applied.
			try {
				return this.m_nodeFactory.createNodeInternal(this.m_type, null, null, null);
			} catch (DAException e1) {
				throw new IllegalArgumentException("Can't create default node for given type: " + m_type);
			}
		}
	}

	ITypeElement getType() {
		return this.m_type;
	}

}
