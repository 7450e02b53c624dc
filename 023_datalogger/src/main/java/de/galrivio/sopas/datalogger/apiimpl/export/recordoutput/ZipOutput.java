/*
 * Writes export records into a temporary HSQLDB database and, when writing finishes, compresses
 * that database's data files plus an optional project file into the target ZIP. The progress
 * passed in is split into two equal parts: the first for filling the database, handed out through
 * getWriteProgress, and the second for compression. The project file and split mode are read only
 * in finishWriting, so their setters must run before it. Record calls go straight to the HSQLDB
 * writer, and getRecording returns that writer's recording.
 */
package de.galrivio.sopas.datalogger.apiimpl.export.recordoutput;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.export.ExporterEvent;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ProgressHelper;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ZipFileUtil;
import de.galrivio.sopas.datalogger.apiimpl.recorder.HSQLDBRecordWriter;
import de.galrivio.sopas.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class ZipOutput implements IRecordOutput {
    /// Target ZIP file
    private final File m_zipFile;
    /// Temp database file
    private final File m_databaseFile;
    /// HSQLDB output
    private final HSQLDBRecordWriter m_out;
    /// Optional project file
    private File m_projectFile;

    /**
     * Defaults to SplitMode.NONE and is read only when compressing, where it is passed on to the
     * compressor.
     */
    private SplitMode m_splitMode;
    /**
     * Part 0 of 2 of the progress passed in; this class never reports to it itself, while
     * RollingRecordOutput takes it to report row progress.
     */
    private ProgressHelper m_writeProgress;
    /**
     * Part 1 of 2; it receives compression progress, and its cancel flag decides whether
     * compression runs at all.
     */
    private ProgressHelper m_zipProgress;

    /**
     * Create
     * @param zipFile Name of target ZIP file.
     * @param databaseFile Name of temporary database file for HSQLDB storage
     * @param progress
     */
    public ZipOutput(final File zipFile,final File databaseFile, ProgressHelper progress) {
        m_zipFile = zipFile;
        m_databaseFile = databaseFile;
        m_splitMode = SplitMode.NONE;

        m_writeProgress = progress.createSubTask(0, 2);
        m_zipProgress = progress.createSubTask(1, 2);

        // Wraps the temp database path for the writer; finishWriting builds a second handle on the
        // same path to list the data files.
        IDBFile l_dbFile = DBFile.createDBFile(m_databaseFile);
        m_out = new HSQLDBRecordWriter(l_dbFile);
    }

    /**
     * Set project file
     * @param projectFile
     */
    public void setProjectFile(final File projectFile) {
        m_projectFile = projectFile;
    }

    /**
     * Get project file
     * @return the project file
     */
    public File getProjectFile() {
        return m_projectFile;
    }

    /**
     * @param splitMode the splitMode to set
     */
    public void setSplitMode(SplitMode splitMode) {
        m_splitMode = splitMode;
    }

    /**
     * @return the splitMode
     */
    public SplitMode getSplitMode() {
        return m_splitMode;
    }

    @Override
    public void prepareForWriting(LoggerConfiguration config) throws DataloggerException {
        m_out.prepareForWriting(config);
    }

    @Override
    public void writeLogRecord(ILogRecord logRecord) throws DataloggerException {
        m_out.writeLogRecord(logRecord);
    }

    @Override
    public void abortWriting() {
        m_out.abortWriting();
    }

    @Override
    public void finishWriting() throws DataloggerException {

        // The database is finished first so its data files are complete before they are listed and
        // compressed.
        m_out.finishWriting();

        // On cancel the temp database is still finished, but no ZIP is written.
        if (! m_zipProgress.isCancelled() ) {
            IDBFile l_dbFile = DBFile.createDBFile(m_databaseFile);

            // Copied into a new list so that adding the project file does not change the
            // collection getDataFiles returns.
            Collection<File> l_dataFiles = new ArrayList<File>(l_dbFile.getDataFiles());

            // Add project file
            if (m_projectFile != null) {
                l_dataFiles.add(m_projectFile);
            }

            // Announces compression on the event bus with the target file name, separately from
            // the progress helper.
            EventBus.post( new ExporterEvent.ExportMessage(ProgressMessage.COMPRESSING_DATABASE_TO_1 , m_zipFile.getName() ) );

            ZipFileUtil l_zipFileUtil = new ZipFileUtil(l_dataFiles);

            // The split mode goes to the compressor together with the second progress part, which
            // reports compression progress.
            l_zipFileUtil.compressTo(m_zipFile, m_splitMode, m_zipProgress);

        } else {

            // Cancelled: report the whole progress
            m_zipProgress.onProgress(100);
        }
    }

    @Override
    public IRecording getRecording() {
        return m_out.getRecording();
    }

    /**
     * Progress update while writing database temp file to disk
     * @return
     */
    public ProgressHelper getWriteProgress() {
        return m_writeProgress;
    }
}
