package de.galrivio.sopas.datalogger.api;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.datalogger.api.export.IExporter;
import de.galrivio.sopas.datalogger.api.recorder.IRecorder;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.replay.IReplayer;
import de.galrivio.sopas.datalogger.apiimpl.config.IDeviceResolver;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.io.File;

/**
 * Entry point for configuring, recording, opening, replaying and exporting logged device data.
 */
public interface IDatalogger {

  /**
   * Return the configuration in internal format last loaded, default once.
   */
  IMutableLoggerConfiguration getConfiguration();

  /**
   * Sets the configuration to the given. The configuration will be copied in the configuration internally available.
   * @param configuration The configuration to copy in the configuration available in API layer.
   */
  void setConfiguration(ILoggerConfiguration configuration);

  /**
   * Constructs a new recorder with the current configuration and given parameters.
   */
  IRecorder createRecorder(FileFormat format, File out, IRecorderUICallback callback) throws DataloggerException;

  /**
   * Opens a recording (database file) for replay and export functionality.
   */
  IRecording openRecording(File db, IDeviceResolver resolver) throws DataloggerException;

  /**
   * Creates a new replayer for use with this recording.
   */
  IReplayer createReplayer(IRecording recording);

  /**
   * Creates a new exporter for use with this recording.
   */
  IExporter createExporter(IRecording recording) throws DataloggerException;
  
  /**
   * Informs the logger that all devices given in this model are not safe to release.
   */
  void addReferencesTo(ICoreDevice model);
  
  /**
   * Informs the logger that the given device is safe to be released.
   */
  void releaseReferencesTo(IDADevice model);
}
