/*
 * Declares the commands a data recorder view forwards to its model: choosing a file, recording,
 * replay transport, replay position and speed, export and settings. Apart from the two getters
 * these calls return nothing, so the model reports outcomes through the IDataloggerUI it received
 * in initialize.
 */
package de.galrivio.sopas.datalogger.frontend.interfaces;

import de.galrivio.sopas.datalogger.api.common.FileFormat;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.replay.ReplaySpeed;

import java.io.File;

/**
 * The model behind an {@link IDataloggerUI}: file choice, recording, replay and export of the
 * data recorder.
 */
public interface IDataloggerUIModel {

	/** Binds the view and starts the model. */
	void initialize(IDataloggerUI ui);

	/** Stops replay and recording and releases the view. */
	void terminate();

	IRecording getRecording();

	File getFile();

	/** Opens the file as recording to replay or as target of the next recording. */
	void setFile(File file, FileFormat format);

	void setReplayPosition(long milliSeconds);

	void setReplaySpeed(ReplaySpeed speed);

	void stopAllActvities();

	void stop();

	void pause();

	void stepBack();

	void play();

	void stepForward();

	void record();

	void exportToFile();

	void showSettings();
}
