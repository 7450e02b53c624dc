/*
 * Lazy node whose delegate is a clone of a template node, made on first use. No exception handler
 * is passed to the base class, so build failures are thrown. A listener on the clone drops the
 * template at the first value change and then removes itself. createDefault always clones the
 * template fixed at construction.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.device.api.DAException;

final class LazyNodeB extends LazyNode {

	private final IInternalNode m_default;

	private IInternalNode m_template;

	private NodeListener m_nodeListener;

	LazyNodeB(IInternalNode template) {
		super(null);
		this.m_template = template;
		// Follows nested wrappers to their source. For new B3(B2), where B2's template is node N,
		// m_template moves from B2 to N and stops there, so B3 clones N directly.
		while (m_template instanceof LazyNodeB && ((LazyNodeB) m_template).hasTemplate()) {
			this.m_template = ((LazyNodeB) m_template).getTemplate();
		}
		this.m_default = this.m_template;
		this.m_nodeListener = null;
	}

	@Override
	public byte[] getRawBytes() {
		// This node keeps no serialized form, so the result is always an empty array.
		return new byte[0];
    }

	@Override
	IInternalNode createDelegate() throws SerializerException, DAException {
		IInternalNode ret = (IInternalNode) m_template.clone();
		this.m_nodeListener = new NodeListener();
		ret.getListenerSupport().addListener(m_nodeListener);
		return ret;
	}

	@Override
	IInternalNode createDefault() {
		return (IInternalNode) m_default.clone();
	}

	boolean hasTemplate() {
		if (this.m_template != null) {
			return true;
		} else {
			return false;
		}
	}

	IInternalNode getTemplate() {
		return this.m_template;
	}

	private final class NodeListener implements INodeListener {

		@Override
		public void valueChanged(IInternalNode node) {
			// Once the clone has changed, hasTemplate turns false, so a LazyNodeB built on top of
			// this one keeps this node as its template instead of the older source.
			m_template = null;
			cleanupListener();
		}
	}

	@Override
	protected void finalize() throws Throwable {
		// Detaches the listener when the node is finalized, if it is still attached.
		cleanupListener();
	}

	private void cleanupListener() {
		if (m_nodeListener != null) {
			getDelegate().getListenerSupport().removeListener(m_nodeListener);
			m_nodeListener = null;
		}
	}
}
