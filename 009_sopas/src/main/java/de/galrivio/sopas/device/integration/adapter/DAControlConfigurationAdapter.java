/*
 * Presents an internal configuration as a control configuration, forwarding name, user-level
 * bounds, conditions and properties to it on each call.
 */
package de.galrivio.sopas.device.integration.adapter;

import de.galrivio.sopas.control.api.IDAControlConfiguration;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.device.integration.internal.InternalConfiguration;

import java.util.Map;

/**
 * Adapter to delegate between the old configuration object and the new one.
 *
 */
public class DAControlConfigurationAdapter implements IDAControlConfiguration {

	/**
	 * Source of every value except isReadOnly.
	 */
	private final InternalConfiguration m_configuration;

	/**
	 * Standard constructor.
	 *
	 * @param configuration the configuration object of internal API.
	 */
	public DAControlConfigurationAdapter(InternalConfiguration configuration) {
		m_configuration = configuration;
	}

	public String getName() {
		return m_configuration.getName();
	}

	public DAUserLevel getMaxUserLevel() {
		return m_configuration.getMaxUserLevel();
	}

	public DAUserLevel getMinUserLevel() {
		return m_configuration.getMinUserLevel();
	}

	public IDACondition getVisibilityCondition() {
		return m_configuration.getVisibilityCondition();
	}

	public IDACondition getEnabledCondition() {
		return m_configuration.getEnabledCondition();
	}

	/**
	 * Fixed value: controls built from this adapter are never read-only, whatever the internal
	 * configuration holds.
	 */
	public boolean isReadOnly() {
		return false;
	}

	/**
	 * Properties are the internal configuration's arguments.
	 */
	public Map getProperties() {
		return m_configuration.getArguments();
	}
}
