/*
 * Base for device filters: each subclass decides acceptance in accepts and can use the updater
 * passed in, for example to rerun filtering when its criteria change.
 */
package de.galrivio.sopas.etlogic.scanwizard.results.filtering;

import de.galrivio.sopas.etlogic.scanwizard.results.IScanResultsUpdater;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;

/**
 * Base class for scanned device filters.
 *
 */
public abstract class ScannedDeviceFilter
{
	private final IScanResultsUpdater m_repositoryUpdater;

	public ScannedDeviceFilter(IScanResultsUpdater updater)
	{
		m_repositoryUpdater = updater;
	}

	protected IScanResultsUpdater getRepositoryUpdater()
	{
		return m_repositoryUpdater;
	}

	public abstract boolean accepts(IScannedDevice device);
}
