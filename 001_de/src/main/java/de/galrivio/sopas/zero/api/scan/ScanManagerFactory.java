package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

public class ScanManagerFactory {
	
	/**
	 * Access to the singleton instance.
	 * @return The singleton instance of the scan manager factory.
	 */
	public static ScanManagerFactory getInstance() {
		// Created on the first call. Each createScanManager call returns a new ScanManager.
		if (ms_instance == null) {
			ms_instance = new ScanManagerFactory();
		}
		return ms_instance;
	}
	
	private static ScanManagerFactory ms_instance = null;
	
	private ScanManagerFactory() {
	}
	
	/**
	 * Create an {@link IScanManager} instance.
	 * @return The new scan manager instance.
	 */
	public IScanManager createScanManager() {
		return new ScanManager();
	}
}
