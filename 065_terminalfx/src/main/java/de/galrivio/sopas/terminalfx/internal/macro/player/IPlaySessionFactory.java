package de.galrivio.sopas.terminalfx.internal.macro.player;

import de.galrivio.sopas.terminalfx.internal.macro.player.commands.IMacroCommand;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Factory interface to create {@link IPlaySession}s.
 */
@FunctionalInterface
public interface IPlaySessionFactory
{
  /**
   * Creates a new PlaySession.
   *
   * @param commands The command list to be played.
   * @param latch The latch the session counts down when it is finished.
   * @return The new ready-to-play {@link IPlaySession}.
   */
  IPlaySession newSession(List<IMacroCommand> commands, CountDownLatch latch);

}
