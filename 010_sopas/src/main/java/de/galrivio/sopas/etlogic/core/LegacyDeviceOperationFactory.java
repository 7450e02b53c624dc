/*
 * Builds the operations a device runs on the legacy protocol path: upload, download, synch check,
 * going online and offline, saving permanently, login and logout, compatibility check, password
 * and user level handling, parameter set import and export, and password recovery. Each create
 * method only constructs an operation object and returns it as a Callable, so no device work
 * happens until the caller invokes call(). Every operation receives the device given at
 * construction. Only the go-online and go-offline operations also receive the state machine. The
 * factory keeps no other state and adds no logic between caller and operation.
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
import de.galrivio.sopas.etlogic.core.operations.changepassword.LegacyDeviceChangePasswordOperation;
import de.galrivio.sopas.etlogic.core.operations.checkcompatibility.DeviceCheckCompatibilityOperation;
import de.galrivio.sopas.etlogic.core.operations.download.LegacyDeviceDownloadOperation;
import de.galrivio.sopas.etlogic.core.operations.gooffline.DeviceGoOfflineOperation;
import de.galrivio.sopas.etlogic.core.operations.goonline.LegacyDeviceGoOnlineOperation;
import de.galrivio.sopas.etlogic.core.operations.login.DeviceLoginOperation;
import de.galrivio.sopas.etlogic.core.operations.logout.DeviceLogoutOperation;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.LegacyDeviceSavePermanentOperation;
import de.galrivio.sopas.etlogic.core.operations.spcexport.LegacyDeviceExportOperation;
import de.galrivio.sopas.etlogic.core.operations.spcimport.LegacyDeviceImportOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceCheckUserlevelPasswordStateOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceEnableUserlevelOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceGetUserlevelInformationOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceSwitchChangeDefaultPasswordDialogStateOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceCancelOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceCompleteOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceStartOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceStatusOperation;
import de.galrivio.sopas.etlogic.core.operations.synchcheck.LegacyDeviceSynchCheckOperation;
import de.galrivio.sopas.etlogic.core.operations.upload.LegacyDeviceUploadOperation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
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

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Factory that creates protocol based legacy operations. */
public class LegacyDeviceOperationFactory implements IOperationFactory {

    /**
     * Device shared by every operation this factory creates; it is set once and passed through
     * unchanged.
     */
    private final IETDevice              m_device;
    /**
     * Used only by createGoOnlineOperation and createGoOfflineOperation. Unlike m_device it is not
     * final, though nothing shown reassigns it after construction.
     */
    private IDeviceModelStateMachine     m_stateMachine;

    /**
     * Stores both arguments as given, without checking either for null.
     */
    public LegacyDeviceOperationFactory(IETDevice device, IDeviceModelStateMachine stateMachine) {
        m_device = device;
        m_stateMachine = stateMachine;
    }

    /**
     * All arguments are passed straight through to the upload operation. The result type maps a
     * string key to IDACidItem-to-exception entries.
     */
    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createUploadOperation(Map<String, List<ICoreVariable>> relevantVariables,
                    Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener,
                    CancelCallback cancelCallback, DFXReadUseCase useCase) throws Exception {
        return new LegacyDeviceUploadOperation(m_device, relevantVariables, relevantFiles, suspendCyclicJobs, progressListener,
                        cancelCallback, useCase);
    }

    /**
     * Mirrors the upload method for writing: it has the same argument shape and result type, but
     * takes a DFXWriteUseCase instead of a DFXReadUseCase.
     */
    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createDownloadOperation(Map<String, List<ICoreVariable>> relevantVariables,
                    Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs, DAProgressListener progressListener,
                    CancelCallback cancelCallback, DFXWriteUseCase useCase) throws Exception {
        return new LegacyDeviceDownloadOperation(m_device, relevantVariables, relevantFiles, suspendCyclicJobs, progressListener,
                        cancelCallback, useCase);
    }

    /**
     * Unlike go-online, the synch check gets no state machine, and it additionally takes a message
     * listener.
     */
    @Override
    public Callable<Boolean> createSynchCheckOperation(IMessageBoxHandler msgBoxHandler,
                                                             IMessageListener messageListener,
                                                             ITaskProgressSupport progress,
                                                             ISynchCheckCallback synchCheckCallback) {
        return new LegacyDeviceSynchCheckOperation(m_device, msgBoxHandler, messageListener, progress, synchCheckCallback);
    }

    /**
     * Passes the state machine together with the callbacks; it accepts the same
     * ISynchCheckCallback type as createSynchCheckOperation.
     */
    @Override
    public Callable<Void> createGoOnlineOperation(IMessageBoxHandler msgBoxHandler,
                                                  ITaskProgressSupport progress,
                                                  GoOnlineStrategy strategy,
                                                  ISynchCheckCallback synchCheckCallback) {
        return new LegacyDeviceGoOnlineOperation(m_device, m_stateMachine, msgBoxHandler, progress, strategy, synchCheckCallback);
    }

    /**
     * Besides the device and state machine, this needs only the message box handler; no progress
     * support is passed.
     */
    @Override
    public Callable<Void> createGoOfflineOperation(IMessageBoxHandler msgBoxHandler) {
        return new DeviceGoOfflineOperation(m_device, m_stateMachine, msgBoxHandler);
    }

    /**
     * The silent flag is forwarded unchanged to the save operation, along with the handler and
     * progress support.
     */
    @Override
    public Callable<Void> createSavePermanentOperation(boolean silent, IMessageBoxHandler msgBoxHandler,
                    ITaskProgressSupport progress) {
        return new LegacyDeviceSavePermanentOperation(m_device, silent, msgBoxHandler, progress);
    }

    /**
     * The password is forwarded as a plain String. The result is a list of LoginResult rather than
     * a single value.
     */
    @Override
    public Callable<List<LoginResult>> createLoginOperation(DAUserLevel level, String password) {
        return new DeviceLoginOperation(m_device, level, password);
    }

    /**
     * Needs no arguments; the operation works only from the device.
     */
    @Override
    public Callable<Void> createLogoutOperation() {
        return new DeviceLogoutOperation(m_device);
    }

    /**
     * The Boolean answer comes entirely from the operation built on the device.
     */
    @Override
    public Callable<Boolean> createCheckCompatibilityOperation() {
        return new DeviceCheckCompatibilityOperation(m_device);
    }

    /**
     * Takes two level/password pairs: the level and password currently in use, then the target
     * level with its old and new password. Both pairs share types, so the argument order in the
     * constructor call must stay exactly aligned.
     */
    @Override
    public Callable<Void> createChangePasswordOperation(DAUserLevel currentUserlevel, String currentUserlevelPassword,
                                                        DAUserLevel userlevel, String oldPassword, String newPassword) {
        return new LegacyDeviceChangePasswordOperation(m_device, currentUserlevel, currentUserlevelPassword,
                                                       userlevel, oldPassword, newPassword);
    }

    @Override
    public Callable<List<Cola2UserlevelInformation>> createGetUserlevelInformationOperation() {
        return new DeviceGetUserlevelInformationOperation(m_device);
    }

    /**
     * The enable flag chooses between enabling and disabling the given user level.
     */
    @Override
    public Callable<Boolean> createEnableUserlevelOperation(DAUserLevel userlevel, boolean enable) {
        return new DeviceEnableUserlevelOperation(m_device, userlevel, enable);
    }

    /**
     * Only the current user level is passed on, with the device.
     */
    @Override
    public Callable<Cola2UserLevelPasswordState> createCheckUserlevelPasswordStateOperation(DAUserLevel currentUserlevel) {
        return new DeviceCheckUserlevelPasswordStateOperation(m_device, currentUserlevel);
    }

    /**
     * The boolean selects the requested dialog state for the given current user level.
     */
    @Override
    public Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> createSwitchChangeDefaultPasswordDialogStateOperation(
            DAUserLevel currentUserlevel, boolean enableChangePasswordDialog) {
        return new DeviceSwitchChangeDefaultPasswordDialogStateOperation(m_device, currentUserlevel, enableChangePasswordDialog);
    }

    /**
     * Import and export take SPC-specific progress and cancel types rather than the
     * DAProgressListener and CancelCallback used by upload and download.
     */
    @Override
    public Callable<Void> createImportOperation(ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader,
                                                ISpcParameterset spcParameterset, SpcProgressListener spcProgressListener,
                                                SpcCancelCallback spcCancelCallback) {
        return new LegacyDeviceImportOperation(m_device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener, spcCancelCallback);
    }

    /**
     * The list of reading conflicts is handed to the export operation as given.
     */
    @Override
    public Callable<Void> createExportOperation(ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
                                                SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        return new LegacyDeviceExportOperation(m_device, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    /**
     * The four password recovery methods each return a separate operation, and only the complete
     * step takes input.
     */
    @Override
    public Callable<PasswordRecoveryStatus> createPWRecoveryStatusOperation() {
        return new PWRecoveryDeviceStatusOperation(m_device);
    }

    @Override
    public Callable<PWRecoveryStartResult> createPWRecoveryStartOperation() {
        return new PWRecoveryDeviceStartOperation(m_device);
    }

    @Override
    public Callable<Void> createPWRecoveryCancelOperation() {
        return new PWRecoveryDeviceCancelOperation(m_device);
    }

    /**
     * The response byte array is passed on as is; it is not copied here.
     */
    @Override
    public Callable<Void> createPWRecoveryCompleteOperation(byte[] response) {
        return new PWRecoveryDeviceCompleteOperation(m_device, response);
    }

}
