/*
 * Turns the list of login results from a login task into user feedback. handleResult stays silent
 * for a null or empty list and for a single success. For a system device it combines all slot
 * results and, if any failed, asks the message box handler for slot credentials and re-logs in
 * with each, routing those errors to handleException. Other cases show an authentication-failed
 * error. handleException picks a message from the exception type and shows it with details.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;

final class LoginResultHandler implements IResultHandler<List<LoginResult>> {

	/**
	 * Resources are looked up under LoginTask's class, so this handler shares LoginTask's message
	 * keys.
	 */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoginTask.class);

	private final IETDevice m_device;
	private final IMessageBoxHandler m_messageBoxHandler;

	LoginResultHandler(final IETDevice device, final IMessageBoxHandler messageBoxHandler) {

		m_device = device;
		m_messageBoxHandler = messageBoxHandler;
	}

	@Override
	public void handleResult(final List<LoginResult> result) {

		if (result == null || result.isEmpty()) {
			return;
		}
		// A single successful result needs no feedback; a single failure falls through to the
		// checks below.
		if (result.size() == 1) {
			final LoginResult singleLoginResult = result.get(0);
			if (singleLoginResult.isSuccessful()) {
				return;
			}
		}

		// Check if result is result of system login. 
		if (m_device.isSystem()) {
			// The success flag is the AND of all results, and the system comes from the last one;
			// every result is cast to SlotLoginResult, so a system login list must hold only that
			// type.
			boolean l_success = true;
			IETSystem l_system = null;
			for (final LoginResult l_result : result) {
				l_success &= l_result.isSuccessful();
				l_system = ((SlotLoginResult) l_result).getSystem();
			}
			if (!l_success && l_system != null) {
				final List<SlotCredentials> l_slotCredentials = m_messageBoxHandler.showSlotsLoginDialog(l_system,
						result);
				l_slotCredentials.forEach(credentials -> {
					try {
						credentials.doRelogin();
					} catch (final Exception e) {
						handleException(e, false);
					}
				});
			}
			// Returns for every system device, so a fully successful system login shows nothing.
			return;
		}

		// Reached for a non-system device whenever the single-success return above did not apply.
		m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
				.dialogTitle(RES.getString("LoginTask.title"))
				.title(RES.getMessage("login.failed.title", m_device.getLabel()))
				.message(RES.getMessage("login.authentication.failed")).build());
	}

	@Override
	public void handleException(final Exception exception, final boolean isCancelled) {

		// A null exception or a cancelled task shows no message.
		if (exception == null || isCancelled) {
			return;
		}

		final String l_message;
		// DAAccessException maps to an authentication failure and UserLevelNotAvailableException
		// to an unavailable level; any other exception gets a generic message naming the device.
		if (exception instanceof DAAccessException) {
			l_message = RES.getMessage("login.authentication.failed");
		} else if (exception instanceof UserLevelNotAvailableException) {
			l_message = RES.getMessage("login.userlevel.notavailable");
		} else {
			l_message = RES.getMessage("login.failed.message", m_device.getLabel());
		}

		m_messageBoxHandler.handle(MessageBoxContent.ErrorBuilder.create()
				.dialogTitle(RES.getString("LoginTask.title"))
				.title(RES.getMessage("login.failed.title", m_device.getLabel())).message(l_message)
				.details(exception).build());
	}

}
