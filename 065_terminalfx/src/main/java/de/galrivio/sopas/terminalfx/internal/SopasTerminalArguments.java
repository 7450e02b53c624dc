package de.galrivio.sopas.terminalfx.internal;

import java.util.Optional;

//------------------------------------------------------------------------------
/**
 * Application arguments for SopasTerminal.
 */
public final class SopasTerminalArguments {

  private final String m_workingDirectory;

  /**
   * A null working directory means the option was not given.
   */
  SopasTerminalArguments(final String workingDirectory) {
    this.m_workingDirectory = workingDirectory;
  }

  //------------------------------------------------------------------------------
  /**
   * Return working directory if available.
   * <p>
   * <b>Note:</b> If no working directory is available the terminal should
   * use its default folders.
   * </p>
   *
   * @return Working directory or an empty optional.
   */
  public Optional<String> getWorkingDirectory() {
    // Empty when the -wd option was absent or had no value.
    return Optional.ofNullable(m_workingDirectory);
  }
}
