package de.galrivio.sopas.datalogger.apiimpl.export.recordoutput;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ProgressHelper;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.AbstractExcelOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.CsvOutput;

/**
 * Splits export over files
 *
 */
public class RollingRecordOutput implements IRecordOutput {

    private final OutputFactory m_outputFactory;

    private final SplitMode m_splitMode;

    private final int m_totalRows;

    private final ProgressHelper m_progress;

    private int m_rowsWritten;

    /**
     * Starts at 0 and goes up by one on each split; the factory derives the file name from it.
     */
    private int m_fileNumber;

    /** Number of rows in current file */
    private int m_currentFileRowCount;

    // Saved configuration
    private LoggerConfiguration m_config;

    /** Current output */
    private IRecordOutput m_recordOutput;

    /** Progress helper for writing the current file */
    private ProgressHelper m_writeProgress;

    /**
     * Create.
     *
     * @param outputFactory
     * @param splitMode
     * @param totalRows
     * @param progress
     */
    public RollingRecordOutput(final OutputFactory outputFactory, SplitMode splitMode, int totalRows,
            ProgressHelper progress) {
        m_outputFactory = outputFactory;
        m_splitMode = splitMode;
        m_totalRows = totalRows;
        m_progress = progress;
        m_fileNumber = 0;
        m_rowsWritten = 0;
    }

    /**
     * Create new output for the file
     *
     * @return
     * @throws DataloggerException
     */
    private IRecordOutput createRecordOutput() throws DataloggerException {

        m_recordOutput = m_outputFactory.createOutput(m_fileNumber, m_progress);

        // Init progress helper for writing, this is a sub task of main write task
        int l_rowsPerFile = m_splitMode.isSplitByRows() ? (int) m_splitMode.getLimit() : m_totalRows;
        // Ceiling division: 250 rows with a limit of 100 give (250 + 99) / 100 = 3 files. Without
        // a row split the divisor is the total, which gives 1 file, so the total must be above
        // zero.
        int l_totalFiles = (m_totalRows + (l_rowsPerFile - 1)) / l_rowsPerFile;
        // Progress of this file is reported as part fileNumber of l_totalFiles of the overall
        // task. A size split cannot count its files in advance, so all its files report as the
        // one part.
        m_writeProgress = m_progress.createSubTask(m_splitMode.isSplitByRows() ? m_fileNumber : 0, l_totalFiles);

        // Excel outputs check the configuration against the total row count before writing starts.
        if (m_recordOutput instanceof AbstractExcelOutput) {
            ((AbstractExcelOutput)m_recordOutput).checkBulkExport(m_config, m_totalRows);
        }

        // A ZIP output reports row progress through its own write half instead, because its other
        // half is compression.
        if (m_recordOutput instanceof ZipOutput) {
            m_writeProgress = ((ZipOutput) m_recordOutput).getWriteProgress();
        }

        // Uses the configuration saved by prepareForWriting, so that method must have run first.
        m_recordOutput.prepareForWriting(m_config);

        m_currentFileRowCount = 0; // Reset counter

        return m_recordOutput;
    }

    /**
     * Perform split if required, see {@link #isSplitRequired(IRecordOutput)}
     *
     * @throws DataloggerException
     */
    protected void splitIfNeeded() throws DataloggerException {
        if (isSplitRequired(m_recordOutput)) {
            // The current file is finished before the number goes up and the next output is
            // created.
            m_recordOutput.finishWriting();
            m_fileNumber++;
            m_recordOutput = createRecordOutput();
        }
    }

    /**
     * Need to split exported data
     *
     * @return
     */
    private boolean isSplitRequired(IRecordOutput recordOutput) {
        switch (m_splitMode.getMode()) {
            case DONT_SPLIT:
                return false;

            case SPLIT_BY_SIZE:
                // Size limits apply only to CSV output here; ZIP outputs get the split mode and
                // pass it to compression, and other formats never split by size.
                if (m_recordOutput instanceof CsvOutput) {
                    long l_byteCount = ((CsvOutput) m_recordOutput).getBytesWritten();
                    // Checked only after a whole record, so a file can pass the limit by up to one
                    // record.
                    if (l_byteCount >= m_splitMode.getLimit()) {
                        return true;
                    }
                    return false;
                }
                break;

            case SPLIT_BY_ROWS:
                // Each file holds exactly limit rows, except the last.
                if (m_currentFileRowCount >= m_splitMode.getLimit()) {
                    return true;
                }
                return false;
        }

        return false;
    }

    /*------------------------------------------------------------------------*
                                        IRecordOutput interface
     *------------------------------------------------------------------------*/
    @Override
    public void prepareForWriting(LoggerConfiguration config) throws DataloggerException {
        m_config = config; // Save for later when we create more than one file
        // This must follow saving the config, because createRecordOutput reads it.
        m_recordOutput = createRecordOutput();
    }

    @Override
    public void writeLogRecord(ILogRecord logRecord) throws DataloggerException {
        // Checked before writing, so a new file is only started for a record that goes into it;
        // the record that reached a limit stayed in the previous file.
        splitIfNeeded();

        m_recordOutput.writeLogRecord(logRecord);

        m_currentFileRowCount++;
        m_rowsWritten++;

        // Update progress
        int l_percentage = m_rowsWritten * 100 / m_totalRows;
        // Percent of the whole export, not of the current file: 50 of 200 rows give 25.
        m_writeProgress.onProgress(l_percentage);
    }

    @Override
    public void abortWriting() {
        // Earlier files were finished at their split; only the current one is still open.
        m_recordOutput.abortWriting();
    }

    @Override
    public void finishWriting() throws DataloggerException {
        m_recordOutput.finishWriting();
    }

    @Override
    public IRecording getRecording() {
        return m_recordOutput.getRecording();
    }
}
