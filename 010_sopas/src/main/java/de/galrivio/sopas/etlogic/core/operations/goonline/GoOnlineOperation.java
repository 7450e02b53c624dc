/*
 * Base for operations that bring a device online. It holds the go-online strategy, the synch-check
 * callback and the progress support that a subclass's call uses. The three task helpers each wrap
 * the message box handler in a DerivingMessageBoxHandler titled with the progress title, obtained
 * through FXUtil.callLaterAndWait. Each helper then builds its task from the device's task
 * factory, routes the task's progress into the shared progress support and runs it.
 * goOnlineWithCoreDevice connects a core device and handles login prompts. The suspend and resume
 * helpers log, rather than throw, when the refresh manager reports DAInvalidTypeException.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.core.operations.OperationBase;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GoOnlineOperation extends OperationBase<Void> {

	private static final Logger LOG = Logger.getLogger(GoOnlineOperation.class.getName());

	/**
	 * Read through getGoOnlineStrategy to choose which transfer follows a successful connect.
	 */
	private final GoOnlineStrategy m_strategy;

	private final ISynchCheckCallback m_synchCheckCallback;

	/**
	 * Set as the progress interceptor on each task the three helpers create, so upload, synch
	 * check and download all report into the same progress display.
	 */
	private final ITaskProgressSupport m_progressSupport;


	public GoOnlineOperation(IETDevice a_idefixDevice, IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler, ITaskProgressSupport a_progressSupport, GoOnlineStrategy a_strategy,
			ISynchCheckCallback a_synchCheckCallback) {

		super(a_idefixDevice, a_stateMachine, a_msgBoxHandler);

		m_progressSupport = a_progressSupport;
		m_strategy = a_strategy;
		m_synchCheckCallback = a_synchCheckCallback;
	}

	public GoOnlineStrategy getGoOnlineStrategy() {

		return m_strategy;
	}


	/**
	 * Does the upload part of the {@link GoOnlineOperation}.
	 *
	 * @throws Exception
	 *             in case anything goes wrong.
	 */
	protected void doUpload() throws Exception {

		final IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(getMsgBoxHandler(),
				(String) FXUtil.callLaterAndWait(() -> m_progressSupport.getTitle()));
		UploadVariablesTask l_uploadVariablesTask = getDevice().getTaskFactory()
				.createUploadVariablesTask(UploadUseCase.INITIAL_UPLOAD, l_messageBoxHandler);
		// The task leaves cyclic jobs alone; IdefixDeviceGoOnlineOperation suspends them around
		// its whole post-connect sequence instead.
		l_uploadVariablesTask.setSuspendCyclicJobs(false);
		l_uploadVariablesTask.setProgressInterceptor(m_progressSupport);
		l_uploadVariablesTask.call();
	}


	protected void doSynchCheck() throws Exception {

		final IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(getMsgBoxHandler(),
				(String) FXUtil.callLaterAndWait(() -> m_progressSupport.getTitle()));
		SynchCheckTask l_synchcheckTask = getDevice().getTaskFactory().createSynchCheckTask(l_messageBoxHandler,
				m_synchCheckCallback);
		l_synchcheckTask.setProgressInterceptor(m_progressSupport);
		l_synchcheckTask.call();
	}


	protected void doDownload() throws Exception {

		final IMessageBoxHandler l_messageBoxHandler = new DerivingMessageBoxHandler(getMsgBoxHandler(),
				(String) FXUtil.callLaterAndWait(() -> m_progressSupport.getTitle()));
		DownloadVariablesTask l_downloadVariablesTask = getDevice().getTaskFactory().createDownloadVariablesTask(
				DownloadUseCase.INITIAL_DOWNLOAD, l_messageBoxHandler);
		// As in doUpload, the task does not suspend cyclic jobs itself.
		l_downloadVariablesTask.setSuspendCyclicJobs(false);
		l_downloadVariablesTask.setProgressInterceptor(m_progressSupport);
		l_downloadVariablesTask.call();
	}


	protected void suspendCyclicJobs() {

		try {
			getDevice().getCoreDevice().getRefreshManager().suspendCyclicJobs();
		}
		catch (DAInvalidTypeException e) {

			// Only DAInvalidTypeException is logged and swallowed, so going online continues; any
			// other exception propagates to the caller.
			LOG.log(Level.SEVERE, "Error while suspending cyclic jobs.", e);
		}
	}


	protected void resumeCyclicJobs() {

		try {
			getDevice().getCoreDevice().getRefreshManager().resumeCyclicJobs();
		}
		catch (DAInvalidTypeException e) {

			LOG.log(Level.SEVERE, "Error while resuming cyclic jobs.", e);
		}
	}

	/**
	 * Connects the core device and retries after each accepted login. Example: goOnline throws
	 * DAAccessException; the user enters wrong credentials, so login throws DAException and the
	 * dialog reappears; correct credentials then succeed, the inner loop breaks, and goOnline is
	 * tried again. A cancelled dialog or any other exception moves the state machine to
	 * COMMUNICATION_SET, takes the core device offline and rethrows.
	 */
	protected void goOnlineWithCoreDevice(ICoreDevice a_coreDevice, ModelContextBase a_modelContext) throws Exception {

		// retry going online after each successful login
		while (true) {
			try {

				a_coreDevice.goOnline(false);
				return;
			}
			catch (DAAccessException e) {

				LOG.fine("Authentication failed. Therefore goOffline.");

				while (true) {
					Credentials l_credentials = getMsgBoxHandler().showLoginDialog(getDevice());
					if (l_credentials == null) {
						getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

						a_coreDevice.goOffline();

						// The caught DAAccessException is rethrown, so the caller sees the access
						// failure rather than a cancellation-specific exception.
						throw e;
					}

					try {
						a_coreDevice.login(l_credentials.getUserLevel(), l_credentials.getPassword());

						break;
					}
					catch (DAException e1) {
						// login failed, ask again
					}
				}
			}
			catch (Exception e) {

				// The throw from the DAAccessException handler above does not land here, because a
				// sibling catch clause does not cover exceptions thrown inside another; that path
				// does its own cleanup.
				getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

				a_coreDevice.goOffline();

				throw e;
			}
		}
	}
}
