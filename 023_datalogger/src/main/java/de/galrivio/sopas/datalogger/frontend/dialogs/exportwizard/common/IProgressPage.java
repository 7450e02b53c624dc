package de.galrivio.sopas.datalogger.frontend.dialogs.exportwizard.common;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;

/**
 * An interface for pages that display an export progress.
 */
public interface IProgressPage {

  /**
   * Starts the progress display.
   */
  void startWorking();

  /**
   * Sets the current progress value in percent.
   * @param percent the progress percentage
   */
  void onProgress(int percent);

  /**
   * Displays the specified message.
   * @param message the message
   * @param args the message arguments
   */
  void onProgress(ProgressMessage message, final String... args);

  /**
   * Indicates that an error occurred.
   * @param exception the error
   */
  void showError(DataloggerException exception);

  /**
   * Checks whether the user cancelled the progress.
   * @return <b>true</b> if the user cancelled progress
   */
  boolean isCanceled();

  /**
   * Stops the progress display.
   */
  void stopWorking();

}
