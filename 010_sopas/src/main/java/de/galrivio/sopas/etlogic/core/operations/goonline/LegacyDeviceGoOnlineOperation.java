/*
 * Brings a single legacy device online, prompting for a login when the device refuses access. The
 * operation moves the state machine to GOING_ONLINE and retries the connection after each
 * successful login. It then checks that the device matches its description and marks the model
 * ONLINE. Finally, with cyclic jobs suspended, it runs the follow-up chosen by the go-online
 * strategy. Every connection or compatibility failure disconnects the device and returns the state
 * to COMMUNICATION_SET before the exception propagates.
 */
package de.galrivio.sopas.etlogic.core.operations.goonline;

import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.etlogic.core.IDeviceModelStateMachine;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.modelcontext.ExtendedMatchingException;
import de.galrivio.sopas.etlogic.tasks.common.Credentials;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.utils.Assert;

import java.util.logging.Logger;

/**
 * Operation to go online with a legacy device.
 *
 */
public class LegacyDeviceGoOnlineOperation extends GoOnlineOperation {

    private static final Logger LOG = Logger.getLogger(LegacyDeviceGoOnlineOperation.class.getName());

    public LegacyDeviceGoOnlineOperation(IETDevice device, IDeviceModelStateMachine stateMachine,
                                    IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progressSupport,
                                    GoOnlineStrategy strategy, ISynchCheckCallback synchCheckCallback) {
        super(device, stateMachine, msgBoxHandler, progressSupport, strategy, synchCheckCallback);

    }

    /**
     * Executes all necessary steps to go online with the device.
     * <p/>
     * If the device cannot go online due missing authentication, then the handed over
     * {@link de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler} will be called to get user's login data.
     *
     * @throws DAException In case any device operation fails. Connection will be lost afterwards if a
     * {@link DAAccessException} is thrown. If the device is not compatible, the
     * {@link ExtendedMatchingException} will be thrown. In case the login was aborted the
     * exception will be thrown.
     */
    @Override
    public Void call() throws Exception {

        // The null check runs before any state transition, so a missing device leaves the state
        // machine untouched.
        Assert.evalAssertion(getDevice() != null, "ETDevice is null.");

        getStateMachine().triggerTransition(ModelState.GOING_ONLINE);

        // The outer loop exists only to retry goOnline after a successful login; every other path
        // ends in break or throw.
        do {
            try {
                getDevice().getCoreDevice().goOnline();
            } catch (DAAccessException e) {
                LOG.fine("Authentication failed. Therefore goOffline.");
                // The half-open connection is dropped before the user is prompted, and login is
                // attempted on the core device afterwards.
                getDevice().getCoreDevice().goOffline();
                Credentials l_credentials = null;
                do {
                    l_credentials = getMsgBoxHandler().showLoginDialog(getDevice());
                    // Null credentials mean the dialog was cancelled. The model is reverted and
                    // the original access exception is rethrown.
                    if (l_credentials == null) {
                        getDevice().getCoreDevice().goOffline();
                        getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                        throw e;
                    }
                    try {
                        getDevice().getCoreDevice().
                                login(l_credentials.getUserLevel(), l_credentials.getPassword());
                        // This break leaves only the credentials loop. A failed login is swallowed
                        // and the dialog reappears, so the user is asked again until a login
                        // succeeds or the dialog is cancelled.
                        break;
                    } catch (DAException e1) {
                        // ignore
                    }
                } while (true);
                // Restarts the outer loop to call goOnline again; another access refusal repeats
                // the whole login cycle.
                continue;
            } catch (Exception e) {
                // This catches every failure other than DAAccessException, which is caught first
                // because its handler comes earlier.
                getDevice().getCoreDevice().goOffline();
                getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                throw e;
            }
            // The compatibility check runs only after the connection succeeds and ends in the same
            // disconnect-and-revert as a connection failure.
            if (!getDevice().matchesSclDevice()) {
                getDevice().getCoreDevice().goOffline();
                getStateMachine().triggerTransition(ModelState.COMMUNICATION_SET);
                throw new ExtendedMatchingException("The device is not compatible");
            }
            // The model is ONLINE before the follow-up starts; exceptions from the follow-up
            // propagate without reverting this state.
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
                        // The minimum download user level is raised for both the download and the
                        // upload that re-reads the device, and the inner finally resets it whether
                        // they succeed or not.
                        getDevice().getCoreDevice().ensureMinDownloadUserLevel();
                        try {
                            doDownload();
                            doUpload();
                        } finally {
                            getDevice().getCoreDevice().resetMinDownloadUserLevel();
                        }
                        break;
                    case NO_ACTION:
                    default:
                        LOG.fine("Go online completed without further actions");
                        break;
                }
            } finally {
                resumeCyclicJobs();
            }
            // The outer loop ends after one complete successful pass.
            break;
        } while(true);

        return null;
    }
}
