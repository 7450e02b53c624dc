package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.terminalfx.internal.macro.Macro;

import java.util.List;
import java.util.Optional;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;

/**
 * Interface of the macro player. The player enables the user to replay previous send telegrams.
 *
 */
public interface IMacroPlayer {

    /**
     * Enqueues macros to be played and returns immediately.
     */
    void play(List<Macro> macros);

    /**
     * Resumes the current session from a paused state.
     */
    void resume();

    /**
     * Pauses the current session at the current position.
     */
    void pause();

    /**
     * Stops the current session by clearing the enqueued macros and stopping the current session.
     */
    void stop();

    /**
     * Terminates a session and performes a clean up. After termination a session can not be used any longer!
     */
    void terminate();

    /**
     * Property to observe changes to the playable state of the player.
     */
    public ReadOnlyBooleanProperty playableProperty();

    /**
     * Returns the playable state of the player. A player is playable if sending is supported and it is either paused
     * or has neither an active session nor enqueued macros.
     */
    public boolean isPlayable();

    /**
     * Property to observe changes to the playing state of the player.
     */
    ReadOnlyBooleanProperty playingProperty();

    /**
     * Returns if a session is currently playing. Paused play is not included!
     */
    boolean isPlaying();

    /**
     * Property to observe changes to the paused state of the player.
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
     * Returns the reason if a session was stopped.
     */
    public Optional<ISendTelegramResult> getHaltReason();

}
