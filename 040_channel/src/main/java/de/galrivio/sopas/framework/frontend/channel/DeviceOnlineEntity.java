/*
 * Publishes a device's online state as a read-only channel under the fixed key "device/online",
 * using the text produced by the resourceless boolean mapper. While the entity is enabled, a
 * communicator listener pushes freshly read text to the channel listeners whenever the online
 * state changes.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.CommunicatorListenerAdapter;
import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.Map;

final class DeviceOnlineEntity extends ChannelEntityBase {
	
	static final String KEY = "device/online"; //$NON-NLS-1$

	private final IDeviceObject m_deviceObject;

	private CommunicatorListenerImpl m_communicatorListener;

	DeviceOnlineEntity(IDeviceObject deviceObject, Map<?, ?> factoryUtilities) {
		super(KEY, factoryUtilities);

		m_deviceObject = deviceObject;
		m_communicatorListener = null;
	}

	@Override
	public String getValue() throws ChannelException {
		return getValue0();
	}

	private String getValue0() {
		return ResourcelessBooleanMapper.getInstance().toString(m_deviceObject.isOnline());
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		// Repeated enables add no second listener and repeated disables do nothing, because the
		// field tracks registration.
		if (enabled && m_communicatorListener == null) {
			m_communicatorListener = new CommunicatorListenerImpl();
			m_deviceObject.addCommunicatorListener(m_communicatorListener);
		}
		else if (!enabled && m_communicatorListener != null) {
			m_deviceObject.removeCommunicatorListener(m_communicatorListener);
			m_communicatorListener = null;
		}
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		throw new OperationNotSupportedException();
	}
	
	private final class CommunicatorListenerImpl extends CommunicatorListenerAdapter {
		public void onlineStateChanged(Object src, boolean isOnline) {
			// Re-reads isOnline instead of using the callback's flag, and passes no source entity.
			getListenerSupport().valueChanged(getValue0());
		}
	}

}
