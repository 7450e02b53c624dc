package de.galrivio.sopas.datalogger.api.export;

import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.export.options.ExportFilterOptions;
import de.galrivio.sopas.datalogger.api.export.options.ExportSplitOptions;

import java.io.File;

/** 
 * Logging data exporter. Writes logged data to a result file.
 *
 */
public interface IExporter
{
	/**
	 * @return the current filter on that output
	 */
	ExportFilterOptions getFilterOptions();

	/**
	 * @return the current split options
	 */
	ExportSplitOptions getSplitOptions();

	/**
	 * @return the current CSV options
	 */
	CsvOptions getCsvOptions();

	/**
	 * Starts the export to the result file, blocks until completion.
	 *
	 * @param resultBaseFile resultBaseFile name (without extension) of the result file to write; must be non-null
	 * @param format the output file format
	 * @param isCanceledCallback interface to query for cancellation requests; must be non-null
	 * @throws DataloggerException whenever the output could not written completely.
	 */
	void doExport(File resultBaseFile, FileFormat format, ICancelExportCallback isCanceledCallback)
			throws DataloggerException;

}
