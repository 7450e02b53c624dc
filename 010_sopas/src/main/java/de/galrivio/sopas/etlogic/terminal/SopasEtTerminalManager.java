/*
 * Creates terminals through a TerminalFactory and opens them over the primary stage, either
 * unbound or with a device's settings and hub address. Each terminal stays in a list until it
 * reports that it closed. Every terminal gets its close listener before it is opened, and it is
 * added to the list only after opening succeeded. The list is only touched inside blocks
 * synchronized on the list itself.
 */
package de.galrivio.sopas.etlogic.terminal;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.api.ITerminalListener;
import de.galrivio.sopas.terminalfx.api.TerminalFactory;
import de.galrivio.sopas.terminalfx.api.exceptions.OpenTerminalException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Opens the terminal windows of SOPAS ET in-process, either free (the user picks the talk partner
 * in the terminal) or bound to a device of the project, and keeps track of them until they are
 * closed.
 */
public class SopasEtTerminalManager
{
  private final TerminalFactory m_factory = new TerminalFactory();

  /** Terminals opened by this manager that are not closed yet */
  private final List<ITerminal> m_terminals = new ArrayList<>();

  /**
   * Opens a terminal without a device.
   *
   * @return the opened terminal
   * @throws OpenTerminalException if the terminal could not be opened
   */
  public ITerminal openTerminal()
    throws OpenTerminalException
  {
    final ITerminal l_terminal = createTerminal();
    // If openTerminal throws, register is never reached, so only opened terminals are tracked.
    l_terminal.openTerminal(getOwner(), Optional.empty());
    return register(l_terminal);
  }

  /**
   * Opens a terminal connected to the given device, using the device's communication settings
   * and hub address.
   *
   * @param device
   *          the device to talk to
   * @return the opened terminal
   * @throws OpenTerminalException if the terminal could not be opened
   */
  public ITerminal openTerminal(final IETDevice device)
    throws OpenTerminalException
  {
    final ITerminal l_terminal = createTerminal();
    l_terminal.openTerminal(getOwner(), Optional.empty(), device.getSettings(), device.getHubAddress());
    return register(l_terminal);
  }

  /**
   * Closes all terminals opened by this manager. Unsaved records are asked for, without the
   * option to cancel.
   */
  public void closeAllTerminals()
  {
    final List<ITerminal> l_terminals;
    synchronized (m_terminals)
    {
      // Closing a terminal calls its listener, which removes it from m_terminals. Iterating a copy
      // keeps that removal from disturbing the loop, and the lock is not held while the terminals
      // close.
      l_terminals = new ArrayList<>(m_terminals);
    }
    for (final ITerminal l_terminal : l_terminals)
    {
      l_terminal.closeTerminal(false);
    }
  }

  private ITerminal createTerminal()
  {
    final ITerminal l_terminal = m_factory.createTerminal();
    // The listener captures l_terminal, so each terminal removes exactly itself when it closes.
    l_terminal.addListener(new ITerminalListener()
    {
      @Override
      public void terminalClosed()
      {
        synchronized (m_terminals)
        {
          m_terminals.remove(l_terminal);
        }
      }
    });
    return l_terminal;
  }

  /** Keeps an opened terminal until it is closed */
  private ITerminal register(final ITerminal terminal)
  {
    synchronized (m_terminals)
    {
      m_terminals.add(terminal);
    }
    return terminal;
  }

  private static Optional<Window> getOwner()
  {
    // If the bean lookup yields null, the owner is empty and the terminal opens without an owner
    // window.
    return Optional.ofNullable(AppContext.getBean("PrimaryStage", Stage.class));
  }
}
