package de.galrivio.sopas.framework.frontend.dialogs;

import de.galrivio.sopas.device.integration.internal.action.IActionInfo;
import de.galrivio.sopas.device.integration.internal.action.IInternalAction;
import de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost;
import de.galrivio.sopas.framework.frontend.actions.BasicAction;

import javax.swing.Action;

/**
 * An action host implementation overriding the standard behaviour in order to wrap all
 * BasicAction instances into SynchronizerAction objects.
 *
 */
class AssiActionHost extends ParsedActionHost
{

  //----------------------------------------------------------------------------------

  /**
   * Constructor.
   * 
   * @param actionInfo
   *          An instance of ActionInfo, holding the user define GUI actions.
   */
  public AssiActionHost(IActionInfo actionInfo)
  {
    super(actionInfo);
  }

  //----------------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * 
   * @see de.galrivio.sopas.device.integration.internal.action.actionhost.ParsedActionHost#wrapIntoInternalAction(javax.swing.Action)
   */
  @Override
  protected IInternalAction wrapIntoInternalAction(Action action)
  {
    // Only BasicAction instances are wrapped in a SynchronizerAction. Every other action keeps the
    // wrapping of the parent host.
    if (action instanceof BasicAction)
    {
      return new SynchronizerAction((BasicAction) action);
    }
    else
    {
      return super.wrapIntoInternalAction(action);
    }
  }
}
