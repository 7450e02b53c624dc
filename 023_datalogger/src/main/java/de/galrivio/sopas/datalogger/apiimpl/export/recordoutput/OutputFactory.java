/*
 * Builds one record output per export file number, choosing a CSV, XLS, XLSX or ZIP writer from
 * the file format the file name provider reports. For ZIP exports it creates one temporary folder
 * for the database files on first use and obtains the project file from the callback once, then
 * shares both with every ZIP output it creates. cleanupTempFiles releases the project file and
 * deletes that folder. Each ZipOutput adds the project file to its archive in finishWriting, so
 * cleanup belongs after all outputs have finished.
 */
package de.galrivio.sopas.datalogger.apiimpl.export.recordoutput;

import com.google.common.io.Files;

import de.galrivio.sopas.datalogger.api.common.CsvOptions;
import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.export.IZipExportCallback;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.api.export.options.SplitMode;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.export.common.FileNameProvider;
import de.galrivio.sopas.datalogger.apiimpl.export.common.ProgressHelper;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.CsvOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.XlsOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.file.XlsxOutput;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

/**
 * Creates record outputs for the export files
 *
 */
public class OutputFactory {
    private static final Logger LOG = Logger.getLogger(OutputFactory.class.getName());
    /**
     * methods for generating file names
     */
    private final FileNameProvider m_fileNameProvider;

    /**
     * Callback for obtaining and releasing the project file
     */
    private final IZipExportCallback m_callback;

    /**
     * CSV options
     */
    private CsvOptions m_csvOptions;

    /**
     * Created for the first ZIP output and reused for all later file numbers; null until then, and
     * null again after a successful delete.
     */
    private File m_tempFolder;
    /**
     * Handed to each ZIP output to control how its archive is split; null unless setSplitMode was
     * called, and only ZIP outputs read it.
     */
    private SplitMode m_splitMode;

    /**
     * Obtained from the callback for the first ZIP output and shared by all of them; set back to
     * null once released, so each obtained file is released at most once.
     */
    private File m_projectFile;

    /**
     * Create
     * @param fileNameProvider
     * @param callback
     */
    public OutputFactory(final FileNameProvider fileNameProvider, IZipExportCallback callback) {
        m_fileNameProvider = fileNameProvider;
        m_callback = callback;
        m_csvOptions = new CsvOptions();
    }

    /**
     * @return the splitMode
     */
    public SplitMode getSplitMode() {
        return m_splitMode;
    }

    /**
     * @param splitMode the splitMode to set
     */
    public void setSplitMode(SplitMode splitMode) {
        m_splitMode = splitMode;
    }
    /**
     * Removing any temporary files
     */
    public void cleanupTempFiles() {
        if (m_projectFile != null) {
            m_callback.releaseProjectFile(m_projectFile);
            m_projectFile = null;
        }

        if (   (m_tempFolder != null) ) {
            try {
                FileUtils.deleteDirectory(m_tempFolder);
                // Cleared only after a successful delete; on failure the field keeps the folder,
                // so the warning below can name its path and a later call tries the delete again.
                m_tempFolder = null;

            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error deleting temporary folder " + m_tempFolder.getPath(), e);

            }

        }
    }
    /**
     * Set CSV options
     * @param csvOptions
     */
    public void setCsvOptions(CsvOptions csvOptions) {
        m_csvOptions = csvOptions;
    }
    /**
     * Create an output with specified number
     * @param fileNumber
     * @param progress
     * @return
     * @throws DataloggerException
     */
    public IRecordOutput createOutput(int fileNumber, ProgressHelper progress) throws DataloggerException {

        // The name is built before the format is checked, so every format, ZIP included, writes to
        // the name given for this number; only CSV also takes the CSV options.
        File l_outFile = m_fileNameProvider.buildFileName(fileNumber);
        FileFormat l_fileFormat = m_fileNameProvider.getFileInfo().getFileFormat();
        switch (l_fileFormat) {
        case CSV:
            CsvOutput l_cvsOut = new CsvOutput(l_outFile);
            l_cvsOut.setSettings(m_csvOptions);
            progress.onMessage(ProgressMessage.WRITING_FILE_1, l_outFile.getName());
            return l_cvsOut;

        case XLS:
            XlsOutput l_xlsOut = new XlsOutput(l_outFile);
            progress.onMessage(ProgressMessage.WRITING_FILE_1, l_outFile.getName());
            return l_xlsOut;

        case XLSX:
            XlsxOutput l_xlsxOut = new XlsxOutput(l_outFile);
            progress.onMessage(ProgressMessage.WRITING_FILE_1, l_outFile.getName());
            return l_xlsxOut;

        case ZIP:
            // The temporary database name is built from the shared temp folder and the file
            // number, and is announced as a database write rather than a file write.
            File l_databaseFile = m_fileNameProvider.buildTempDatabaseName(getTempFolder(), fileNumber);

            progress.onMessage(ProgressMessage.WRITING_DATABASE_1, l_databaseFile.getName());

            ZipOutput l_zipOut = new ZipOutput(l_outFile, l_databaseFile, progress);
            // Obtains the project file on first use; every later ZIP output from this factory gets
            // the same File.
            l_zipOut.setProjectFile(getProjectFile());
            l_zipOut.setSplitMode(m_splitMode);
            return l_zipOut;
        }

        // Reached only for a format not handled above; it is unchecked, so callers get no
        // DataloggerException for it.
        throw new RuntimeException("Invalid FileFormat: " + l_fileFormat.name());
    }
    /**
     * Build output name for specific file
     * @param fileNumber
     * @return
     */
    public String getOutputName(int fileNumber) {
        // Uses the same provider call as createOutput, so it returns the name the output for this
        // number would be written to, without creating anything.
        File l_outFile = m_fileNameProvider.buildFileName(fileNumber);
        return l_outFile.getName();
    }

    /**
     * Obtain project file from callback
     * @return
     */
    private File getProjectFile() {
        if (m_projectFile == null) {
            m_projectFile = m_callback.obtainProjectFile();
        }

        return m_projectFile;
    }

    /**
     * Create the temporary folder on first use
     * @return
     */
    private File getTempFolder() {
      if (m_tempFolder == null) {
        // Guava creates a new, uniquely named directory under the system temp directory.
        m_tempFolder = Files.createTempDir();
      }

      return m_tempFolder;
    }
}
