package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.zero.apiimpl.scan.IIPManager;
import de.galrivio.sopas.zero.apiimpl.scan.IPManager;

public class IPManagerFactory {
	
	/**
	 * Access to the singleton instance.
	 * @return The singleton instance of the IP manager factory.
	 */
	public static IPManagerFactory getInstance() {
		// Created on the first call. Each createIPManager call returns a new IPManager, so each
		// caller gets its own manager.
		if (ms_instance == null) {
			ms_instance = new IPManagerFactory();
		}
		return ms_instance;
	}
	
	private static IPManagerFactory ms_instance = null;
	
	private IPManagerFactory() {
	}
	
	/**
	 * Create an {@link IIPManager} instance.
	 * @return The new IP manager instance.
	 */
	public IIPManager createIPManager() {
		return new IPManager();
	}
}
