package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * <p>
 * A observer for {@link ConnectionKey} changes. Forces an update of the
 * {@link TopologyRoot}.
 * </p>
 */
public class ConnectionKeyObserver implements ChangeListener<ConnectionKey> {
	private final IETDevice m_device;
	private final TopologyRoot m_topologyRoot;

	public ConnectionKeyObserver(IETDevice p_device, TopologyRoot p_topologyRoot) {

		m_device = p_device;
		m_topologyRoot = p_topologyRoot;
	}

	/**
	 * The old and new keys are ignored; any change updates the whole topology tree for m_device.
	 */
	@Override
	public void changed(ObservableValue<? extends ConnectionKey> observable,
			ConnectionKey oldValue, ConnectionKey newValue) {

		// Update whole tree
		m_topologyRoot.update(m_device);
	}
}
