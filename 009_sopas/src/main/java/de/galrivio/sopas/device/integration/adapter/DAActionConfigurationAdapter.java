package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.IDAActionConfiguration;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.integration.internal.InternalConfiguration;

import java.util.Map;

/**
 * Adapter to delegate between the old configuration object and the new one.
 *
 */
public class DAActionConfigurationAdapter implements IDAActionConfiguration {

	/**
	 * Every getter reads through to the internal configuration on each call, so later changes to
	 * it show up here.
	 */
	private final InternalConfiguration m_configuration;

	/**
	 * Standard constructor.
	 *
	 * @param configuration the configuration object of internal API.
	 */
	public DAActionConfigurationAdapter(InternalConfiguration configuration) {
		m_configuration = configuration;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DAUserLevel getMaxUserLevel() {
		return m_configuration.getMaxUserLevel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DAUserLevel getMinUserLevel() {
		return m_configuration.getMinUserLevel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDACondition getVisibilityCondition() {
		return m_configuration.getVisibilityCondition();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDACondition getEnabledCondition() {
		return m_configuration.getEnabledCondition();
	}

	/**
	 * The properties of the new API are the arguments of the internal configuration, handed over
	 * as getArguments returns them.
	 */
	public Map getProperties() {
		return m_configuration.getArguments();
	}
}
