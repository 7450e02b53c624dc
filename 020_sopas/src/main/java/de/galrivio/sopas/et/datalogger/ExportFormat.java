package de.galrivio.sopas.et.datalogger;

/**
 * A format the data may be exported to.
 *
 */
public enum ExportFormat {
	/**
	 * Reordering these constants changes their ordinal() values.
	 */
	CSV, XLS, XSLX, ZIP;
}
