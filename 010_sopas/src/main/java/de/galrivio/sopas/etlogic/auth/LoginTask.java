package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 
 * LoginTask executes the login prozess. It tries to execute a login with the
 * given user level and password on the device or devices of the selected slots.
 *
 * 
 */
public class LoginTask extends DeviceTask<List<LoginResult>> {

	/**
	 * The same bundle is used by LoginResultHandler for titles and messages.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoginTask.class);

	private static final Logger LOG = Logger.getLogger(LoginTask.class.getName());

	private final IMessageBoxHandler m_msgBoxHandler;
	private final IGlobalTaskManager m_taskManager;
	private IForceChangePasswordDialogCallback m_forceChangePwCallback;
	private IMessageBoxHandler m_forceChangePwMsgBoxHandler;
	private final DAUserLevel m_userlevel;
	private final String m_password;
	
	/**
	 * Executes a new login task on given device.
	 * 
	 * @param device
	 *            Device to be logged in
	 * @param messageBoxHandler
	 *            Message box handler, which is called when an exception is thrown by the task.
	 * @param level
	 *            Requested user level
	 * @param password
	 *            Password of the user level
	 * @param forceChangePwCallback
	 *            Callback interface to be used on log in if the device requires to
	 *            change the default password. If null, no dialog will be
	 *            displayed.
	 */
	public LoginTask(final IETDevice device, final IMessageBoxHandler messageBoxHandler, final DAUserLevel level, 
			final String password, final IForceChangePasswordDialogCallback forceChangePwCallback,
			final IMessageBoxHandler forceChangePwMsgBoxHandler) {
		// The global task manager is looked up from AppContext when the task is constructed.
		this(device, messageBoxHandler, AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class), level, password, forceChangePwCallback, forceChangePwMsgBoxHandler);
	}
	
	/**
	 * Executes a new login task on given device.
	 * 
	 * @param device
	 *            Device to be logged in
	 * @param messageBoxHandler
	 *            Message box handler, which is called when an exception is thrown by the task or when a re-login to a system is necessary.
	 * @param taskManager
	 * 			  Task manager to enqueue tasks that require a dialog (e.g. the "Change password" dialog)
	 * @param userlevel
	 *            Requested user level
	 * @param password
	 *            Password of the user level
	 * @param forceChangePwCallback
	 *            Callback interface to be used on log in if the device requires to
	 *            change the default password. If null, no dialog will be
	 *            displayed.
	 */
	private LoginTask(final IETDevice device, final IMessageBoxHandler messageBoxHandler,
			final IGlobalTaskManager taskManager, final DAUserLevel userlevel, final String password,
			final IForceChangePasswordDialogCallback forceChangePwCallback, final IMessageBoxHandler forceChangePwMsgBoxHandler) {

		super(device, RES.getString("LoginTask.title"),
				new LoginResultHandler(device, messageBoxHandler));
		m_msgBoxHandler = messageBoxHandler;
		m_taskManager = taskManager;
		m_forceChangePwCallback = forceChangePwCallback;
		m_forceChangePwMsgBoxHandler = forceChangePwMsgBoxHandler;
		m_userlevel = userlevel;
		m_password = password;
	}

	@Override
	public List<LoginResult> doWork() throws Exception {

		updateMessage(RES.getString("LoginTask.title"));

		// The first result is read below, so the login operation must return at least one result
		// for a non-system device.
		final List<LoginResult> l_loginResults = getDevice().getOperationFactory().createLoginOperation(m_userlevel, m_password).call();

		// The forced password change follows only a successful non-system login with a callback,
		// and only when the device supports all three secure user level V2 features.
		if (!getDevice().isSystem() && m_forceChangePwCallback != null && l_loginResults.get(0).isSuccessful() &&
				getDevice().isSecureUserlevelV2Supported() && getDevice().isGetUserLevelPasswordStateSupported() &&
				getDevice().isSwitchChangeDefaultPasswordDialogStateSupported()) {
			// Falls back to the main message box handler when no dedicated one is given.
			final IMessageBoxHandler l_msgBoxHandler = m_forceChangePwMsgBoxHandler != null ? m_forceChangePwMsgBoxHandler : m_msgBoxHandler; 
			// The follow-up is enqueued as its own task rather than run inline. It shares this
			// task's progress interceptor and is given logout() as a callback.
			final ForceChangePasswordTask l_forceChangePwTask = getDevice().getTaskFactory().createForceChangePasswordTask(
					l_msgBoxHandler, m_userlevel, m_forceChangePwCallback, () -> logout());
			l_forceChangePwTask.setProgressInterceptor(this);
			m_taskManager.enqueue(l_forceChangePwTask);
		}

		return l_loginResults;
	}

	private void logout() {
		try {
			// Logout runs on the device model executor, and this call blocks until it completes. A
			// failure is only logged.
			getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
				getDevice().getCoreDevice().logout();
				return null;
			});	
		} catch (final InterruptedException | ExecutionException e) {
			LOG.log(Level.SEVERE, "Device logout() was not possible. Did the user pull the cable?");
		}
	}
	
	/**
	 * Invoke the {@code doWork} method with the given progress interceptor set
	 * for the duration of the call.
	 * 
	 * 
	 * @see ITaskProgressSupport
	 */
	public List<LoginResult> execute(final ITaskProgressSupport progressInterceptor) throws Exception {

		// The interceptor is cleared in finally, so it does not outlive the call even when doWork
		// throws.
		try {
			setProgressInterceptor(progressInterceptor);
			return doWork();
		} finally {
			setProgressInterceptor(null);
		}
	}

}
