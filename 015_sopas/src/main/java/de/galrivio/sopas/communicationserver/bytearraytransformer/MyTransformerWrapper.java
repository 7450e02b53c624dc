/*
 * Adapts a serializer-package IByteArrayTransformer to the framework's IByteArrayTransformer by
 * converting it once, in the constructor, to an ILegacyTransformer through
 * TransformerFactory.wrapToLegacy and forwarding every call to that legacy object. Basic-type,
 * multi-value and byte-count calls pass their arguments through as given, while the two string
 * calls add a fixed true flag and the ISO-8859-15 charset, so strings are encoded and decoded the
 * same way in both directions.
 */
package de.galrivio.sopas.communicationserver.bytearraytransformer;

import de.galrivio.sopas.framework.common.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.ILegacyTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

import java.nio.charset.Charset;

final class MyTransformerWrapper implements IByteArrayTransformer {

  /** The delegate, we wrap */
	final ILegacyTransformer m_delegate;

	/**
	 * Wraps the given serializer transformer into a legacy transformer.
	 *
	 * @param delegate the delegate to be wrapped
	 */
	public MyTransformerWrapper(de.galrivio.sopas.serializer.trafo.IByteArrayTransformer delegate) {
    TransformerFactory l_fab = new TransformerFactory();
    m_delegate = l_fab.wrapToLegacy(delegate);
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] fromBasicType(Object invalue_, int intype_) {
	  return m_delegate.fromBasicType(invalue_, intype_);
	}

	/**
	 * {@inheritDoc}
	 */
	public byte[] fromStringType(String invalue_) {
    // The charset is looked up on each call; toStringType uses the same flag and charset, and
    // changing only one of them would make string round trips disagree.
    return m_delegate.fromStringType(invalue_, true, Charset.forName("ISO-8859-15"));
	}

	/**
   * {@inheritDoc}
   */
	public byte[] fromXByteType(Object[] invalue_, int[] intype_, int[] inlength_) {
		return m_delegate.fromXByteType(invalue_, intype_, inlength_);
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
	public Object toBasicType(byte[] inbytes_, int intype_, int offset)
		throws ArrayIndexOutOfBoundsException {
	  return m_delegate.toBasicType(inbytes_, intype_, offset);
	}

	/**
   * {@inheritDoc}
   */
	public String toStringType(byte[] inbytes_, int offset, int inlength_)
  	throws ArrayIndexOutOfBoundsException {
		return m_delegate.toStringType(inbytes_, offset, inlength_, true, Charset.forName("ISO-8859-15"));
	}

	/**
   * {@inheritDoc}
   */
	public Object[] toXByteType(byte[] invalue_, int[] intype_, int offset,	int[] inlength_)
		throws ArrayIndexOutOfBoundsException {
		return m_delegate.toXByteType(invalue_, intype_, offset, inlength_);
	}
}
