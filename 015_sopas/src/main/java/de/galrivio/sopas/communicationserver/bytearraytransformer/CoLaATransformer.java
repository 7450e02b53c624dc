/*
 * Builds a framework-side IByteArrayTransformer on top of the transformer returned by
 * TransformerFactory.createColaATransformer, passing it through MyTransformerWrapper so the
 * serializer's type fits the framework interface. Every public method forwards its arguments
 * unchanged to that wrapper and returns its result, so encoding behaviour, including the string
 * charset, is decided inside MyTransformerWrapper.
 */
package de.galrivio.sopas.communicationserver.bytearraytransformer;

import de.galrivio.sopas.framework.common.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

public class CoLaATransformer implements IByteArrayTransformer {
	private final IByteArrayTransformer m_delegate;

	public CoLaATransformer() {
		TransformerFactory l_fab = new TransformerFactory();
		// The delegate is fixed at construction; the factory is created per instance and not kept
		// afterwards.
		m_delegate = new MyTransformerWrapper(l_fab.createColaATransformer());
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] fromBasicType(Object value, int dataType) {
		return m_delegate.fromBasicType(value, dataType);
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] fromStringType(String value) {
		return m_delegate.fromStringType(value);
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] fromXByteType(Object[] values, int[] dataTypes, int[] lengths) {
	  return m_delegate.fromXByteType(values, dataTypes, lengths);
	}

	/**
	 * {@inheritDoc}
	 */
	public int getBytesUsed() {
		return m_delegate.getBytesUsed();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object toBasicType(byte[] data, int dataType, int index) throws ArrayIndexOutOfBoundsException {
		return m_delegate.toBasicType(data, dataType, index);
	}

	/**
	 * {@inheritDoc}
	 */
	public String toStringType(byte[] data, int index, int length) throws ArrayIndexOutOfBoundsException {
		return m_delegate.toStringType(data, index, length);
	}

	/**
	 * {@inheritDoc}
	 */
	public Object[] toXByteType(byte[] data, int[] dataTypes, int index, int[] lengths) throws ArrayIndexOutOfBoundsException {
		return m_delegate.toXByteType(data, dataTypes, index, lengths);
	}
}
