/*
 * Turns the outcome of the forced password change task into message boxes for the user.
 * handleResult shows the message box a result carries, or builds a success info box naming the
 * device when the result is SUCCESS. handleException maps the code of a ChangePasswordException to
 * a specific error text, falls back to a generic text with the device label, and attaches the
 * exception as details. Null results, null exceptions and cancelled runs show nothing.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.etlogic.core.operations.changepassword.ChangePasswordException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

/**
 * The final task result handler.
 *
 */
final class ForceChangePasswordResultHandler implements IResultHandler<ForceChangePasswordResult> {

  /**
   * Resource texts are looked up relative to this class.
   */
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ForceChangePasswordResultHandler.class);

  private final IMessageBoxHandler m_messageBoxHandler;

  /**
   * Inserted into the success and generic failure texts, and into the error title bar.
   */
  private final String m_deviceLabel;

  ForceChangePasswordResultHandler(IMessageBoxHandler messageBoxHandler, String deviceLabel) {
    m_messageBoxHandler = messageBoxHandler;
    m_deviceLabel = deviceLabel;
  }

  @Override
  public void handleResult(ForceChangePasswordResult result) {
    // A null result has nothing to show.
    if (result == null) {
      // nothing to handle
      return;
    }
    // Carried content wins over the type, so INFO and ERROR results are shown as the task built
    // them. PW_NOT_DEFAULT and CANCELLED results are created without content and fall through both
    // branches, showing nothing.
    if (result.getMessageBoxContent() != null) {
      m_messageBoxHandler.handle(result.getMessageBoxContent());
    }
    else if (result.isSuccessful()) {
      String l_dlgTitle = RES.getString("forcechangepassword.dialog.title");
      String l_title = RES.getString("forcechangepassword.dialog.titlebar");
      String l_message = RES.getMessage("forcechangepassword.successfull.message", m_deviceLabel);
      MessageBoxContent l_messageBox = MessageBoxContent.InfoBuilder.create().//
          dialogTitle(l_dlgTitle).//
          title(l_title).//
          message(l_message).//
          build();

      m_messageBoxHandler.handle(l_messageBox);
    }
  }

  @Override
  public void handleException(Exception exception, boolean isCancelled) {
    // A cancelled run gets no error box, even when an exception is passed.
    if (isCancelled || exception == null) {
      return;
    }
    String l_dlgTitle = RES.getString("forcechangepassword.dialog.title");
    String l_title = RES.getMessage("forcechangepassword.dialog.titlebar", m_deviceLabel);
    String l_message = null;

    // Only these four codes get their own text. Any other code, such as UNKNOWN_ERROR from the
    // task, and any other exception type keep l_message null.
    if (exception instanceof ChangePasswordException) {
      switch (((ChangePasswordException) exception).getCode()) {
        case AUTHENTICATION_FAILED:
          l_message = RES.getString("forcechangepassword.failed.message.loginerror");
          break;
        case NOT_ACCEPTED:
          l_message = RES.getString("forcechangepassword.failed.message.notaccepted");
          break;
        case PWD_NOT_CHANGABLE:
          l_message = RES.getString("forcechangepassword.failed.message.pwnotchangeable");
          break;
        case TIMELOCK_ACTIVE:
          l_message = RES.getString("forcechangepassword.failed.message.timelockactive");
          break;
        default:
          break;
      }
    }

    // Generic fallback, which names the device.
    if (l_message == null) {
      l_message = RES.getMessage("forcechangepassword.failed.message", m_deviceLabel);
    }

    // The exception is attached as details whichever text was chosen.
    MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create(). //
        dialogTitle(l_dlgTitle).//
        title(l_title). //
        message(l_message). //
        details(exception). //
        build();
    m_messageBoxHandler.handle(l_messageBoxContent);
  }
}
