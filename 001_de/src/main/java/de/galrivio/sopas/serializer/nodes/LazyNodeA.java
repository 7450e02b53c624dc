/*
 * Node that keeps its serialized bytes and runs the deserializer only when the delegate is first
 * needed. createDelegate lets LazyNodeC build an empty typed node, fills it from the stored bytes
 * and then attaches a listener. At the delegate's first value change the listener drops the bytes.
 * From then on, getRawBytes serializes the current delegate instead of copying the stored buffer.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Lazy derivate that does the deserialization lazily
 * 
 * This node will not deserialize the byte buffer
 *     given to the constructor until its delegate is needed.
 */

final class LazyNodeA extends LazyNodeC {

	private ByteBuffer m_bytes;

	private final ISerializer m_serializer;

	LazyNodeA(ITypeElement type, ByteBuffer bytes, ISerializer serializer, IInternalNodeFactory nodeFactory,
	        String defaultValue, ILazyNodeExceptionHandler exceptionHandler) {
		super(type, nodeFactory, defaultValue, exceptionHandler);
		this.m_bytes = new ByteBuffer().append(bytes);
		m_serializer = serializer;
	}

	@Override
	public byte[] getRawBytes() {
		ByteBuffer l_bytes = m_bytes;
		// After a change the stored bytes are gone, so the current value is serialized.
		if (l_bytes == null) {
			l_bytes = new ByteBuffer();
			try {
				m_serializer.serialize(getDelegate(), l_bytes, getType());
			} catch (SerializerException e) {
				throw new LazyNodeException(e);
			}
		}
		// A new array is built on every call, so callers cannot alter the stored buffer through
		// the result.
		byte[] l_buf = new byte[l_bytes.getSize()];
		l_bytes.copyInto(l_buf, 0, 0, l_bytes.getSize());
		return l_buf;
    }

	public final ByteBuffer getBytes() {
		return m_bytes;
	}

	@Override
	protected IInternalNode createDelegate() throws SerializerException, DAException {
		IInternalNode node = super.createDelegate();
		// The listener is attached only after deserializing, so change events raised while the
		// node is being filled cannot clear m_bytes.
		m_serializer.deserialize(this.m_bytes, node, getType());
		node.getListenerSupport().addListener(new NodeListener());
		return node;
	}

	private final class NodeListener implements INodeListener {

		@Override
		public void valueChanged(IInternalNode node) {
			// Any change makes the stored bytes out of date, so later byte reads and comparisons
			// fall back to the delegate.
			m_bytes = null;
		}
	}

	final boolean hasBytes() {
		if (this.m_bytes != null) {
			return true;
		} else {
			return false;
		}
	}

	final ISerializer getSerializer() {
		return this.m_serializer;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof LazyNodeA) {
			LazyNodeA l_obj = (LazyNodeA) obj;
			// Fast path: with the same type and both byte buffers still unchanged, the buffers are
			// compared without deserializing either node; otherwise the delegates are compared.
			if (hasBytes() && l_obj.hasBytes() && getType().equals(l_obj.getType())) {
				return getBytes().equals(l_obj.getBytes());
			}
			return super.equals(obj);

		}
		return super.equals(obj);
	}
}
