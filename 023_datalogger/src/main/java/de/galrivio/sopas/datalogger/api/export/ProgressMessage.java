package de.galrivio.sopas.datalogger.api.export;

/**
 * States for the progress of an exporter run.
 * 
 * @see ExporterEvent
 *
 */
public enum ProgressMessage
{
	/** The exporter is currently preparing the export. */
	PREPARING,
	/** The exporter completed successfully. */
	COMPLETE,
	/** The exporter action was canceled. */
	CANCELED,
	/** The exporter action was aborted. */
	ABORTED,
	/** The exporter is currently writing file {1}. */
	WRITING_FILE_1,
	/** The exporter is currently writing the database to file {1}. */
	WRITING_DATABASE_1,
	/** The exporter is currently compressing and writing database to file {1}. */
	COMPRESSING_DATABASE_TO_1
}
