/*
 * Enables a device userlevel through an interactive sequence run as a LocalTask. It checks the
 * password of the currently logged-in level locally, asks for the target level's password, enables
 * the level on the device and logs in as that level. It then runs a forced password change and
 * logs back in as the original level. Dialog callbacks and the message box handler supply every
 * user input, and the device's operation and task factories do the device work. The Boolean result
 * is null when a dialog is cancelled, false on failure and true on success; a result handler such
 * as UserlevelManagementEnableUserlevelResultHandler shows no box, an error box or an info box for
 * these.
 */
package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.DAUserLevelConverter;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class UserlevelEnableTask extends LocalTask<Boolean> {
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(UserlevelEnableTask.class);

    private final IMessageBoxHandler m_msgBoxHandler;
    private final IETDevice m_device;
    /**
     * Asks for the password of the currently logged-in level; a null answer means the dialog was
     * cancelled.
     */
    private final IVerifyUserlevelAdministratorPasswordDialogCallback m_adminPwCallback;

    /**
     * Asks for the password of the level being enabled; it is not called for
     * DAUserLevel.SICKSERVICE.
     */
    private final IVerifyEnableUserlevelPasswordDialogCallback m_targetUlPwCallback;
    /**
     * The level name as typed by the user, passed unchanged to the dialogs and converted to a
     * DAUserLevel with DAUserLevelConverter in doWork.
     */
    private final String m_typedUserlevelname;
    /**
     * Receives the typed level name through setUserlevelName just before the forced password
     * change task is created.
     */
    private final IForceChangePasswordDialogCallback m_forceChangePasswordCallback;

    /**
     * Looks up the task title from the resources and hands everything to the private constructor,
     * which takes the title first.
     */
    public UserlevelEnableTask(IETDevice device, IResultHandler<Boolean> resultHandler, IMessageBoxHandler msgBoxHandler,
            String typedUserlevelname, IVerifyUserlevelAdministratorPasswordDialogCallback adminPwCallback,
            IVerifyEnableUserlevelPasswordDialogCallback targetUlPwCallback,
            IForceChangePasswordDialogCallback ulEnableForceChangePasswordCallback) {
        this(RES.getString("UserlevelEnableTask.title"), msgBoxHandler, device, resultHandler, typedUserlevelname,
                adminPwCallback, targetUlPwCallback, ulEnableForceChangePasswordCallback);
    }

    private UserlevelEnableTask(String title, IMessageBoxHandler msgBoxHandler, IETDevice device,
            IResultHandler<Boolean> resultHandler, String typedUserlevelname,
            IVerifyUserlevelAdministratorPasswordDialogCallback adminPwCallback,
            IVerifyEnableUserlevelPasswordDialogCallback targetUlPwCallback,
            IForceChangePasswordDialogCallback forceChangePasswordCallback) {
        super(title, true, resultHandler);
        m_msgBoxHandler = msgBoxHandler;
        m_device = device;
        m_typedUserlevelname = typedUserlevelname;
        m_adminPwCallback = adminPwCallback;
        m_targetUlPwCallback = targetUlPwCallback;
        m_forceChangePasswordCallback = forceChangePasswordCallback;
    }

    @Override
    protected Boolean doWork() throws Exception {
        String l_deviceName = m_device.getIdent().getName();
        String l_locationName = m_device.getLocationName();

        String l_message = RES.getString("UserlevelEnableTask.message.verify.admininstrator");
        // Status lines have the form "device name (location): text" so the progress display shows
        // which device is being worked on.
        updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

        // The level logged in right now is treated as the administrator level. It is kept together
        // with its password so reloginUserlevelAdministrator can log back in with it after the
        // login as the target level.
        DAUserLevel l_userlevelAdmin = m_device.getCoreDevice().getAuthenticator().getCurrentUserLevel();
        String l_userlevelAdminName = new DAUserLevelConverter().toString(l_userlevelAdmin);
        String l_adminPw = m_adminPwCallback.handleUserlevelAdminstratorPassword(l_userlevelAdminName);
        // Returning null rather than false tells the result handler to show nothing, because the
        // user cancelled instead of failing.
        if (l_adminPw == null) {
            // Dialog cancelled.
            return null;
        }

        // The password is checked before any change is made on the device, so a wrong password
        // shows an error and returns false without enabling anything.
        boolean l_pwValidationResult = m_device.getCoreDevice().getAuthenticator().validatePasswordLocally(l_userlevelAdmin, l_adminPw);

        if (!l_pwValidationResult) {
            MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelEnableTask.title"))
                    .title(RES.getMessage("UserlevelEnableTask.admin.password.failed.title")).message(RES.getMessage("UserlevelEnableTask.admin.password.failed.message")).build();
            m_msgBoxHandler.handleAndWait(l_msgBoxContent);
            return false;
        }

        // ask for the password of the target userlevel; not needed for the Sick Service userlevel
        String l_targetUlPw = null;
        // A name the converter does not match to DAUserLevel.SICKSERVICE leads to the target
        // password dialog; for DAUserLevel.SICKSERVICE l_targetUlPw stays null.
        DAUserLevel l_userlevelConverted = new DAUserLevelConverter().fromString(m_typedUserlevelname);
        if (!DAUserLevel.SICKSERVICE.equals(l_userlevelConverted)) {
            l_targetUlPw = m_targetUlPwCallback.handleEnableUserlevelPassword(m_typedUserlevelname);
            if (l_targetUlPw == null) {
                // Dialog cancelled.
                return null;
            }
        }

        // enable userlevel
        l_message = RES.getString("UserlevelEnableTask.message.enable.userlevel");
        updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);

        // Passing true enables the level; a false answer ends the task before the local userlevel
        // state is touched.
        Boolean l_userlevelEnabled = m_device.getOperationFactory().createEnableUserlevelOperation(l_userlevelConverted, true).call();

        if (!l_userlevelEnabled) {
            return false;
        }

        // signal to application that the userlevel is enabled
        m_device.getCoreDevice().getAuthenticator().updateUserlevelsLocally(l_userlevelConverted, true);

        // shortcut: sick_service does not require a re-login as loginlevel user
        if (DAUserLevel.SICKSERVICE.equals(l_userlevelConverted)) {
            // DAUserLevel.SICKSERVICE ends here as a success, with no login as the target level
            // and no password change, so the administrator session is never left.
            return true;
        }

        // log in with the target userlevel
        DAAccessException l_accessException = null;
        try {
            // The lambda below needs an effectively final copy, because l_targetUlPw is reassigned
            // above.
            final String l_finalTargetUlPw = l_targetUlPw;
            // invokeAndWait runs the login on the device model executor and returns what the
            // lambda returns: null for success or a DAAccessException for a failed login. Executor
            // errors are wrapped the same way in the catch, so a single null check covers both.
            l_accessException = m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                final LoginResult l_loginResult = m_device.getOperationFactory().createLoginOperation(l_userlevelConverted, l_finalTargetUlPw)
                        .call().get(0);
                if (!l_loginResult.isSuccessful()) {
                    return new DAAccessException("Login with targetUL failed", l_loginResult.getException());
                }
                return null;
            });
        }
        catch (InterruptedException | ExecutionException e) {
            l_accessException = new DAAccessException("Login with targetUL failed", e);
        }

        if (l_accessException != null) {
            // A failed target login disables the level again on the device and locally, so a level
            // that cannot be logged into is not left enabled.
            disablePendingUserlevel(l_userlevelConverted);
            return false;

        }

        // force a password change of the target userlevel
        try {
            m_forceChangePasswordCallback.setUserlevelName(m_typedUserlevelname);
            // The forced password change runs as a nested task through execute(this); its final
            // callback is empty because the outcome is read from the returned result.
            ForceChangePasswordResult l_forceChangePwResult = m_device.getTaskFactory()
                    .createForceChangePasswordTask(m_msgBoxHandler, l_userlevelConverted, m_forceChangePasswordCallback, () -> {
                        // do nothing
                    }).execute(this);

            // The outcome is checked in a fixed order: successful, password already not default,
            // cancelled, info, error. Each branch that is taken logs back in as the administrator
            // level.
            if (l_forceChangePwResult.isSuccessful()) {
                // UserlevelAdministrator re-login
                reloginUserlevelAdministrator(l_userlevelAdmin, l_adminPw);
                return true;
            }

            if (l_forceChangePwResult.isPwNotDefault()) {
                // UserlevelAdministrator re-login
                reloginUserlevelAdministrator(l_userlevelAdmin, l_adminPw);
                // treat both cases -> success!
                return true;
            }

            // On cancel the administrator login comes first and the target level is disabled
            // afterwards. The task returns null, so no result box follows.
            if (l_forceChangePwResult.isCancelled()) {
                // UserlevelAdministrator re-login
                reloginUserlevelAdministrator(l_userlevelAdmin, l_adminPw);
                // disable target userlevel again.
                disablePendingUserlevel(l_userlevelConverted);

                return null;
            }

            if (l_forceChangePwResult.isInfo()) {
                m_msgBoxHandler.handleAndWait(l_forceChangePwResult.getMessageBoxContent());
                reloginUserlevelAdministrator(l_userlevelAdmin, l_adminPw);
                return true;
            }

            // After the error message and the re-login, control falls through to the final return
            // false.
            if (l_forceChangePwResult.isError()) {
                m_msgBoxHandler.handleAndWait(l_forceChangePwResult.getMessageBoxContent());
                reloginUserlevelAdministrator(l_userlevelAdmin, l_adminPw);
            }
        }
        catch (Exception e) {
            // An exception anywhere in the password change step shows a warning box and the task
            // then returns false.
            MessageBoxContent.WarningBuilder l_messageBuilder = MessageBoxContent.WarningBuilder.create()
                    .dialogTitle(RES.getString("UserlevelEnableTask.title"));

            l_messageBuilder.title(RES.getString("forcechangepassword.dialog.titlebar"));
            l_messageBuilder.message(RES.getString("UserlevelEnableTask.forcechangepw.failed.message"));

            m_msgBoxHandler.handleAndWait(l_messageBuilder.build());
        }

        return false;

    }

    /**
     * Turns the level off with the same operation that enabled it, passing false. The local state
     * is cleared only if the device reports success, so local and device state keep matching.
     */
    private void disablePendingUserlevel(DAUserLevel userlevelConverted) throws Exception {
        Boolean l_success = m_device.getOperationFactory().createEnableUserlevelOperation(userlevelConverted, false).call();
        if (l_success) {
            m_device.getCoreDevice().getAuthenticator().updateUserlevelsLocally(userlevelConverted, false);
        }
    }

    /**
     * Logs back in with the level and password saved at the start of doWork, on the device model
     * executor. A failure is shown as an error box and not thrown, so callers still reach their
     * own return value.
     */
    private void reloginUserlevelAdministrator(DAUserLevel userlevelAdmin, String adminPw) {
        DAAccessException l_accessException = null;
        try {

            l_accessException = m_device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
                final LoginResult l_loginResult = m_device.getOperationFactory().createLoginOperation(userlevelAdmin, adminPw).call()
                        .get(0);
                if (!l_loginResult.isSuccessful()) {
                    return new DAAccessException("Re-Login with UserlevelAdministrator failed", l_loginResult.getException());
                }
                return null;
            });

        }
        catch (InterruptedException | ExecutionException e) {
            l_accessException = new DAAccessException("Re-Login with UserlevelAdministrator failed", e);
        }

        if (l_accessException != null) {
            MessageBoxContent l_msgBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(RES.getString("UserlevelEnableTask.title"))
                    .title(RES.getMessage("UserlevelEnableTask.administratorUL.relogin.failed.title"))
                    .message(RES.getMessage("UserlevelEnableTask.administratorUL.relogin.failed.message")).build();
            m_msgBoxHandler.handleAndWait(l_msgBoxContent);

        }

    }

}
