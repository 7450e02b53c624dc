package de.galrivio.sopas.terminalfx.internal.macro.player;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * One playback of a command list, observable through its playing, paused and halt reason
 * properties, which MacroPlayer mirrors while the session is current. PlaySession runs on its own
 * thread and can be started only once.
 */
public interface IPlaySession
{
  /**
   * Property to observe the playing state of the player.
   */
  ReadOnlyBooleanProperty playingProperty();

  /**
   * Returns if a session is currently playing. A paused session is not included in this state.
   */
  boolean isPlaying();

  /**
   * Property to observe the paused state of the player.
   */
  ReadOnlyBooleanProperty pausedProperty();

  /**
   * Returns if a session is currently paused.
   */
  boolean isPaused();

  /**
   * Property to observe the reason for a session to be stopped.
   */
  ReadOnlyObjectProperty<ISendTelegramResult> haltReasonProperty();

  /**
   * Starts the provided session.
   */
  void playSession();

  /**
   * Pauses the session.
   */
  void pauseSession();

  /**
   * Resumes a session from a paused state.
   */
  void resumeSession();

  /**
   * Stops a session, also if it is currently paused.
   */
  void stopSession();

  /**
   * Performes a manual session clean up if the session won't be used anymore.
   */
  void cleanUpSession();

}
