/*
 * Exposes the logger's replay and recording state and its replay speed.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

public interface ILoggerStateHelper
{
  public static final String ROLE = "LoggerStateHelper";

  public double getSpeed();

  public boolean isReplayActive();

  public boolean isRecordingActive();

  public boolean canReplay();

  public boolean canRecord();

  /**
   * A registered listener gets one callback per property whose value changes.
   */
  public void addLoggerStateListener(ILoggerStateListener listener);

  public void removeLoggerStateListener(ILoggerStateListener listener);

  /**
   * Each callback matches one getter of the enclosing interface and carries the new value.
   */
  public interface ILoggerStateListener
  {
    public void speedChanged             (double speed);
    public void replayActiveChanged      (boolean active);
    public void recordingActiveChanged   (boolean active);
    public void canReplayChanged         (boolean canReplay);
    public void canRecordChanged         (boolean canRecord);
  }

}
