/*
 * Turns each IOperationFactory request into an operation object bound to one device. Every create
 * method constructs a Callable of a matching operation class, hands it m_device plus the caller's
 * arguments unchanged, and returns it without calling it, so creating an operation and running it
 * are separate steps left to different callers. The state machine given at construction reaches
 * only the go-online and go-offline operations; every other operation gets the device alone or the
 * device plus its arguments. Both fields are protected and final, so subclasses and the package
 * can read them but nothing can replace them after construction.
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
import de.galrivio.sopas.etlogic.core.operations.changepassword.IdefixDeviceChangePasswordOperation;
import de.galrivio.sopas.etlogic.core.operations.checkcompatibility.DeviceCheckCompatibilityOperation;
import de.galrivio.sopas.etlogic.core.operations.download.IdefixDeviceDownloadOperation;
import de.galrivio.sopas.etlogic.core.operations.gooffline.DeviceGoOfflineOperation;
import de.galrivio.sopas.etlogic.core.operations.goonline.IdefixDeviceGoOnlineOperation;
import de.galrivio.sopas.etlogic.core.operations.login.DeviceLoginOperation;
import de.galrivio.sopas.etlogic.core.operations.logout.DeviceLogoutOperation;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.IdefixDeviceSavePermanentOperation;
import de.galrivio.sopas.etlogic.core.operations.spcexport.IdefixDeviceExportOperation;
import de.galrivio.sopas.etlogic.core.operations.spcimport.IdefixDeviceImportOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceCheckUserlevelPasswordStateOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceEnableUserlevelOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceGetUserlevelInformationOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.DeviceSwitchChangeDefaultPasswordDialogStateOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceCancelOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceCompleteOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceStartOperation;
import de.galrivio.sopas.etlogic.core.operations.sul2.pwrecovery.PWRecoveryDeviceStatusOperation;
import de.galrivio.sopas.etlogic.core.operations.synchcheck.IdefixDeviceSynchCheckOperation;
import de.galrivio.sopas.etlogic.core.operations.upload.IdefixDeviceUploadOperation;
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
import java.util.Objects;
import java.util.concurrent.Callable;

/**
 * factory to create device specific operations
 */
public class IdefixDeviceOperationFactory implements IOperationFactory {

    /** device */
    protected final IETDevice m_device;

    /** deviceModelStateMachine */
    protected final IDeviceModelStateMachine m_stateMachine;

    /**
     * constructor
     *
     * @param device
     *            operations are executed on this device
     * @param deviceModelStateMachine
     *            state machine
     */
    public IdefixDeviceOperationFactory(IETDevice device, IDeviceModelStateMachine deviceModelStateMachine) {
        // Objects.requireNonNull throws NullPointerException with the given message when the
        // device is null, so a bad argument fails here at construction instead of later inside
        // some operation, since every create method hands m_device on.
        m_device = Objects.requireNonNull(device, "device is null");
        // The same check applies to the state machine, even though only the go-online and
        // go-offline operations receive it; a null is rejected even for a factory that never
        // creates either of those.
        m_stateMachine = Objects.requireNonNull(deviceModelStateMachine, "stateMachine is null");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createUploadOperation(
            Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles,
            boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback,
            DFXReadUseCase useCase) throws Exception {
        // The maps, flag, listener, callback and use case pass through untouched; the interface
        // allows progressListener and cancelCallback to be null, so any null handling belongs to
        // the operation class. The throws clause lets a checked exception from the operation
        // constructor reach the caller of this method.
        return new IdefixDeviceUploadOperation(m_device, relevantVariables, relevantFiles, suspendCyclicJobs,
                progressListener, cancelCallback, useCase);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createDownloadOperation(
            Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles,
            boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback,
            DFXWriteUseCase useCase) throws Exception {
        // Same argument flow as upload, with a DFXWriteUseCase in place of a DFXReadUseCase; the
        // result has the same nested map type, so callers can treat both directions alike.
        return new IdefixDeviceDownloadOperation(m_device, relevantVariables, relevantFiles, suspendCyclicJobs,
                progressListener, cancelCallback, useCase);

    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createSynchCheckOperation(IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener, ITaskProgressSupport taskProgress,
            ISynchCheckCallback synchCheckCallback) {
        // The message box handler may be null per the interface; this operation gets the device
        // but not the state machine, and its Boolean result exists only once the Callable is run.
        return new IdefixDeviceSynchCheckOperation(m_device, msgBoxHandler, messageListener, taskProgress,
                synchCheckCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createGoOnlineOperation(IMessageBoxHandler msgBoxHandler, ITaskProgressSupport taskProgress,
            GoOnlineStrategy userSettings, ISynchCheckCallback synchCheckCallback) {
        // One of only two operations given the state machine as well as the device; userSettings
        // carries the go-online strategy and the synch check callback is forwarded as received.
        return new IdefixDeviceGoOnlineOperation(m_device, m_stateMachine, msgBoxHandler, taskProgress, userSettings,
                synchCheckCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createGoOfflineOperation(IMessageBoxHandler msgBoxHandler) {
        // Go offline receives the same state machine instance as go online, so both transitions
        // share the one object held by this factory.
        return new DeviceGoOfflineOperation(m_device, m_stateMachine, msgBoxHandler);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createSavePermanentOperation(boolean silent, IMessageBoxHandler msgBoxHandler,
            ITaskProgressSupport taskProgress) {
        // silent is forwarded as is; per the interface true means no message box, and the handler
        // may still be null.
        return new IdefixDeviceSavePermanentOperation(m_device, silent, msgBoxHandler, taskProgress);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<List<LoginResult>> createLoginOperation(DAUserLevel targetlevel, String password) {
        // The password string is handed on without any check here; the list of LoginResult is
        // produced only when the Callable runs.
        return new DeviceLoginOperation(m_device, targetlevel, password);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createLogoutOperation() {
        // Needs nothing but the device, like the compatibility check, the user level information
        // operation and the status, start and cancel password recovery operations.
        return new DeviceLogoutOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createCheckCompatibilityOperation() {
        // The factory performs no compatibility test itself; the Boolean comes from the operation
        // when called.
        return new DeviceCheckCompatibilityOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createChangePasswordOperation(DAUserLevel currentTargetlevel,
            String currentTargetlevelPassword, DAUserLevel workTargetlevel, String oldPassword, String newPassword) {
        // The five arguments keep their order: the level and password in use now, then the level
        // to change with its old and new passwords. Swapping currentTargetlevelPassword and
        // oldPassword would still compile because both are strings, so call sites must keep the
        // order exactly.
        return new IdefixDeviceChangePasswordOperation(m_device, currentTargetlevel, currentTargetlevelPassword,
                workTargetlevel, oldPassword, newPassword);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<List<Cola2UserlevelInformation>> createGetUserlevelInformationOperation() {
        return new DeviceGetUserlevelInformationOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createEnableUserlevelOperation(DAUserLevel userlevel, boolean enable) {
        // enable is forwarded unchanged and refers to the user level itself.
        return new DeviceEnableUserlevelOperation(m_device, userlevel, enable);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Cola2UserLevelPasswordState> createCheckUserlevelPasswordStateOperation(DAUserLevel userlevel) {
        return new DeviceCheckUserlevelPasswordStateOperation(m_device, userlevel);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> createSwitchChangeDefaultPasswordDialogStateOperation(
            DAUserLevel currentTargetlevel, boolean enable) {
        // Here enable refers to the change-default-password dialog of the given level, not to the
        // level as in createEnableUserlevelOperation.
        return new DeviceSwitchChangeDefaultPasswordDialogStateOperation(m_device, currentTargetlevel, enable);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createImportOperation(ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader,
            ISpcParameterset spcParameterset, SpcProgressListener spcProgressListener,
            SpcCancelCallback spcCancelCallback) {
        // All five SPC arguments go to the import operation with the device; the reader and the
        // parameter set come from the caller on each call, so this factory holds no SPC state
        // between calls.
        return new IdefixDeviceImportOperation(m_device, spcDeviceInfo, spcReader, spcParameterset, spcProgressListener,
                spcCancelCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createExportOperation(ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
            SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        // Export takes a conflict list instead of a device info or parameter set; the list
        // reference is passed on as given.
        return new IdefixDeviceExportOperation(m_device, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<PasswordRecoveryStatus> createPWRecoveryStatusOperation() {
        // Each password recovery operation is created independently and the factory keeps no
        // session state between them, so any order the device expects between status, start,
        // cancel and complete has to be kept by the caller.
        return new PWRecoveryDeviceStatusOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<PWRecoveryStartResult> createPWRecoveryStartOperation() {
        return new PWRecoveryDeviceStartOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createPWRecoveryCancelOperation() {
        return new PWRecoveryDeviceCancelOperation(m_device);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createPWRecoveryCompleteOperation(byte[] response) {
        // The response array, which per the interface comes from online device access, is passed
        // on by reference without a copy in this method.
        return new PWRecoveryDeviceCompleteOperation(m_device, response);
    }
}
