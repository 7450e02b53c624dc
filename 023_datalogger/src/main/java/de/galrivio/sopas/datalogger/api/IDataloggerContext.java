package de.galrivio.sopas.datalogger.api;

import de.galrivio.sopas.datalogger.api.export.IZipExportCallback;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderCallback;
import de.galrivio.sopas.datalogger.api.replay.IReplayerCallback;
import de.galrivio.sopas.datalogger.apiimpl.config.IBindingCallback;

/**
 * Aggregates the binding, replayer, recorder and zip export callbacks.
 */
public interface IDataloggerContext extends IBindingCallback, IReplayerCallback, IRecorderCallback, IZipExportCallback {
}
