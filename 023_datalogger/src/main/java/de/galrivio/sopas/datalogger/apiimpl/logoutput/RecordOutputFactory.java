package de.galrivio.sopas.datalogger.apiimpl.logoutput;

import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.CsvOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.XlsOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.XlsxOutput;

import java.io.File;

/**
 * Factory class for record output.
 */
public class RecordOutputFactory {

    /**
     * Factory method. Creates the record output based on the given format, file and configuration.
     * 
     * @param format        the file format to be created
     * @param file          the file or base file name
     * @param configuration the configuration to be logged (not used if no Excel format is selected)
     * @return the record output for the given format, or {@code null} if no supported format is selected
     * @throws DataloggerException if the Excel format is selected and the configuration is too big.
     */
    public static IRecordOutput createRecordOutput(final FileFormat format, final File file,
            final LoggerConfiguration configuration) throws DataloggerException {
        // Switching on a null format throws a NullPointerException instead of reaching the default
        // branch.
        switch (format) {
            case CSV:
                final CsvOutput l_csvOutput = new CsvOutput(file);
                // CSV output always gets default options; the configuration is not consulted for
                // it.
                l_csvOutput.setSettings(new CsvOptions());
                return l_csvOutput;
            case XLS:
                final XlsOutput l_xlsOutput = new XlsOutput(file);
                // Only the column count is checked here, because the number of rows is not known
                // before streaming starts. A configuration that is too wide throws before any
                // output is returned.
                l_xlsOutput.checkStreamingExport(configuration);
                return l_xlsOutput;
            case XLSX:
                final XlsxOutput l_xlsxOutput = new XlsxOutput(file);
                l_xlsxOutput.checkStreamingExport(configuration);
                return l_xlsxOutput;
            default:
                // Any other format yields null, so callers must handle a missing output.
                return null;
        }
    }
}
