/*
 * Acts as the data logger's entry point: it holds one shared LoggerConfiguration that callers
 * edit, save, load or replace, and builds recorders, replayers and exporters from it. Recording
 * starts with a writability probe on the target file. A copy of the configuration is then paired
 * with an output, either a database writer or a format-specific output, and wrapped in a cyclic or
 * event-driven recorder chosen by the recording mode. Stored recordings are opened from a database
 * file and bound to devices through the context and a resolver before replay or export.
 */
package de.galrivio.sopas.datalogger.api;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.export.IExporter;
import de.galrivio.sopas.datalogger.api.recorder.IRecorder;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.replay.IReplayer;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.IDeviceResolver;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.PersistenceHelper;
import de.galrivio.sopas.datalogger.apiimpl.db.DBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.config.DBLoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.config.IDBConfig;
import de.galrivio.sopas.datalogger.apiimpl.export.Exporter;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.DeviceOutput;
import de.galrivio.sopas.datalogger.apiimpl.logoutput.RecordOutputFactory;
import de.galrivio.sopas.datalogger.apiimpl.recorder.CyclicRecorder;
import de.galrivio.sopas.datalogger.apiimpl.recorder.EventRecorder;
import de.galrivio.sopas.datalogger.apiimpl.recorder.HSQLDBRecordWriter;
import de.galrivio.sopas.datalogger.apiimpl.replay.Replayer;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * API Entry point for the data logging functionality.
 */
public class Datalogger implements IDatalogger {
  private static final Logger LOG = Logger.getLogger(Datalogger.class.getName());
  /**
   * Handed to every configuration, recorder, output, replayer and exporter created here, so all of
   * them share the same callbacks.
   */
  private final IDataloggerContext m_context;
  /**
   * This instance is final and never swapped: setConfiguration and loadConfiguration change its
   * contents, so a reference from getConfiguration stays in use.
   */
  private final LoggerConfiguration m_configuration;

  public Datalogger(IDataloggerContext context) {
    m_context = context;
    m_configuration = new LoggerConfiguration(context);
  }

  public void saveConfigurationTo(OutputStream out) {
    PersistenceHelper l_loggerConfigurationPersistence = new PersistenceHelper(m_configuration);
    // The helper writes the configuration first and confirmWritten is called only after that, on
    // the same helper.
    l_loggerConfigurationPersistence.writeTo(out);
    l_loggerConfigurationPersistence.confirmWritten();
  }

  public void loadConfiguration(InputStream in) {
    PersistenceHelper l_loggerConfigurationPersistence = new PersistenceHelper(m_configuration);
    l_loggerConfigurationPersistence.readFrom(in, m_context);
    l_loggerConfigurationPersistence.confirmWritten();
  }

  @Override
  public IMutableLoggerConfiguration getConfiguration() {
    return m_configuration;
  }

  @Override
  public void setConfiguration(ILoggerConfiguration configuration) {
    // Only the concrete LoggerConfiguration is accepted, because the copy constructor below needs
    // it.
    if (!(configuration instanceof LoggerConfiguration)) {
      throw new IllegalArgumentException("Given configuration is not a supported implementation of ILoggerConfiguration.");
    }
    LoggerConfiguration l_copy = new LoggerConfiguration((LoggerConfiguration) configuration);
    // Copies into the existing object rather than assigning a new one, which keeps the final field
    // and outside references pointing at the same configuration.
    m_configuration.copyConfigurationFrom(l_copy);
  }

  @Override
  public IRecorder createRecorder(FileFormat format, File targetFile, IRecorderUICallback callback) throws DataloggerException {
    checkFileReadOnly(targetFile);
    // The recorder works on its own LoggerConfiguration built from the current one, and the
    // recording mode is read from that instance rather than from the shared field.
    LoggerConfiguration l_configuration = new LoggerConfiguration(m_configuration);
    IRecordOutput l_out;
    if (format == FileFormat.DATABASE) {
      IDBFile l_dbFile = DBFile.createDBFile(targetFile);
      l_out = new HSQLDBRecordWriter(l_dbFile);
    }
    else {
      l_out = RecordOutputFactory.createRecordOutput(format, targetFile, l_configuration);
    }
    RecordingMode l_recordingMode = l_configuration.getRecordingMode();
    // Always wrapped, so the recorder gets a callback even when the caller passes null.
    RecorderCallbackAdapter l_callback = new RecorderCallbackAdapter(callback);
    switch (l_recordingMode) {
      case CYCLIC:
        return new CyclicRecorder(l_configuration, l_out, l_callback, m_context);
      case BY_EVENT:
        return new EventRecorder(l_configuration, l_out, l_callback, m_context);
      default:
        throw new RuntimeException("Unhandled RecordingMode: " + l_recordingMode.name());
    }
  }

  @Override
  public IRecording openRecording(File file, IDeviceResolver resolver) throws DataloggerException {
    checkFileReadOnly(file);
    IDBFile l_dbFile = DBFile.createDBFile(file);
    try {
      IDBConnection l_dbConnection = l_dbFile.getDBConnection(false);
      try {
        IDBConfig l_dbConfigAccess = l_dbConnection.getConfigAccess();
        List<Integer> l_configIds = l_dbConfigAccess.getConfigurationIds();
        if (l_configIds.isEmpty()) {
          // A database with no stored configuration gives null rather than an exception, so
          // callers must check for it.
          return null;
        }
        // Only the first configuration id is used; any further configurations in the file are
        // ignored here.
        DBLoggerConfiguration l_dbConfig = l_dbConfigAccess.getLoggerConfiguration(l_configIds.get(0));
        Recording l_recording = l_dbConfigAccess.getRecording(l_dbConfig, l_dbFile);
        if (l_recording != null) {
          // Binding happens here, before the connection is closed; createReplayer asserts that
          // this step has already run.
          l_recording.getInternalConfiguration().bindAll(m_context, resolver);
        }
        return l_recording;
      }
      finally {
        // Runs on every path out of the inner block, including the early null return and any
        // SQLException, which is caught after the close.
        l_dbConnection.close(false);
      }
    }
    catch (SQLException e) {
      LOG.log(Level.WARNING, "Error opening or reading from dabase " + file, e);
      throw new DataloggerException(ErrorReason.LOGGER_ERROR_OPENING_RECORDING_1, e, file.getPath());
    }
  }

  @Override
  public IReplayer createReplayer(IRecording recording) {
    Recording l_recording = asRecording(recording);
    // The assertion is checked only when the JVM runs with assertions enabled; otherwise an
    // unbound recording reaches the Replayer unchecked.
    assert l_recording.getInternalConfiguration().isBound();
    DeviceOutput l_writer = new DeviceOutput(m_context);
    return new Replayer(l_recording, l_writer);
  }

  @Override
  public IExporter createExporter(IRecording recording) throws DataloggerException {
    Recording l_recording = asRecording(recording);
    return new Exporter(l_recording, m_context);
  }

  @Override
  public void addReferencesTo(ICoreDevice device) {
    LoggerConfiguration.bindInAllConfigurations(device, m_context);
  }

  @Override
  public void releaseReferencesTo(IDADevice device) {
    // The device is removed from this logger's own configuration first, then unbound in all
    // configurations via the static call.
    m_configuration.removeAll(device);
    LoggerConfiguration.unbindInAllConfigurations(device);
  }

  public static void main(String[] args) throws DataloggerException {
    File l_file = new File("c:\\Dokumente und Einstellungen\\jdoe\\Desktop\\test2\\Tests2");
    checkFileReadOnly(l_file);
  }

  private static void checkFileReadOnly(File file) throws DataloggerException {
    // An existing file is probed by renaming it to itself; a failed rename is reported as a
    // read-only recording. An existing directory matches neither branch and passes without a
    // check.
    if (file.isFile()) {
      if (!file.renameTo(file)) {
        throw new DataloggerException(ErrorReason.LOGGER_ERROR_RECORDING_IS_READONLY_1, file.getPath());
      }
    }
    else if (!file.exists() && file.getParentFile().isDirectory()) {
      // probe write access to the folder by creating a temporary file
      File l_tmpFile = buildTempFile(file.getParentFile(), ".chkWrt");
      try {
        // If the probe file cannot be created, FileNotFoundException is turned into the same
        // read-only error as an existing file.
        OutputStream l_out = new FileOutputStream(l_tmpFile);
        // deleteOnExit is registered so the probe file is still removed at JVM exit if the delete
        // below fails.
        l_tmpFile.deleteOnExit();
        try {
          l_out.close();
        }
        catch (IOException e) { }
        finally {
          l_tmpFile.delete();
        }
      }
      catch (FileNotFoundException e) {
        throw new DataloggerException(ErrorReason.LOGGER_ERROR_RECORDING_IS_READONLY_1, file.getPath());
      }
    }
  }

  private static File buildTempFile(File parentFolder, String fileName) {
    int l_count = 0;
    File l_tmpFile;
    do {
      // Tries the name with 0, 1, 2 and so on appended. With ".chkWrt0" and ".chkWrt1" present,
      // the loop stops at ".chkWrt2", the first name not already in use.
      l_tmpFile = new File(parentFolder, fileName + (l_count++));
    } while (l_tmpFile.exists());
    return l_tmpFile;
  }

  private Recording asRecording(IRecording recording) {
    // Only the internal Recording type, as returned by openRecording, carries the configuration
    // that replayers and exporters need.
    if (!(recording instanceof Recording)) {
      throw new IllegalArgumentException("recording is not a valid implementation of IRecording.");
    }
    return (Recording) recording;
  }

  /**
   * Shields recorders from a null UI callback.
   */
  private final class RecorderCallbackAdapter implements IRecorderUICallback {
    private final IRecorderUICallback m_callback;

    private RecorderCallbackAdapter(IRecorderUICallback callback) {
      m_callback = callback;
    }

    @Override
    public boolean confirmStartRecordingWithOfflineDevices(Collection<DeviceInfo> offlineDeviceInfos) {
      if (m_callback != null) {
        return m_callback.confirmStartRecordingWithOfflineDevices(offlineDeviceInfos);
      }
      // With no callback, starting while devices are offline is never confirmed.
      return false;
    }
  }
}
