package de.galrivio.sopas.standardcontrols;

import de.galrivio.sopas.standardcontrols.common.IControlExceptionHandler;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The ActionButton is a Control that invokes an action on its control context whenever it is clicked.
 * <p>
 */
public final class ActionButton extends ButtonControlBase {

  private static final Logger LOG = Logger.getLogger(ActionButton.class.getName());

  /**
   * Configuration property to determine the name of the action to be invoked on a parent control context.
   * <p>
   * Applicable values: String
   * <p>
   * Default: null
   * <p>
   */
  static final String PROP_ACTION_NAME = "ActionName";

  // instance variables //

  private String m_actionName = null;

  // construction //

  /**
   * Creates an action button.
   */
  public ActionButton() {
    super();
  }

  /**
   * Creates an action button with given error handler.
   */
  ActionButton(IControlExceptionHandler errorHandler) {
    super(errorHandler);
  }

  /** {@inheritDoc} */
  @Override
  protected void initializeControl() {
    super.initializeControl();

    // Get the properties
    m_actionName = getContext().getConfiguration().getProperties().get(PROP_ACTION_NAME);
    // The action name is mandatory. A missing property is logged, reported to the error handler
    // and then aborts initialization, so a button never ends up without an action to invoke.
    if (m_actionName == null) {
      LOG.log(Level.SEVERE, "Action Name has to be provided.");
      m_errorHandler.logException(this, getContext(), "Action Name has to be provided.");
      throw new IllegalArgumentException("Action Name has to be provided.");
    }
  }

  /** {@inheritDoc} */
  @Override
  protected void terminateControl() {
    // Cleared before the base termination, so a terminated button no longer holds the name of an
    // action.
    m_actionName = null;
    super.terminateControl();
  }

  /** {@inheritDoc} */
  @Override
  protected void actionPerformed() {
    // Runs on every click through the base class listener. The name is non-null here whenever
    // initialization completed.
    getContext().invokeAction(m_actionName);
  }
}
