package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.List;

/**
 * This class encapsulates all necessary parameters to perform a scan of OD Series devices.
 */
/*
 * Purpose of class: Object-based settings container for ColaZero scan parameters
 *
 */
public class ODSeriesScanSettings
extends
	NonColaSerialScanSettings
{
	/**
	 * Builder for building an {@link ODSeriesScanSettings} instance.
	 */
	public static final class Builder
	extends
		NonColaSerialScanSettings.Builder<Builder, ODSeriesScanSettings>
	{
		/**
		 * Create a new builder from a list of mandatory parameters.
		 * 
		 * @param comPorts Com ports to scan.
		 * @param baudrate The baudrate to try for the com ports.
		 * @param databits The number of data bits to use at the com ports.
		 * @param parity The parity to use at the com ports.
		 * @param stopbits The number of stop bits to use at the com ports.
		 */
		public Builder(
			List<String> comPorts,
			Baudrate baudrate,
			Databits databits,
			Parity parity,
			Stopbits stopbits
		)
		{
			// The builder always starts from a fresh product, so one builder never shares its
			// instance with another.
			super(
				new ODSeriesScanSettings(),
				comPorts,
				baudrate,
				databits,
				parity,
				stopbits
			);
		}
		/**
		 * Create a new builder from a list of mandatory parameters.
		 * 
		 * @param scanSettings An instance to copy from to initialize the mandatory parameters.
		 */
		public Builder(ODSeriesScanSettings scanSettings)
		{
			// Only the five serial parameters are taken from the source. The timeouts and device
			// filter of the new product keep their defaults.
			super(
				new ODSeriesScanSettings(),
				scanSettings.getComPorts(),
				scanSettings.getBaudrate(),
				scanSettings.getDatabits(),
				scanSettings.getParity(),
				scanSettings.getStopbits()
			);
		}
	}
	/*
	 * ScanSettings overrides
	 */
	@Override
	public boolean isODSeriesVariant()
	{
		// This and the next override let callers check the variant and cast without instanceof.
		return true;
	}
	@Override
	public ODSeriesScanSettings toODSeriesVariant()
	{
		return this;
	}
}
