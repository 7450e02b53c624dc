package de.galrivio.sopas.etlogic.tasks.devicereplace;

import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * Result handler for the device replace wizard.
 *
 */
public class DeviceReplaceResultHandler implements IResultHandler<IETDevice> {

  //=================================================================
  // STATIC ====================================================

  /** The class resource driver. */
  private static final ResourceDriver RES = ResourceDriver
      .getResourceDriver(DeviceReplaceResultHandler.class);

  //=================================================================
  // MEMBERS ====================================================
  
  /** The message box handler. */
  private IMessageBoxHandler m_messageBoxHandler;
  
  //=================================================================
  // CONSTRUCTORS ================================================

  /**
   * The result handler for the device replace wizard.
   * 
   * @param a_messageBoxHandler the messageBoxHandler to set
   */
  public DeviceReplaceResultHandler(IMessageBoxHandler a_messageBoxHandler) {
    m_messageBoxHandler = a_messageBoxHandler;
  }

  //=================================================================
  // BUSINESS ===================================================

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleResult(IETDevice a_result) {
    // ignore
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void handleException(Exception a_execption, boolean a_isCancelled) {
    // When the task was cancelled, no message is shown, whatever the exception.
    if (a_isCancelled) {
      // nothing to be done
      return;
    }
    // map the exception to e specific failure message
    if (a_execption instanceof DeviceReplaceException) {
      // Only DeviceReplaceException is mapped to a message. Any other exception is dropped without
      // a dialog.
      DeviceReplaceException.Failure l_failure = ((DeviceReplaceException) a_execption).getFailure();
      String l_titleKey = getResourceKeyPrefix(l_failure) + ".title";
      String l_messageKey = getResourceKeyPrefix(l_failure) + ".message";
      // Details show the wrapped cause, not the DeviceReplaceException itself.
      MessageBoxContent l_content = MessageBoxContent.ErrorBuilder.create()
          .dialogTitle(RES.getString("device.replace.title"))
          .title(RES.getString(l_titleKey))
          .message(RES.getString(l_messageKey))
          .details(a_execption.getCause())
          .build();
      
      // show the information to the user
      m_messageBoxHandler.handle(l_content);
    }
  }

  /**
   * Gets the resource key prefix. 
   * 
   * @param a_failure the a_failure.
   * 
   * @return the resource key.
   */
  private static String getResourceKeyPrefix(DeviceReplaceException.Failure a_failure) {
    // Example: PARAMETER_BACKUP gives "device.replace.failure.parameter.backup". The caller
    // appends ".title" and ".message", so both keys must exist for every Failure constant.
    return "device.replace.failure." + a_failure.name().replace("_", ".").toLowerCase();
  }

}
