/*
 * Declares what the recorder model pushes into its view: the chosen file, the status text, the
 * replay position and speed, and whether each transport and settings control is enabled. Besides
 * these setters, the view answers yes-or-no confirmations, which the caller waits on, and it shows
 * errors. Two flags, settings-button disabling and model operation in progress, are exposed as
 * read-only JavaFX properties with a plain getter, so other UI parts can bind to them.
 */
package de.galrivio.sopas.datalogger.frontend.interfaces;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.recorder.IRecorderUICallback;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;
import de.galrivio.sopas.datalogger.apiimpl.config.IDeviceResolver;

import java.io.File;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * The view of the data recorder, driven by an {@link IDataloggerUIModel}. It also answers the
 * questions of the recorder (offline devices) and of opening a recording (ambiguous devices).
 */
public interface IDataloggerUI extends IRecorderUICallback, IDeviceResolver {

	void setFile(File file);

	void setSetFileEnabled(boolean enabled);

	void setStatusMessage(String statusMessage);

	/** @param millis duration of the current recording */
	void setEndTime(long millis);

	void setReplayPosition(long millis);

	void setReplayPositionEnabled(boolean enabled);

	void setReplaySpeed(ReplaySpeed speed);

	void setReplaySpeedEnabled(boolean enabled);

	void setStopEnabled(boolean enabled);

	void setPauseEnabled(boolean enabled);

	void setStepBackEnabled(boolean enabled);

	void setPlayEnabled(boolean enabled);

	void setStepForwardEnabled(boolean enabled);

	void setRecordEnabled(boolean enabled);

	/**
	 * Both flags come in one call, so the view can tell a paused recording from a running one and
	 * from no recording at all.
	 */
	void setRecording(boolean recording, boolean recordingPaused);

	void setExportEnabled(boolean enabled);

	void setSettingsEnabled(boolean enabled);

	void notifyRecordingTimeReached(long recordingTime);

	/** @return true if the file, which is no recording, may be overwritten by a new one */
	boolean confirmOpenAndOverwriteUnsupportedFile(File file);

	/** @return true if the current recording may be deleted */
	boolean confirmDeleteRecording();

	/** @return true if the existing file may be overwritten */
	boolean confirmOverwriteFile(File file);

	void showError(DataloggerException dlge);

	void setBusy(boolean busy);

	ReadOnlyBooleanProperty disableSettingsOpenButtonProperty();

	boolean isDisableSettingsOpenButton();

	ReadOnlyBooleanProperty modelOpInProgressProperty();

	boolean isModelOpInProgress();

	/**
	 * Only this setter changes the flag; observers of modelOpInProgressProperty see the change but
	 * cannot write it through that property.
	 */
	void setModelOpInProgress(boolean isInProgress);
}
