/*
 * Brings one device online. It enters GOING_ONLINE, connects through the login-aware helper, then
 * checks compatibility with the connected SCL device. An incompatible device is taken offline,
 * returned to COMMUNICATION_SET and rejected with ExtendedMatchingException. Once ONLINE, cyclic
 * jobs are suspended while the strategy runs an upload, a synch check, or a download followed by
 * an upload; the jobs are resumed in a finally block.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ExtendedMatchingException;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.logging.Logger;

public class IdefixDeviceGoOnlineOperation extends GoOnlineOperation {

	private static final Logger LOG = Logger.getLogger(IdefixDeviceGoOnlineOperation.class.getName());

	public IdefixDeviceGoOnlineOperation(IETDevice a_idefixDevice, IDeviceModelStateMachine a_stateMachine,
			IMessageBoxHandler a_msgBoxHandler, ITaskProgressSupport a_progressSupport, GoOnlineStrategy a_strategy,
			ISynchCheckCallback a_synchCheckCallback) {

		super(a_idefixDevice, a_stateMachine, a_msgBoxHandler, a_progressSupport, a_strategy, a_synchCheckCallback);
	}

	@Override
	public Void call() throws Exception {

		getStateMachine().triggerTransition(ModelState.GOING_ONLINE);

		goOnlineWithCoreDevice(getDevice().getCoreDevice(), getDevice().getModelContext());

		// Reached only after a successful connect, since goOnlineWithCoreDevice already restored
		// COMMUNICATION_SET and rethrew on failure.
		if (!getDevice().matchesSclDevice()) {

			getDevice().getCoreDevice().goOffline();

			getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);

			throw new ExtendedMatchingException("The device is not compatible");
		}


		getStateMachine().triggerTransition(ModelState.ONLINE);

		try {
			suspendCyclicJobs();

			switch (getGoOnlineStrategy()) {
				case IMMEDIATE_UPLOAD:
					doUpload();
					break;
				case SYNCHRONIZE:
					doSynchCheck();
					break;
				case SILENT_DOWNLOAD:
					// raise the minimum download user level for download and upload, then reset it
					getDevice().getCoreDevice().ensureMinDownloadUserLevel();
					// The reset sits in finally so the raised level is dropped even if a transfer
					// throws. The upload runs only if the download completed.
					try {
						doDownload();
						doUpload();
					}
					finally {
						getDevice().getCoreDevice().resetMinDownloadUserLevel();
					}
					break;
				// Any other strategy leaves the device online without a transfer, but the suspend
				// and resume still run around it.
				default:
					LOG.fine("Go online completed without further actions");
			}
		}
		finally {
			resumeCyclicJobs();
		}

		return null;
	}
}
