/*
 * Creates the Callable operations used to drive an AirContainer device, with every operation bound
 * to the one device given at construction. Upload, download, synch check and compatibility check
 * return lambdas that do no device work and give fixed results. Online, offline, save, login,
 * logout, password change, import and export return dedicated operation objects, and go-online and
 * go-offline also receive the device's model state machine. User-level management and password
 * recovery are not offered: those factory methods throw UnsupportedOperationException as soon as
 * they are called, before any Callable exists.
 */
package de.galrivio.sopas.etlogic.core;

import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.device.api.DAProgressListener;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.PasswordRecoveryStatus;
import de.galrivio.sopas.etlogic.auth.LoginResult;
import de.galrivio.sopas.etlogic.auth.sul2.pwrecovery.PWRecoveryStartResult;
import de.galrivio.sopas.etlogic.core.operations.changepassword.AirContainerChangePasswordOperation;
import de.galrivio.sopas.etlogic.core.operations.gooffline.AirContainerGoOfflineOperation;
import de.galrivio.sopas.etlogic.core.operations.goonline.AirContainerGoOnlineOperation;
import de.galrivio.sopas.etlogic.core.operations.login.AirContainerLoginOperation;
import de.galrivio.sopas.etlogic.core.operations.logout.AirContainerLogoutOperation;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.IdefixDeviceSavePermanentOperation;
import de.galrivio.sopas.etlogic.core.operations.spcexport.AirContainerExportOperation;
import de.galrivio.sopas.etlogic.core.operations.spcimport.AirContainerImportOperation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.ISopasAirDevice;
import de.galrivio.sopas.idefix.model.api.DFXReadUseCase;
import de.galrivio.sopas.idefix.model.api.DFXWriteUseCase;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.scl.CancelCallback;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Implementation of {@link IOperationFactory} for AirContainer devices
 */
public class AirContainerOperationFactory implements IOperationFactory {

    /**
     * Shared by every operation this factory creates; none of them receives a different device.
     */
    private final ISopasAirDevice m_device;

    /**
     * Constructor
     * 
     * @param device
     *            The related device
     */
    public AirContainerOperationFactory(ISopasAirDevice device) {
        m_device = device;
    }

    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createUploadOperation(Map<String, List<ICoreVariable>> relevantVariables,
            Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener,
            CancelCallback cancelCallback,
            DFXReadUseCase useCase) throws Exception {

        // The arguments are ignored. The callable reads nothing and reports an empty map, so
        // callers see no per-item errors and no progress or cancel events.
        return () -> Collections.emptyMap();
    }

    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createDownloadOperation(Map<String, List<ICoreVariable>> relevantVariables,
            Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener,
            CancelCallback cancelCallback, DFXWriteUseCase useCase) throws Exception {
        // Same as upload: nothing is written, and the empty result means no per-item failures are
        // reported.
        return () -> Collections.emptyMap();
    }

    @Override
    public Callable<Boolean> createSynchCheckOperation(IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener,
            ITaskProgressSupport progress, ISynchCheckCallback synchCheckCallback) {
        // Always reports true without using the message handler, progress support or synch-check
        // callback.
        return () -> true;
    }

    @Override
    public Callable<Void> createGoOnlineOperation(IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progress, GoOnlineStrategy strategy,
            ISynchCheckCallback synchCheckCallback) {
        // The state machine is looked up from the device's model context at creation time and
        // handed to the operation. The progress support, strategy and synch-check callback are not
        // passed on.
        return new AirContainerGoOnlineOperation(m_device, m_device.getModelContext().getStateMachine(), msgBoxHandler);
    }

    @Override
    public Callable<Void> createGoOfflineOperation(IMessageBoxHandler msgBoxHandler) {
        // Receives the same state machine as go-online, so both operations act on one model state.
        return new AirContainerGoOfflineOperation(m_device, m_device.getModelContext().getStateMachine(), msgBoxHandler);
    }

    @Override
    public Callable<Void> createSavePermanentOperation(boolean silent, IMessageBoxHandler msgBoxHandler, ITaskProgressSupport progress) {
        // The silent flag and progress support are passed through unchanged; how they are used is
        // up to the operation.
        return new IdefixDeviceSavePermanentOperation(m_device, silent, msgBoxHandler, progress);
    }

    @Override
    public Callable<List<LoginResult>> createLoginOperation(DAUserLevel userlevel, String password) {
        // The password is handed on as given; the factory keeps no copy of it.
        return new AirContainerLoginOperation(m_device, userlevel, password);
    }

    @Override
    public Callable<Void> createLogoutOperation() {
        // Needs only the device; no user level is passed in.
        return new AirContainerLogoutOperation(m_device);
    }

    @Override
    public Callable<Boolean> createCheckCompatibilityOperation() {
        // no compatibility check for Air, always compatible
        return () -> {
            return true;
        };
    }

    @Override
    public Callable<Void> createChangePasswordOperation(DAUserLevel currentLoginUserlevel, String currentLoginUserlevelPassword,
            DAUserLevel userlevelToChangePassword,
            String curOldPW, String newPW) {
        // Both the current login credentials and the old/new password pair are forwarded, so the
        // operation can authenticate before changing the target level.
        return new AirContainerChangePasswordOperation(m_device, currentLoginUserlevel, currentLoginUserlevelPassword, userlevelToChangePassword,
                curOldPW, newPW);
    }

    @Override
    public Callable<List<Cola2UserlevelInformation>> createGetUserlevelInformationOperation() {
        // Thrown here, when the factory method is called, and not when a callable runs, so callers
        // must handle it where they request the operation. The same holds for every method below
        // that throws.
        throw new UnsupportedOperationException("createGetUserlevelInformationOperation not supported for AirContainer.");
    }

    @Override
    public Callable<Boolean> createEnableUserlevelOperation(DAUserLevel currentUserlevel, boolean enabled) {
        // Neither the user level nor the enabled flag is checked before throwing.
        throw new UnsupportedOperationException("createEnableUserlevelOperation not supported for AirContainer.");
    }

    @Override
    public Callable<Cola2UserLevelPasswordState> createCheckUserlevelPasswordStateOperation(DAUserLevel currentUserlevel) {
        // Thrown before any check of the user level.
        throw new UnsupportedOperationException("createCheckUserlevelPasswordStateOperation not supported for AirContainer");
    }

    @Override
    public Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> createSwitchChangeDefaultPasswordDialogStateOperation(
            DAUserLevel currentUserlevel, boolean enableChangePasswordDialog) {
        // Thrown whatever the requested dialog state is.
        throw new UnsupportedOperationException("createSwitchChangeDefaultPasswordDialogStateOperation not supported for AirContainer");
    }

    @Override
    public Callable<Void> createImportOperation(ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader, ISpcParameterset importParamset,
            SpcProgressListener progressListener, SpcCancelCallback cancelCallback) {
        // All import inputs, including the progress listener and cancel callback, are passed
        // straight to the operation.
        return new AirContainerImportOperation(m_device, spcDeviceInfo, spcReader, importParamset, progressListener, cancelCallback);
    }

    @Override
    public Callable<Void> createExportOperation(ISpcWriter writer, List<ISpcReadingConflict> conflicts, SpcProgressListener progressListener,
            SpcCancelCallback cancelCallback) {
        // Conflicts are handed over as given; the factory does not inspect or filter them.
        return new AirContainerExportOperation(m_device, writer, conflicts, progressListener, cancelCallback);
    }

    @Override
    public Callable<PasswordRecoveryStatus> createPWRecoveryStatusOperation() {
        // All four password-recovery methods fail the same way with the same message.
        throw new UnsupportedOperationException("AirContainer does not support password recovery.");
    }

    @Override
    public Callable<PWRecoveryStartResult> createPWRecoveryStartOperation() {
        throw new UnsupportedOperationException("AirContainer does not support password recovery.");
    }

    @Override
    public Callable<Void> createPWRecoveryCancelOperation() {
        throw new UnsupportedOperationException("AirContainer does not support password recovery.");
    }

    @Override
    public Callable<Void> createPWRecoveryCompleteOperation(byte[] signature) {
        // The signature is never read before throwing.
        throw new UnsupportedOperationException("AirContainer does not support password recovery.");
    }

}
