package de.galrivio.sopas.framework.frontend.channel;

import de.galrivio.sopas.framework.common.IDeviceParameter;

import java.util.Map;

/**
 * Channel entity that provides access to the length of the array parameter it represents.
 *
 */
public class ArrayLengthEntity extends ChannelEntityBase {

	private final IDeviceParameter m_deviceParameter;

	private final String m_location;

	/**
	 * @param deviceParameter The parameter represented by this entity
	 * @param location The location represented by this entity
	 * @param key The key which has been used to access this entity
	 * @param factoryUtilities The ChannelEntity's dependencies.
	 */
	ArrayLengthEntity(final IDeviceParameter deviceParameter, final String location, final String key, final Map<?, ?> factoryUtilities) {
		super(key, factoryUtilities);
		m_deviceParameter = deviceParameter;
		m_location = location;
	}

	@Override
	public void setValue(String value, @SuppressWarnings("unused") String source) throws ChannelException {
		// Read-only: the length comes from the parameter's value.
		throw new OperationNotSupportedException();
	}

	@Override
    public String getValue() throws ChannelException {
		return Integer.toString(getIntValue());
	}

	@Override
    public Object getObjectValue() throws ChannelException {
		// Boxed so that getObjectValue and getValue report the same number.
		return new Integer(getIntValue());
	}

	/**
	 * An unavailable parameter counts as length 0. Any other failure, including a value that is
	 * not an Object[], becomes an InitializationException.
	 */
	int getIntValue() throws InitializationException {
		try {
			if (!m_deviceParameter.isAvailable()) {
				return 0;
			}
			Object[] l_paramValue = ((Object[])m_deviceParameter.getValue(m_location));
			return l_paramValue.length;
		} catch (Exception e) {
			throw new InitializationException(e);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Nothing to do
	}
}
