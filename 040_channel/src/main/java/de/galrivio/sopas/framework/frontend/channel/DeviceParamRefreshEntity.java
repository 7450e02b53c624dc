/*
 * Lets a channel client set how a device parameter is refreshed. The written text becomes a
 * refresh mode. While the entity is enabled and the mode is not "none", a parameter listener is
 * registered on the parameter with that mode. The value cannot be read back through the channel;
 * getRefreshMode gives package code the current mode.
 */
package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.ParameterListenerAdapter;
import de.galrivio.sopas.framework.common.RefreshMode;
import de.galrivio.sopas.utils.Assert;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Entity for the refresh mode of a device parameter.
 *
 */
public class DeviceParamRefreshEntity extends ChannelEntityBase {
	private static final Logger LOG = Logger.getLogger(DeviceParamRefreshEntity.class.getName());
	private final IDeviceParameter m_deviceParameter;
	private ParameterListenerAdapter m_parameterListenerAdapter;
	private RefreshMode m_refreshMode;
	private boolean m_enabled;

	public DeviceParamRefreshEntity(String key, IDeviceParameter deviceParameter, Map<?, ?> factoryUtilities) {
		super(key, factoryUtilities);

		Assert.evalAssertion(key != null);
		Assert.evalAssertion(deviceParameter != null);

		m_deviceParameter = deviceParameter;

		// initial refreshMode is "none"
		m_refreshMode = RefreshMode.none();

		m_enabled = false;
	}

	@Override
	public void setValue(String value, String source) throws ChannelException {
		// value must be "event" or a number >= 0, otherwise an exception is thrown
		if (value.equals("event")) {
			m_refreshMode = RefreshMode.event();
		} else {
			// Examples: "500" gives cyclic(500), "0" gives none, and "-1" or "fast" throws. A null
			// value throws NullPointerException already at the "event" comparison.
			long l_refreshRate = 0;
			try {
				l_refreshRate = Long.parseLong(value);
			} catch (Exception e) {
				// The failure is sent to the factory utilities' notification before it is thrown,
				// as with the negative case below.
				ChannelException l_channelException = new ChannelException("Invalid value for refreshMode: " + value) {};
				Util.notifyChannelException(l_channelException, m_factoryUtilities);
				throw l_channelException;
			}
			if (l_refreshRate > 0) {
				m_refreshMode = RefreshMode.cyclic(l_refreshRate);
			} else if (l_refreshRate == 0){
				m_refreshMode = RefreshMode.none();
			} else {
				ChannelException l_channelException = new ChannelException("Invalid value for refreshMode: " + value) {};
				Util.notifyChannelException(l_channelException, m_factoryUtilities);
				throw l_channelException;
			}
		}
		stateChanged();
	}

	@Override
	public String getValue() throws ChannelException {
		throw new OperationNotSupportedException();
	}

	@Override
	public void setEnabled(boolean enabled) {
		m_enabled = enabled;
		stateChanged();
	}
	
	/**
	 * Drops any registered listener first and then registers a fresh one if needed. A mode change
	 * while enabled therefore takes effect by re-registering with the new mode, and disabling or
	 * switching to none leaves no listener.
	 */
	private void stateChanged() {
		if (m_parameterListenerAdapter != null) {
			// remove the parameterlistener if one exists
			if (LOG.isLoggable(Level.FINEST)) {
				LOG.finest("Disabling " + getKey());
			}
			m_deviceParameter.removeParameterListener(m_parameterListenerAdapter);
			m_parameterListenerAdapter = null;
		}
		if (m_enabled && !m_refreshMode.equals(RefreshMode.none())) {
			if (LOG.isLoggable(Level.FINEST)) {
				LOG.finest("Enabling " + getKey());
			}
			m_parameterListenerAdapter = new ParameterListenerAdapter();
			m_deviceParameter.addParameterListener(m_parameterListenerAdapter, m_refreshMode);
		}
	}
	
	RefreshMode getRefreshMode() {
		return m_refreshMode;
	}
	
}
