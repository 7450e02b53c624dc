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
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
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
 * interface containing methods to create specific operation
 *
 */
public interface IOperationFactory {

        /**
         * create an upload operation
         *
         * @param relevantVariables
         *            map of relevant process data
         * @param relevantFiles
         *            map of relevant files
         * @param suspendCyclicJobs
         *            true if cyclic jobs should be suspended while executing the
         *            operation, if device has cyclic jobs
         * @param progressListener
         *            may be null
         * @param cancelCallback
         *            may be null
         * @param useCase
         *            the use case
         * @return operation
         * @throws Exception
         *            if the operation cannot be created
         */
        Callable<Map<String, Map<IDACidItem, Exception>>> createUploadOperation(
                        Map<String, List<ICoreVariable>> relevantVariables,
                        Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs,
                        DAProgressListener progressListener, CancelCallback cancelCallback, DFXReadUseCase useCase)
                        throws Exception;

        /**
         * create a download operation.
         *
         * @param relevantVariables
         *            map of relevant process data
         * @param relevantFiles
         *            map of relevant files
         * @param suspendCyclicJobs
         *            true if cyclic jobs should be suspended while executing the
         *            operation, if device has cyclic jobs
         * @param progressListener
         *            may be null
         * @param cancelCallback
         *            may be null
         * @param useCase
         *            the use case
         * @return operation
         * @throws Exception
         *            if the operation cannot be created
         */
        Callable<Map<String, Map<IDACidItem, Exception>>> createDownloadOperation(
                        Map<String, List<ICoreVariable>> relevantVariables,
                        Map<String, List<ICoreFile>> relevantFiles, boolean suspendCyclicJobs,
                        DAProgressListener progressListener, CancelCallback cancelCallback, DFXWriteUseCase useCase)
                        throws Exception;

        /**
         * create a synch check operation.
         *
         * @param msgBoxHandler
         *            may be null
         * @param messageListener
         *            message listener
         * @param taskProgress
         *            progress callback
         * @param synchCheckCallback
         *            callback
         * @return Operation
         */
        Callable<Boolean> createSynchCheckOperation(IMessageBoxHandler msgBoxHandler, IMessageListener messageListener,
                        ITaskProgressSupport taskProgress, ISynchCheckCallback synchCheckCallback);

        /**
         * create a go online operation.
         * 
         * @param msgBoxHandler
         *            may be null
         * @param taskProgress
         *            progress callback
         * @param userSettings
         *            go online settings
         * @param synchCheckCallback
         *            callback
         * @return Operation
         */
        Callable<Void> createGoOnlineOperation(IMessageBoxHandler msgBoxHandler, ITaskProgressSupport taskProgress,
                        GoOnlineStrategy userSettings, ISynchCheckCallback synchCheckCallback);

        /**
         * create a go offline operation.
         * 
         * @param msgBoxHandler
         *            message box handler
         * @return the operation
         */
        Callable<Void> createGoOfflineOperation(IMessageBoxHandler msgBoxHandler);

        /**
         * create a save permanent operation
         * 
         * @param silent
         *            true for silent mode (no messagebox)
         * @param msgBoxHandler
         *            may be null
         * @param taskProgress
         *            progresscallback
         * @return Operation
         */
        Callable<Void> createSavePermanentOperation(boolean silent, IMessageBoxHandler msgBoxHandler,
                        ITaskProgressSupport taskProgress);

        /**
         * create a login operation.
         * @param targetLevel target level
         * @param password target level password
         * @return Operation
         */
        Callable<List<LoginResult>> createLoginOperation(DAUserLevel targetLevel, String password);

        /**
         * create a logout operation.
         * @return Operation
         */
        Callable<Void> createLogoutOperation();

        /**
         * create a check compatibility operation.
         *
         * @return Operation
         */
        Callable<Boolean> createCheckCompatibilityOperation();

        /**
         * create a change password operation.
         * @param currentTargetlevel current target level
         * @param currentTargetlevelPassword CURRENT Password of current target level.
         * @param workTargetlevel work target level
         * @param oldPassword OLD password of work target level
         * @param newPassword NEW password of work target level
         * @return Operation
         */
        Callable<Void> createChangePasswordOperation(DAUserLevel currentTargetlevel,
                        String currentTargetlevelPassword, DAUserLevel workTargetlevel, String oldPassword,
                        String newPassword);

        /**
         * create a get userlevel information operation.
         * @return Operation
         */
        Callable<List<Cola2UserlevelInformation>> createGetUserlevelInformationOperation();

        /**
         * create an enable userlevel operation
         * @param userlevel the userlevel
         * @param enable true to enable the userlevel
         * @return Operation
         */
        Callable<Boolean> createEnableUserlevelOperation(DAUserLevel userlevel, boolean enable);

        /**
         * create a check userlevel password state operation
         * @param userlevel the userlevel
         * @return Operation
         */
        Callable<Cola2UserLevelPasswordState> createCheckUserlevelPasswordStateOperation(DAUserLevel userlevel);

        /**
         * create a switch change default password dialog state operation
         * @param currentTargetlevel current target level
         * @param enable true to enable the change password dialog
         * @return Operation
         */
        Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> createSwitchChangeDefaultPasswordDialogStateOperation(
                        DAUserLevel currentTargetlevel, boolean enable);

        /**
         * create an operation to import a parameter file.
         *
         * @return Operation
         */
        Callable<Void> createImportOperation(ISpcDeviceInfo spcDeviceInfo, ISpcReader spcReader,
                        ISpcParameterset spcParameterset, SpcProgressListener spcProgressListener,
                        SpcCancelCallback spcCancelCallback);

        /**
         * create an operation to export ioLink parameter files
         *
         * @param spcWriter
         *            spc writer
         * @param conflicts
         *            list of conflicts
         * @param spcProgressListener
         *            progress listener
         * @param spcCancelCallback
         *            cancel callback
         * @return Operation
         */
        Callable<Void> createExportOperation(ISpcWriter spcWriter, List<ISpcReadingConflict> conflicts,
                        SpcProgressListener spcProgressListener, SpcCancelCallback spcCancelCallback);

        /**
         * create a password recovery status operation
         *
         * @return Operation
         */
        Callable<PasswordRecoveryStatus> createPWRecoveryStatusOperation();

        /**
         * create a password recovery start operation
         *
         * @return Operation
         */
        Callable<PWRecoveryStartResult> createPWRecoveryStartOperation();

        /**
         * create a password recovery cancel operation
         *
         * @return Operation
         */
        Callable<Void> createPWRecoveryCancelOperation();

        /**
         * Complete an ongoing PW Recovery session.
         * @param response Response byte array, received by online device access
         * @return the {@link Callable} operation
         */
        Callable<Void> createPWRecoveryCompleteOperation(byte[] response);

}
