package de.galrivio.davinci.core;

import java.text.DecimalFormat;

/**
 * A unit used to define the size of an amount of data. The unit is either in SI
 * nomenclature or in IEC nomenclature.
 */
public enum MemorySizeUnit {
	BYTE(1.0, "Byte"),
	/**
	 * 1 << 30 still fits in an int.
	 */
	KIBIBYTE(1 << 10, "KiB"),
	MEBIBYTE(1 << 20, "MiB"),
	GIBIBYTE(1 << 30, "GiB"),
	/**
	 * Needs the long literal: an int 1 << 40 shifts by 40 mod 32 = 8 and gives 256.
	 */
	TEBIBYTE(1l << 40, "TiB"),
	KILOBYTE(1e3, "KB"),
	MEGABYTE(1e6, "MB"),
	GIGABYTE(1e9, "GB"),
	TERABYTE(1e12, "TB");

	private double _factor;
	private String _unit;
	private static final DecimalFormat FORMAT;

	static {
		FORMAT = new DecimalFormat("###,##0.00");
	}

	private MemorySizeUnit(double factor, String unit) {
		_factor = factor;
		_unit = unit;
	}

	public String format(long amount) {
		double result = amount / _factor;
		// BYTE prints the raw count without decimals, e.g. "512 Byte".
		if (this.equals(BYTE)) {
			return amount + " " + _unit;
		} else {
			return FORMAT.format(result) + " " + _unit;
		}
	}

	/**
	 * Finds the most appropriate unit for the given data size.
	 */
	public static MemorySizeUnit findBestUnitFor(long amount) {
		int i = 0;
		// Only decimal units are chosen, at most four divisions; e.g. 1 500 000 gives MEGABYTE,
		// negatives stay BYTE.
		while (i < 4 && amount >= 1000) {
			amount /= 1000;
			i++;
		}
		MemorySizeUnit[] list = new MemorySizeUnit[] { BYTE, KILOBYTE, MEGABYTE, GIGABYTE, TERABYTE };
		return list[i];
	}
}
