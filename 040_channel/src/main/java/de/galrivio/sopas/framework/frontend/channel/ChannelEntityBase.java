/*
 * Holds what all channel entities share: a fixed key, the per-device factory utilities map, a
 * lazily created ChannelListenerSupport and a reference count. Subclasses supply setEnabled,
 * getValue and setValue, while object-valued access throws OperationNotSupportedException unless a
 * subclass overrides it. The listener support exists only once a listener call or
 * getListenerSupport first needs it, so entities that nobody observes never allocate one.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.NapiException;

import java.util.Map;

/**
 * Base class for channel entities. The listener support is created lazily on first use and keeps the entity's
 * channel listeners.
 */
public abstract class ChannelEntityBase implements IChannelEntity {

	private ChannelListenerSupport m_listenerSupport;

	private final String m_key;

	/**
	 * Protected so that subclasses can reach the dependencies passed in by the factory.
	 */
	protected final Map<?, ?> m_factoryUtilities;

	/**
	 * Never drops below zero, because decreaseReferenceCount throws instead of going negative.
	 */
	private int m_referenceCount;

	/**
	 * @param key
	 *            The ChannelEntity's key.
	 * @param factoryUtilities
	 *            The ChannelEntity's dependencies.
	 */
	ChannelEntityBase(final String key, final Map<?, ?> factoryUtilities) {
		m_key = key;
		m_factoryUtilities = factoryUtilities;
		m_referenceCount = 0;
	}

	private void initListenerSupport() {
		m_listenerSupport = new ChannelListenerSupport();
	}

	/**
	 * Subclasses fire their change events through this, for example after a successful setValue,
	 * and it creates the support if no listener has been added yet.
	 */
	final ChannelListenerSupport getListenerSupport() {
		if (m_listenerSupport == null) {
			initListenerSupport();
		}
		return m_listenerSupport;
	}

	@Override
	public void addChannelListener(final IChannelListener listener) {
		if (m_listenerSupport == null) {
			initListenerSupport();
		}
		m_listenerSupport.addChannelListener(listener);
	}

	@Override
	public void removeChannelListener(final IChannelListener listener) {
		// Removing a listener before any was added still creates an empty support, so the remove
		// never meets a null.
		if (m_listenerSupport == null) {
			initListenerSupport();
		}
		m_listenerSupport.removeChannelListener(listener);
	}

	@Override
	public void addObjectChannelListener(IObjectChannelListener listener) {
		if (m_listenerSupport == null) {
			initListenerSupport();
		}
		m_listenerSupport.addObjectChannelListener(listener);
	}

	@Override
	public void removeObjectChannelListener(IObjectChannelListener listener) {
		if (m_listenerSupport == null) {
			initListenerSupport();
		}
		m_listenerSupport.removeObjectChannelListener(listener);
	}

	@Override
	public final String getKey() {
		return m_key;
	}

	@Override
	public String toString() {
		// Produces text such as "de.galrivio...AccessModeEntity[userlevel/accessmode]".
		return getClass().getName() + "[" + getKey() + "]";
	}

	@Override
    public Object getObjectValue() throws ChannelException {
		throw new OperationNotSupportedException();
	}

	@Override
    public void setObjectValue(@SuppressWarnings("unused") final Object value) throws ChannelException, NapiException {
		throw new OperationNotSupportedException();
	}

	@Override
	public int getReferenceCount() {
		return m_referenceCount;
	}

	@Override
	public void increaseReferenceCount() {
		m_referenceCount++;
	}

	@Override
	public void decreaseReferenceCount() {
		// With a count of 1, a first call leaves 0 and a second call throws ArithmeticException,
		// which exposes unbalanced increase and decrease calls.
		if (m_referenceCount == 0) {
			throw new ArithmeticException();
		}
		m_referenceCount--;
	}
}
