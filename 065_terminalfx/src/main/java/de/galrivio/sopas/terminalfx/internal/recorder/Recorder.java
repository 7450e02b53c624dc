/*
 * Records data arriving from the active connection into a recorder file. When the data source
 * manager switches sources, a listener moves to the new source if it is a connection. Its records
 * are queued on a RecorderWriteWorker, which writes each one as a line through writeRecord under
 * the recorder's lock. Without a file set, a temporary file is created in the working directory,
 * and only records written there count as unsaved. save copies the recorder file to a target and
 * clears that count, and terminate stops the worker and deletes the temporary file unless it is to
 * be kept.
 */
package de.galrivio.sopas.terminalfx.internal.recorder;

import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.api.ITerminalFolders;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileFormats;
import de.galrivio.sopas.terminalfx.internal.common.TerminalFileUtils;
import de.galrivio.sopas.terminalfx.internal.common.Worker;
import de.galrivio.sopas.terminalfx.internal.data.DataRecord;
import de.galrivio.sopas.terminalfx.internal.data.IDataSource;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceListener;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyIntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

import org.apache.commons.io.FilenameUtils;

public class Recorder implements IRecorder {

  private static final Logger LOG = Logger.getLogger(Recorder.class.getName());
  private static final Charset CHARSET = Charset.forName("UTF-8");
  /**
   * Temporariness is decided only by this file name prefix, so any recorder file whose name starts
   * with it is treated, and deleted, as temporary.
   */
  public static final String TMP_TERMINAL_RECORDER = "tmpTerminalRecorder";

  private final IDataSourceManager m_dataSourceManager;

  private final IDataSourceListener m_dataSourceListener;
  /**
   * The strong reference is held in this field because the manager only sees it through a
   * WeakChangeListener. Without the field it could be garbage collected, and source changes would
   * stop arriving.
   */
  private final ChangeListener<IDataSource> m_dataSourceChangedListener;

  private RecorderSettings m_recorderSettings;
  /**
   * This is volatile because data sources call handleDataIncome from their own threads while
   * terminate sets it to null.
   */
  private volatile RecorderWriteWorker m_worker;
  /**
   * The count only rises for writes to a temporary file. It is reset by save, by setRecorderFile
   * and by a switch to no source or to a log file.
   */
  private final IntegerProperty m_unsavedRecordsProperty = new SimpleIntegerProperty(0);

  private final Path m_workingDir;
  private Path m_recorderFile = null;
  private Path m_saveFile = null;
  private boolean m_keepTemporaryFile = false;
  /**
   * Temporary files always use HEX; files set explicitly use
   * TerminalFileUtils.getPreferredDataFormat.
   */
  private DataRepresentation m_outputFormat = DataRepresentation.HEX;

  public Recorder(final IDataSourceManager dataSourceManager, final ITerminalSettings terminalSettings,
                  final ITerminalFolders terminalFolders) {
    this(dataSourceManager, new RecorderSettings(terminalSettings), terminalFolders.getWorkingDirectory());
  }

  public Recorder(final IDataSourceManager dataSourceManager, final RecorderSettings recorderSettings,
                  final Path workingDir) {
    m_dataSourceManager = dataSourceManager;
    m_recorderSettings = recorderSettings;
    // A null working directory falls back to the empty path, which resolves against the process's
    // current directory.
    if (workingDir == null) {

      LOG.log(Level.SEVERE, "No working directory for recorder set! Using " + Paths.get("").toString());
      m_workingDir = Paths.get("");
    }
    else {
      m_workingDir = workingDir;
    }

    // The worker is started before the listeners are created, so records that arrive after
    // registration have somewhere to go.
    m_worker = new RecorderWriteWorker();
    m_worker.start();

    m_dataSourceListener = this::handleDataIncome;
    m_dataSourceChangedListener = this::dataSourceChanged;

    m_dataSourceManager.dataSourceProperty().addListener(new WeakChangeListener<>(m_dataSourceChangedListener));
  }

  /**
   * If waiting is interrupted, m_worker keeps its reference, but the temporary file is still
   * deleted below unless it is to be kept.
   */
  public void terminate() {

    if (m_worker != null) {

      try {
        m_worker.syncStop();
        m_worker = null;
      }
      catch (final InterruptedException e) {
        LOG.log(Level.SEVERE, "Interruption while waiting for the worker to stop.", e);
      }
    }

    if (!m_keepTemporaryFile) {
      deleteTemporaryRecorderFile();
    }
  }

  @Override
  public void setRecorderSettings(final RecorderSettings settings) {
    m_recorderSettings = settings;
  }

  @Override
  public synchronized void save(final Path path) throws IOException {

    // A null path throws a checked IOException, while a wrong extension throws an unchecked
    // IllegalArgumentException.
    if (path == null) {
      throw new IOException("Illegal path: null");
    }

    if (!TerminalFileFormats.isLogFile(path) && !TerminalFileFormats.isTextFile(path)) {
      throw new IllegalArgumentException("Unsupported file format. Saving requires a .txt or .log file.");
    }

    // The file is copied when nothing was saved before, when the target differs, or when it is the
    // same target with unsaved records. Example: save(a), then save(a) with no new temporary
    // records, skips the second copy. With a non-temporary recorder file the count never rises, so
    // a repeated save to the same path also skips the copy.
    if (m_saveFile == null || !m_saveFile.equals(path) || (m_saveFile.equals(path) && hasUnsavedDataRecords())) {
      TerminalFileUtils.copyTerminalFile(m_recorderFile, path, StandardCopyOption.REPLACE_EXISTING);
      m_unsavedRecordsProperty.set(0);
    }

    m_saveFile = path;
  }

  @Override
  public Path getSaveFile() {
    return m_saveFile;
  }

  @Override
  public boolean hasSaveFile() {

    if (m_saveFile != null) {
      return true;
    }

    return false;
  }

  @Override
  public ReadOnlyIntegerProperty unsavedRecordsProperty() {
    return m_unsavedRecordsProperty;
  }

  @Override
  public int getUnsavedRecordsCount() {
    return m_unsavedRecordsProperty.get();
  }

  @Override
  public boolean hasUnsavedDataRecords() {
    if (getUnsavedRecordsCount() > 0) {
      return true;
    }
    return false;
  }

  @Override
  public synchronized Path getRecorderFile() {
    return m_recorderFile;
  }

  @Override
  public synchronized void setRecorderFile(final Path recorderFile, final boolean keep) {
    LOG.log(Level.INFO,
            String.format("Setting recorder file to %s", recorderFile == null ? "null" : recorderFile.toString()));

    // Files.isWritable is false for a path that does not exist, so the file must already exist;
    // rotateRecorderFile creates it before calling this.
    if (recorderFile != null && !Files.isWritable(recorderFile)) {
      LOG.log(Level.SEVERE, "Tried to set non writable recorder file to the recorder! Staying with the old recorder file!");
      return;
    }

    // Since hasRecorderFile ignores temporary files, passing null while a temporary file is active
    // is treated as unchanged and keeps that file.
    if ((hasRecorderFile() && m_recorderFile.equals(recorderFile)) || (!hasRecorderFile() && recorderFile == null)) {
      LOG.log(Level.INFO, "Tried to set the same recorderfile again");
      return;
    }

    // Only a temporary file is deleted. With keep set, the temporary file stays on disk but is no
    // longer referenced.
    if (!keep) {
      deleteTemporaryRecorderFile();
    }

    m_recorderFile = recorderFile;
    m_outputFormat = TerminalFileUtils.getPreferredDataFormat(m_recorderFile);
    m_unsavedRecordsProperty.set(0);
    m_saveFile = null;
  }

  @Override
  public boolean hasRecorderFile() {

    if (m_recorderFile != null && !hasTemporaryRecorderFile()) {
      return true;
    }

    return false;
  }

  @Override
  public boolean hasTemporaryRecorderFile() {

    if (m_recorderFile != null && m_recorderFile.toFile().getName().toString().startsWith(TMP_TERMINAL_RECORDER)) {
      return true;
    }

    return false;
  }

  @Override
  public void setKeepTemporaryRecorderFileOnClose(boolean keep) {
    m_keepTemporaryFile = keep;
  }

  /**
   * This detaches from the old source and attaches only to connections. Switching to no source or
   * to a log file discards the temporary recording, but a file set explicitly is kept.
   */
  private synchronized void dataSourceChanged(final ObservableValue<? extends IDataSource> observable, final IDataSource oldSource,
                                              final IDataSource newSource) {

    if (oldSource != null) {
      oldSource.removeListener(m_dataSourceListener);
    }

    if (newSource != null && newSource.isConnection()) {
      newSource.addListener(m_dataSourceListener);
    }

    if (newSource == null || newSource.isLogFile()) {

      deleteTemporaryRecorderFile();

      m_unsavedRecordsProperty.set(0);
      m_saveFile = null;
    }
  }

  private Path createTemporaryRecorderFile() throws IOException {
    // The generated name starts with the prefix, which is what lets hasTemporaryRecorderFile
    // recognise it.
    return Files.createTempFile(m_workingDir, TMP_TERMINAL_RECORDER, ".log");
  }

  // Nullcheck done by hasTemporaryRecorderFile!
  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "Nullcheck done by hasTemporaryRecorderFile!")
  private synchronized void deleteTemporaryRecorderFile() {

    if (hasTemporaryRecorderFile()) {

      try {
        // The reference is cleared even if deleting fails, so the next write starts a fresh
        // temporary file.
        Files.deleteIfExists(m_recorderFile);
      }
      catch (final IOException e) {
        LOG.log(Level.SEVERE, "Unable to delete temporary LogFile for recorder: " + e.getMessage());
      }

      m_recorderFile = null;
    }
  }

  private void handleDataIncome(final Collection<DataRecord> records) {
    // The volatile field is read once so that terminate cannot set it to null between the check
    // and the call.
    final RecorderWriteWorker l_worker = m_worker;
    if (l_worker != null) {
      l_worker.addRecords(records);
    }
  }

  // Nullcheck done!
  @SuppressFBWarnings(value = "NP_NULL_ON_SOME_PATH_FROM_RETURN_VALUE", justification = "Nullcheck done!")
  protected void rotateRecorderFile() {

    // Rotation applies only to files set explicitly, never to temporary ones.
    if (!hasRecorderFile()) {
      LOG.log(Level.SEVERE, "No valid recorder file found for rotating! Staying with the old recorder file!");
      return;
    }

    LOG.log(Level.INFO, "Recorder rotating logfile.");
    final String l_workingDir = m_recorderFile.getParent() != null ? m_recorderFile.getParent().toString() : m_workingDir
        .toString();

    try {

      final String l_fileExtension = FilenameUtils.getExtension(m_recorderFile.toFile().getName());
      // The new name is found next to the current file, or in the working directory if it has no
      // parent, based on the current name and its extension, with ".log" when it has none.
      final Path l_newFile = Paths.get(l_workingDir, TerminalFileUtils.findFileName(new File(l_workingDir), m_recorderFile
          .toFile().getName(), l_fileExtension.isEmpty() ? ".log" : l_fileExtension));
      // The file must exist before setRecorderFile accepts it. createFile fails if the name is
      // taken, in which case the error is logged and the old file stays.
      Files.createFile(l_newFile);

      // Passing false only deletes a temporary file, so the rotated-out file stays on disk.
      setRecorderFile(l_newFile, false);
    }
    catch (final IOException e) {
      LOG.log(Level.SEVERE, "Failed to create new recorder file: " + e.getMessage());
    }
  }

  /**
   * This queues the record on the same worker that data source records pass through.
   */
  public void addRecord(final DataRecord record) {
    LOG.log(Level.FINE, "Logging data arrived in recorder.");
    m_worker.addRecord(record);
  }

  synchronized void writeRecord(final DataRecord record) {

    // Rotation is checked before writing, so the record that triggers it lands in the new file.
    if (!hasTemporaryRecorderFile() && m_recorderSettings.getFileChangeChecker().isNewFileNeeded()) {
      rotateRecorderFile();
    }

    try {
      // The temporary file is created lazily on the first write after no file was set, and its
      // output is always written as HEX.
      if (m_recorderFile == null) {
        m_recorderFile = createTemporaryRecorderFile();
        m_outputFormat = DataRepresentation.HEX;
      }

      final ArrayList<String> l_lines = new ArrayList<String>();
      l_lines.add(record.getLogOutputString(m_recorderSettings.getTimestampMode(), m_outputFormat));
      // APPEND without CREATE requires the file to exist, which holds both for a fresh temporary
      // file and for a file that passed setRecorderFile.
      Files.write(m_recorderFile, l_lines, CHARSET, StandardOpenOption.APPEND);
      if (hasTemporaryRecorderFile()) {
        m_unsavedRecordsProperty.set(m_unsavedRecordsProperty.get() + 1);
      }
    }
    catch (final IOException e) {
      // A failed write is logged and the record dropped, without raising the unsaved count.
      LOG.log(Level.WARNING, "Error writing record: " + e.getMessage());
    }
  }

  private class RecorderWriteWorker extends Worker {

    /**
     * A concurrent queue lets data source threads add records while the worker drains them in
     * arrival order.
     */
    private Queue<DataRecord> m_queue = new ConcurrentLinkedQueue<DataRecord>();

    public RecorderWriteWorker() {
    }

    /**
     * Each record is queued and followed by its own resume call.
     */
    public void addRecords(final Collection<DataRecord> records) {
      records.forEach(this::addRecord);
    }

    @Override
    protected void work() {

      while (!m_queue.isEmpty()) {

        final DataRecord l_record = m_queue.poll();
        writeRecord(l_record);
      }
      pause();
      // A record queued after the loop ended sent its resume before this pause, so resume here.
      if (!m_queue.isEmpty()) {
        resume();
      }
    }

    private void addRecord(final DataRecord record) {
      // The record is added before resume, so a worker woken by this call finds it in the queue.
      m_queue.add(record);
      resume();
    }
  }
}
