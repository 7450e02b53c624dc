package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.message.IMessageListener;

/**
 * Interface that describes the required message feature for tasks.
 * 
 */
public interface ITaskMessageSupport extends IMessageListener {

  /**
   * The overloads take fractional or whole-number work counts relative to max.
   */
  void updateProgress(double workDone, double max);

  void updateProgress(long workDone, long max);

  void updateMessage(String message);

  boolean isCancelled();
}
