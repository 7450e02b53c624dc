/*
 * Disables a user level on a device after the user confirms the password of the current user
 * level. doWork asks the admin password callback for that password and checks it against the
 * current level. On a mismatch it shows an error box and returns false. Otherwise it runs the
 * enable operation with false and, on success, updates the local user level state. A cancelled
 * prompt yields null. The progress message is updated before the check and before the disable
 * step.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

public class UserlevelDisableTask extends LocalTask<Boolean> {
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelDisableTask.class);

  private final IETDevice m_device;

  private final DAUserLevel m_userlevel;

  private final IMessageBoxHandler m_msgBoxHandler;

  private IVerifyUserlevelAdministratorPasswordDialogCallback m_adminPwCallback;

  /**
   * Constructor for a single disable process
   * @param device Device to work on
   * @param resultHandler result handler
   * @param msgBoxHandler message box handler
   * @param adminPwCallback callback asking for the administrator password
   * @param userlevel userlevel to disable
   */
  public UserlevelDisableTask(IETDevice device, //
      IResultHandler<Boolean> resultHandler, //
      IMessageBoxHandler msgBoxHandler, //
      IVerifyUserlevelAdministratorPasswordDialogCallback adminPwCallback, //
      DAUserLevel userlevel) {
    // The public constructor only supplies the resource title.
    this(RES.getString("UserlevelDisableTask.title"), device, resultHandler, msgBoxHandler, adminPwCallback, userlevel);
  }

  private UserlevelDisableTask(String title, IETDevice device, //
      IResultHandler<Boolean> resultHandler, //
      IMessageBoxHandler msgBoxHandler, //
      IVerifyUserlevelAdministratorPasswordDialogCallback adminPwCallback, //
      DAUserLevel userlevel) {
    super(title, true, resultHandler);
    m_device = device;
    m_msgBoxHandler = msgBoxHandler;
    m_adminPwCallback = adminPwCallback;
    m_userlevel = userlevel;
  }

  @Override
  protected Boolean doWork() throws Exception {
    String l_deviceName = m_device.getIdent().getName();
    String l_locationName = m_device.getLocationName();
    String l_message = RES.getString("UserlevelDisableTask.message.verify.admininstrator");
    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

    // the current userlevel is used as administrator level
    DAUserLevel l_userlevelAdmin = m_device.getCoreDevice().getAuthenticator().getCurrentUserLevel();
    // The display name of the current level is what the password prompt shows.
    String l_userlevelAdminName = new DAUserLevelConverter().toString(l_userlevelAdmin);

    // Per the callback contract, null means the user cancelled.
    String l_adminPw = m_adminPwCallback.handleUserlevelAdminstratorPassword(l_userlevelAdminName);
    // user canceled
    if (l_adminPw == null) {
      // Returns null rather than false, so a cancel stays distinct from a failed password check.
      return null;
    }
    // validation admin password
    DAUserLevel l_anyUserlevelAdmin = m_device.getCoreDevice().getAuthenticator().getCurrentUserLevel();
    // The entered password is checked against the current user level, which is read again from the
    // authenticator.
    boolean l_pwValidationResult = m_device.getCoreDevice().getAuthenticator().validatePasswordLocally(l_anyUserlevelAdmin, l_adminPw);
    if (false == l_pwValidationResult) {
      // show msg
      MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create()//
          .dialogTitle(RES.getString("UserlevelDisableTask.title"))//
          .title(RES.getMessage("UserlevelDisableTask.admin.password.failed.title"))//
          .message(RES.getMessage("UserlevelDisableTask.admin.password.failed.message"))//
          .build();
      // The error box is handled through handleAndWait before the task returns false.
      m_msgBoxHandler.handleAndWait(l_msgBoxContent);
      return Boolean.valueOf(false);
    }
    // call userlevel disable if validation has succeeded
    l_message = RES.getString("UserlevelDisableTask.message.disable.userlevel");
    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

    // The enable operation with false disables m_userlevel on the device, and its Boolean becomes
    // the task result.
    Boolean l_success = m_device.getOperationFactory().createEnableUserlevelOperation(m_userlevel, false).call();
    if (l_success) {
      // The local user level state is changed only after the device reports success, so a failed
      // disable leaves it as it was.
      m_device.getCoreDevice().getAuthenticator().updateUserlevelsLocally(m_userlevel, false);
    }
    return l_success;
  }

}
