package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.terminal.SopasEtTerminalManager;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.api.ITerminal;

import javafx.application.Platform;

/**
 * Opens a new Terminal view for a specific device or, if no device is given,
 * without a device.
 */
public class OpenTerminalTask extends GlobalTask<Void>
{

  /** The resource driver. */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OpenTerminalTask.class);

  /** The device on which the Terminal shall be opened */
  private final IETDevice m_device;

  /** The terminal manager, responsible for managing all open terminal instances */
  private final SopasEtTerminalManager m_terminalManager;

  /**
   * Default Constructor, creating a new terminal for no specific device but
   * registering the result handler.
   * 
   * @param p_resultHandler
   *          The handler to perform UI journey after task has been exectued.
   */
  public OpenTerminalTask(final IResultHandler<Void> p_resultHandler)
  {
    // A null device makes doWork call the no-argument openTerminal, so the terminal opens without
    // a device.
    this(null, p_resultHandler);
  }

  /**
   * Constructor to create a new terminal for a specific device.
   * 
   * @param p_device
   *          The device for which the terminal shall be opened
   * @param p_resultHandler
   *          The rhandler to perform UI journey after task has been exectued.
   */
  public OpenTerminalTask(final IETDevice p_device, final IResultHandler<Void> p_resultHandler)
  {
    // The manager comes from the application context under the bean name "TerminalManager". The
    // cast throws ClassCastException if that bean is of another type.
    this((SopasEtTerminalManager) AppContext.getBean("TerminalManager"), p_device,
        p_resultHandler);
  }

  /**
   * Constructor with explicit injection of all objects needed for the task.
   * 
   * @param p_manager
   *          The Terminal Manager responsible for the opened terminal views
   * @param p_device
   *          The device for which the terminal shall be opened
   * @param p_resultHandler
   *          The rhandler to perform UI journey after task has been exectued.
   */
  public OpenTerminalTask(final SopasEtTerminalManager p_manager, final IETDevice p_device,
      final IResultHandler<Void> p_resultHandler)
  {
    super(RES.getString("OpenTerminalTask.title"), false, p_resultHandler);
    m_device = p_device;
    m_terminalManager = p_manager;
  }

  /**
   * Opens a new terminal for the device or without device using the Terminal
   * manager and brings it to front on the FX application thread.
   */
  @Override
  protected Void doWork()
    throws Exception
  {
    // The device is fixed at construction. A null device selects the device-less openTerminal
    // overload.
    final ITerminal l_terminal = m_device != null ? m_terminalManager.openTerminal(m_device)
        : m_terminalManager.openTerminal();

    // toFront is a window call, so it is posted to the FX application thread instead of being run
    // on the thread that runs doWork. doWork may return before the terminal is in front.
    Platform.runLater(l_terminal::toFront);

    return null;
  }
}
