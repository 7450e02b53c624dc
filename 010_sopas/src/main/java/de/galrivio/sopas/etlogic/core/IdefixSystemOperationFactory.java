/*
 * Serves the same IOperationFactory contract for a system instead of a single device. Ten methods
 * construct an operation over m_system: nine use system operation classes and the save-permanent
 * method reuses IdefixDeviceSavePermanentOperation. Nine methods throw
 * UnsupportedOperationException as soon as they are called, before any Callable exists, so code
 * that may hold either factory must avoid or catch those requests. As in the device factory, only
 * the go-online and go-offline operations also receive the state machine, and no operation runs
 * until its returned Callable is called.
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
import de.galrivio.sopas.etlogic.core.operations.checkcompatibility.SystemCheckCompatibilityOperation;
import de.galrivio.sopas.etlogic.core.operations.download.IdefixSystemDownloadOperation;
import de.galrivio.sopas.etlogic.core.operations.gooffline.IdefixSystemGoOfflineOperation;
import de.galrivio.sopas.etlogic.core.operations.goonline.IdefixSystemGoOnlineOperation;
import de.galrivio.sopas.etlogic.core.operations.login.SystemLoginOperation;
import de.galrivio.sopas.etlogic.core.operations.logout.SystemLogoutOperation;
import de.galrivio.sopas.etlogic.core.operations.savepermanent.IdefixDeviceSavePermanentOperation;
import de.galrivio.sopas.etlogic.core.operations.spcexport.IdefixSystemExportOperation;
import de.galrivio.sopas.etlogic.core.operations.synchcheck.IdefixSystemSynchCheckOperation;
import de.galrivio.sopas.etlogic.core.operations.upload.IdefixSystemUploadOperation;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETSystem;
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

/**
 * factory to create system specific operations
 */
public class IdefixSystemOperationFactory implements IOperationFactory {

    /** system */
    private final IETSystem m_system;

    /** device model state machine */
    private final DeviceModelStateMachine m_deviceModelStateMachine;

    /**
     * constructor
     *
     * @param system
     *            operations are executed on this system
     * @param deviceModelStateMachine
     *            state machine
     */
    public IdefixSystemOperationFactory(IETSystem system, DeviceModelStateMachine deviceModelStateMachine) {
        // Both references are stored as given, without the requireNonNull checks the device
        // factory performs; every method that builds an operation hands m_system on.
        m_system = system;
        // Typed as the concrete DeviceModelStateMachine rather than the interface type the device
        // factory accepts, so callers must supply that class or a subclass of it.
        m_deviceModelStateMachine = deviceModelStateMachine;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Map<String, Map<IDACidItem, Exception>>> createUploadOperation(
            Map<String, List<ICoreVariable>> relevantVariables, Map<String, List<ICoreFile>> relevantFiles,
            boolean suspendCyclicJobs, DAProgressListener progressListener, CancelCallback cancelCallback,
            DFXReadUseCase useCase) throws Exception {
        // Same argument flow as the device upload; the system operation receives the full variable
        // and file maps and yields the same nested map type, so upload results from either factory
        // can be handled alike.
        return new IdefixSystemUploadOperation(m_system, relevantVariables, relevantFiles, suspendCyclicJobs,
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
        // Download mirrors upload for the system, differing only in the DFXWriteUseCase and the
        // operation class; a checked exception from the constructor propagates through the throws
        // clause.
        return new IdefixSystemDownloadOperation(m_system, relevantVariables, relevantFiles, suspendCyclicJobs,
                progressListener, cancelCallback, useCase);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createSynchCheckOperation(IMessageBoxHandler msgBoxHandler,
            IMessageListener messageListener, ITaskProgressSupport taskProgress,
            ISynchCheckCallback synchCheckCallback) {
        // The synch check gets no state machine; its Boolean comes from the system operation only
        // when the Callable runs.
        return new IdefixSystemSynchCheckOperation(m_system, msgBoxHandler, messageListener, taskProgress,
                synchCheckCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createGoOnlineOperation(IMessageBoxHandler msgBoxHandler, ITaskProgressSupport taskProgress,
            GoOnlineStrategy userSettings, ISynchCheckCallback synchCheckCallback) {
        // Go online passes the state machine along with the system, the strategy and the synch
        // check callback, in the same argument order as the device variant.
        return new IdefixSystemGoOnlineOperation(m_system, m_deviceModelStateMachine, msgBoxHandler, taskProgress,
                userSettings, synchCheckCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createGoOfflineOperation(IMessageBoxHandler msgBoxHandler) {
        // Go offline receives the same state machine instance as go online, so both transitions
        // share one object.
        return new IdefixSystemGoOfflineOperation(m_system, m_deviceModelStateMachine, msgBoxHandler);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createSavePermanentOperation(boolean silent, IMessageBoxHandler msgBoxHandler,
            ITaskProgressSupport taskProgress) {
        // No system-specific class is used here: the device save-permanent class is constructed
        // with m_system, so a change to that class affects systems as well as devices.
        return new IdefixDeviceSavePermanentOperation(m_system, silent, msgBoxHandler, taskProgress);

    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<List<LoginResult>> createLoginOperation(DAUserLevel targetlevel, String password) {
        // Login yields a list of LoginResult, the same type as for a device, so results from
        // either factory can be processed the same way.
        return new SystemLoginOperation(m_system, targetlevel, password);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createLogoutOperation() {
        // Logout needs only the system.
        return new SystemLogoutOperation(m_system);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createCheckCompatibilityOperation() {
        // The Boolean comes from the system compatibility operation when it is run; nothing is
        // checked here.
        return new SystemCheckCompatibilityOperation(m_system);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createChangePasswordOperation(DAUserLevel currentTargetlevel,
            String currentTargetlevelPassword, DAUserLevel workTargetlevel, String oldPassword, String newPassword) {
        // Throws at creation rather than when run, so a caller must catch
        // UnsupportedOperationException at this call. For example, code that calls
        // createChangePasswordOperation on both factories gets a Callable from the device factory
        // but this exception from a system factory.
        throw new UnsupportedOperationException("Systems do not support change-password.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<List<Cola2UserlevelInformation>> createGetUserlevelInformationOperation() {
        // User level information is refused in the same way; the message names it as a SULv2
        // device method.
        throw new UnsupportedOperationException(
                "Systems do not support SULv2 device-method called GetUserlevelInformationOperation().");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Boolean> createEnableUserlevelOperation(DAUserLevel userlevel, boolean enable) {
        return null;
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Cola2UserLevelPasswordState> createCheckUserlevelPasswordStateOperation(
            DAUserLevel currentTargetlevel) {
        // The level argument is never read, so the call fails the same way for every level.
        throw new UnsupportedOperationException(
                "Systems do not support force-password-change. Therefore method createCheckUserlevelPasswordStateOperation is not supported also.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> createSwitchChangeDefaultPasswordDialogStateOperation(
            DAUserLevel currentTargetlevel, boolean enable) {
        // Neither the level nor the enable flag is read; every call throws.
        throw new UnsupportedOperationException(
                "Systems do not support force-password-change. Therefore method createSwitchChangeDefaultPasswordDialogStateOperation is not supported also.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createImportOperation(ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader,
            ISpcParameterset spcParameterset, SpcProgressListener spcProgressListener,
            SpcCancelCallback spcCancelCallback) {
        // Import is refused while export below is supported, so a system factory can create an
        // export operation but never an import one.
        throw new UnsupportedOperationException("Systems do not support parameter file import.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createExportOperation(ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
            SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback) {
        // The writer, conflict list, listener and cancel callback pass unchanged, in the same
        // order as the device export.
        return new IdefixSystemExportOperation(m_system, spcWriter, conflicts, spcProgressListener, spcCancelCallback);
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<PasswordRecoveryStatus> createPWRecoveryStatusOperation() {
        // All four password recovery methods throw with the same message, so only the method that
        // was called, not the message text, tells which step was requested.
        throw new UnsupportedOperationException("Systems do not support password recovery.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<PWRecoveryStartResult> createPWRecoveryStartOperation() {
        throw new UnsupportedOperationException("Systems do not support password recovery.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createPWRecoveryCancelOperation() {
        throw new UnsupportedOperationException("Systems do not support password recovery.");
    }

    /**
    * {@inheritDoc}
    */
    @Override
    public Callable<Void> createPWRecoveryCompleteOperation(byte[] response) {
        // The response array is never read, so its content plays no part for a system.
        throw new UnsupportedOperationException("Systems do not support password recovery.");
    }

}
