package de.galrivio.sopas.control.api;

import java.awt.event.ActionEvent;

/**
 * Base class for actions that save the device configuration permanently.
 * {@link #onBeforeUpdateConfiguration()} and {@link #onAfterUpdateConfiguration()}
 * are hooks around each save permanent. The implementation of
 * {@link #onBeforeUpdateConfiguration()} should do upload of parameter, so that
 * this happens within the set of busy locks/UI blocking.
 */
public abstract class DAUpdateConfigurationAction extends DAAction {

  /**
   * Called before every {@link IFT#SavePermanent} sent by a this
   * action. If implementation hangs or takes long it destroys the whole
   * framework. Do not update UI. Do not use devicemodel locks if that locks
   * are hold during that action then. <code>onAfterUpdateConfiguration</code>
   * will called finally on success or cancel as well.
   */
  public abstract void onBeforeUpdateConfiguration();

  /**
   * Called after every {@link IFT#SavePermanent} by a this action.
   */
  public abstract void onAfterUpdateConfiguration();

  /**
   * Final and empty: triggering this action does nothing by itself, and subclasses cannot change
   * that. Their logic belongs in the two hooks.
   */
  @Override
  public final void actionPerformed(final ActionEvent e) {
    // intentionally does nothing
  }

}
