/*
 * Forces a change of a user level's default password on a device. doWork first reads the password
 * state of the current user level and stops with PW_NOT_DEFAULT unless the password is still the
 * default. Otherwise it asks the dialog callback for details. A null answer cancels the run. A
 * suppress answer switches off the device's change-default-password dialog and returns an info or
 * error result. A new password is set on the device model executor, and any failure is thrown as a
 * ChangePasswordException for ForceChangePasswordResultHandler to show. The progress message is
 * updated before each device step.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.core.operations.changepassword.ChangePasswordException;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.concurrent.ExecutionException;

public class ForceChangePasswordTask extends DeviceTask<ForceChangePasswordResult> {
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ForceChangePasswordTask.class);

  private final IOperationFactory m_operationFactory;

  private final DAUserLevel m_currentUserlevel;

  private final IForceChangePasswordDialogCallback m_forceChangePwCallback;

  private final Runnable m_cancelForceChangePwDlgRunnable;

  /**
   * Reports the task as valid exactly when the device supports secure user level V2.
   */
  private static class ForceChangePasswordValidationHandler implements IValidationHandler {

    private IETDevice m_device;

    public ForceChangePasswordValidationHandler(IETDevice device) {
      m_device = device;
    }

    @Override
    public boolean isValid() throws InterruptedException {
      return m_device.isSecureUserlevelV2Supported();
    }
  }

  public ForceChangePasswordTask(IETDevice device, IMessageBoxHandler messageBoxHandler, IOperationFactory operationFactory, DAUserLevel currentUserlevel, //
      IForceChangePasswordDialogCallback forceChangePwCallback, Runnable cancelForceChangePwDlgRunnable) {
    // The result handler gets the device label here, so its success and failure texts name the
    // device.
    super(device, RES.getString("ForceChangePasswordTask.title"), false, new ForceChangePasswordValidationHandler(device), //
        new ForceChangePasswordResultHandler(messageBoxHandler, device.getLabel()));
    m_operationFactory = operationFactory;
    m_currentUserlevel = currentUserlevel;
    m_forceChangePwCallback = forceChangePwCallback;
    m_cancelForceChangePwDlgRunnable = cancelForceChangePwDlgRunnable;
  }

  /**
   * Runs doWork with the given progress interceptor. The finally block clears the interceptor
   * whether doWork returns or throws, so it is not kept after the call.
   */
  public ForceChangePasswordResult execute(ITaskProgressSupport progressInterceptor) throws Exception {
    try {
      setProgressInterceptor(progressInterceptor);
      return doWork();
    }
    finally {
      setProgressInterceptor(null);
    }
  }

  @Override
  public ForceChangePasswordResult doWork() throws Exception {
    String l_deviceName = getDevice().getIdent().getName();
    String l_locationName = getDevice().getLocationName();
    String l_message = RES.getString("ForceChangePasswordTask.message.checkpasswordstate");
    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

    // The device is asked for the password state of the level that is current when the task is
    // built.
    Cola2UserLevelPasswordState l_pwState = m_operationFactory.createCheckUserlevelPasswordStateOperation(m_currentUserlevel).call();

    // Any state other than PASSWORD_IS_DEFAULT ends the task here. The resulting PW_NOT_DEFAULT
    // result carries no content, so the result handler shows nothing.
    if (Cola2UserLevelPasswordState.PASSWORD_IS_DEFAULT != l_pwState) {
      return new ForceChangePasswordResult(ForceChangePasswordResult.Type.PW_NOT_DEFAULT);
    }
    else
    {
      l_message = RES.getString("ForceChangePasswordTask.message.collectpwdetails");
      updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);
    }

    // Trigger callback to collect the password details
    m_forceChangePwCallback.setUserlevelName(new DAUserLevelConverter().toString(m_currentUserlevel));
    // The user level name is set just before the dialog call, so the dialog can show which level
    // is affected. Per the callback contract, a null return means the dialog was closed.
    ForceChangePasswordModel l_forceChangePasswordDetails = m_forceChangePwCallback.handleForceChangePassword();

    // canceled
    if (l_forceChangePasswordDetails == null) {
      // The cancel runnable runs before the CANCELLED result is returned.
      m_cancelForceChangePwDlgRunnable.run();
      return new ForceChangePasswordResult(ForceChangePasswordResult.Type.CANCELLED);
    }

    // suppressed
    if (l_forceChangePasswordDetails.isSuppressForceChangePassword()) {
      // Passing false asks the device to switch the change-default-password dialog off for this
      // level.
      Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse l_switchDefaultPw = m_operationFactory.createSwitchChangeDefaultPasswordDialogStateOperation(m_currentUserlevel, false).call();
      String l_userlevelName = new DAUserLevelConverter().toString(m_currentUserlevel);
      // Only CHANGE_PW_DIALOG_STATE_CHANGED counts as success. It is shown as a warning box but
      // returned as an INFO result (noError true). Any other response becomes an ERROR result.
      if (l_switchDefaultPw == Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse.CHANGE_PW_DIALOG_STATE_CHANGED) {
        MessageBoxContent.WarningBuilder l_messageBuilder = MessageBoxContent.WarningBuilder.create()//
            .dialogTitle(RES.getString("forcechangepassword.dialog.title")) //
            .title(RES.getString("forcechangepassword.suppress.title")) //
            .message(RES.getMessage("forcechangepassword.suppress.successfull.message", l_userlevelName));
        return new ForceChangePasswordResult(l_messageBuilder.build(), true);
      }
      else {
        MessageBoxContent.ErrorBuilder l_messageBuilder = MessageBoxContent.ErrorBuilder.create()//
            .dialogTitle(RES.getString("forcechangepassword.dialog.title")) //
            .title(RES.getString("forcechangepassword.suppress.title")) //
            .message(RES.getMessage("forcechangepassword.suppress.failed.message", l_userlevelName));
        return new ForceChangePasswordResult(l_messageBuilder.build());
      }
    }

    // traditionally changed
    l_message = RES.getString("ForceChangePasswordTask.message.changepw");
    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

    // Stays null on success. Otherwise it holds the failure, to be thrown once the executor call
    // has finished.
    ChangePasswordException l_changePasswordExceptionResult = null;
    try {
      // run the whole password change on the device model executor
      l_changePasswordExceptionResult = getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
        try {
          // The old password is the one the authenticator has stored for this level, so the user
          // only enters the new one.
          String l_oldPassword = getDevice().getCoreDevice().getAuthenticator().lookupPassword(m_currentUserlevel);
          boolean l_changed = getDevice().getCoreDevice().changePassword(m_currentUserlevel, l_oldPassword, l_forceChangePasswordDetails.getNewPw());
          // A false return is turned into a DAException, so it takes the same wrapping path as a
          // device error.
          if (!l_changed)
            throw new DAException("changePassword call returned false.");
          return null;
        }
        catch (DAException e1) {
          // Device failures come back from the executor as a value rather than being thrown. Their
          // UNKNOWN_ERROR code leads the result handler to its generic message.
          return new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e1);
        }
      });
    }
    catch (InterruptedException | ExecutionException e) {
      // An interrupted wait or a failure inside the executor is wrapped the same way.
      l_changePasswordExceptionResult = new ChangePasswordException(ChangePasswordException.Code.UNKNOWN_ERROR, e);
    }

    if (l_changePasswordExceptionResult != null) {
      // Failures leave the task as an exception, so the SUCCESS result below is returned only when
      // the change went through.
      throw l_changePasswordExceptionResult;
    }

    return new ForceChangePasswordResult(ForceChangePasswordResult.Type.SUCCESS);
  }

}
