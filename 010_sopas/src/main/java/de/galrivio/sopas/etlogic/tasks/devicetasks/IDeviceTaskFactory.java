package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.ChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.LoginTask;
import de.galrivio.sopas.etlogic.auth.LogoutTask;
import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.CheckDriverUploadSupportedTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.DriverUploadTask;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckTask;
import de.galrivio.sopas.etlogic.tasks.savepermanent.SavePermanentTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

/**
 * Factory to create DeviceTasks.
 */
public interface IDeviceTaskFactory {
	
	/**
	 * Opens the devices device window (and all non modal children).
	 * @param resultHandler
	 * @return OpenDeviceWindowTask
	 */
	OpenDeviceWindowTask createOpenDeviceWindowTask(@Nonnull IResultHandler<Void> resultHandler);
	
	/**
	 * Opens the devices device window (and all non modal children).
	 * @param validationHandler
	 * @param resultHandler
	 * @param raiseUiChoice
	 * @return OpenDeviceWindowTask
	 */
	OpenDeviceWindowTask createOpenDeviceWindowTask(@Nonnull IValidationHandler validationHandler,
													@Nonnull IResultHandler<Void> resultHandler,
													boolean raiseUiChoice);
	
	/**
	 * Closes the devices device window (and all non modal children).
	 * @return CloseDeviceWindowTask
	 */
	CloseDeviceWindowTask createCloseDeviceWindowTask();
	
	/**
	 * Closes the devices device window (and all non modal children).
	 * @param resultHandler
	 * @return CloseDeviceWindowTask
	 */
	CloseDeviceWindowTask createCloseDeviceWindowTask(IResultHandler<Void> resultHandler);
	
	/**
	 * Creates a {@link GoOnlineTask} for the device.
	 * @param strategy
	 * @param msgBoxHandler
	 * @param synchcheckCallback
	 * @param forceChangePwCallback
	 * @param forceChangePwMsgBoxHandler
	 * @return GoOnlineTask
	 */
	GoOnlineTask createGoOnlineTask(@Nonnull GoOnlineStrategy strategy,
									@Nonnull IMessageBoxHandler msgBoxHandler,
									ISynchCheckCallback synchcheckCallback,
									IForceChangePasswordDialogCallback forceChangePwCallback,
									IMessageBoxHandler forceChangePwMsgBoxHandler);
	
	/** Creates a {@link GoOnlineTask} for the device.
	 * @param strategy
	 * @param msgBoxHandler
	 * @return GoOnlineTask
	 */
	GoOnlineTask createGoOnlineTaskWithoutSynchCheckCallback(@Nonnull GoOnlineStrategy strategy,
															 @Nonnull IMessageBoxHandler msgBoxHandler);
	
	/** Creates a {@link GoOfflineTask} for the device.
	 * Dialog ui interaction in the background thread can be handled using the provided message box handler
	 * @param msgBoxHandler
	 * @return GoOfflineTask
	 */
	GoOfflineTask createGoOfflineTask(@Nonnull IMessageBoxHandler msgBoxHandler);
	
	/** Creates a {@link GoOfflineTask} for the device.
	 * Dialog ui interaction in the background thread can be handled using the provided message box handler
	 * @param msgBoxHandler
	 * @param closeDeviceWindow
	 * @param forceOffline
	 * @return GoOfflineTask
	 */
	GoOfflineTask createGoOfflineTask(@Nonnull IMessageBoxHandler msgBoxHandler, boolean closeDeviceWindow, boolean forceOffline);
	
	/** Creates a {@link UploadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @return UploadVariablesTask
	 */
	UploadVariablesTask createUploadVariablesTask(UploadUseCase useCase, IMessageBoxHandler msgBoxHandler);
	
	/** Creates a {@link UploadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @param variableNames
	 * @return UploadVariablesTask
	 */
	UploadVariablesTask createUploadVariablesTask(UploadUseCase useCase, IMessageBoxHandler msgBoxHandler, List<String> variableNames);
	
	/** Creates a {@link UploadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @param variables
	 * @param files
	 * @return UploadVariablesTask
	 */
	UploadVariablesTask createUploadVariablesTask(UploadUseCase useCase, IMessageBoxHandler msgBoxHandler,
												  List<ICoreVariable> variables, List<ICoreFile> files);
	
	/**
	 * Creates a {@link UploadVariablesTask} for the Device.
	 * @param useCase Upload use case @see {@link UploadUseCase}
	 * @param msgBoxHandler 
	 * @param variablesByDevice Map with {@link ICoreVariable} objects of the devices that should be uploaded. Key is device ID.
	 * @param filesByDevice Map with {@link ICoreFile} objects of the devices that should be uploaded. Key is device ID.
	 * @return UploadVariablesTask task
	 */
	UploadVariablesTask createUploadVariablesTask(UploadUseCase useCase, IMessageBoxHandler msgBoxHandler,
												  Map<String, List<ICoreVariable>> variablesByDevice, Map<String, List<ICoreFile>> filesByDevice);
	
	/**
	 * Creates a {@link DownloadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @return DownloadVariablesTask
	 */
	DownloadVariablesTask createDownloadVariablesTask(DownloadUseCase useCase, IMessageBoxHandler msgBoxHandler);
	
	/**
	 * Creates a {@link DownloadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @param variablesByDevice
	 * @param filesByDevice
	 * @return DownloadVariablesTask
	 */
	DownloadVariablesTask createDownloadVariablesTask(DownloadUseCase useCase, IMessageBoxHandler msgBoxHandler,
													  Map<String, List<ICoreVariable>> variablesByDevice, Map<String, List<ICoreFile>> filesByDevice);
	
	/**
	 * Creates a {@link DownloadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @return DownloadVariablesTask
	 */
	DownloadVariablesTask createSafeDownloadVariablesTask(DownloadUseCase useCase, IMessageBoxHandler msgBoxHandler);
	
	/**
	 * Creates a {@link DownloadVariablesTask} for the Device.
	 * @param useCase
	 * @param msgBoxHandler
	 * @param variablesByDevice
	 * @param filesByDevice
	 * @return DownloadVariablesTask
	 */
	DownloadVariablesTask createSafeDownloadVariablesTask(DownloadUseCase useCase, IMessageBoxHandler msgBoxHandler,
													  Map<String, List<ICoreVariable>> variablesByDevice, Map<String, List<ICoreFile>> filesByDevice);
	
	/**
	 * Creates a {@link SynchCheckTask} for the device
	 * @param msgBoxHandler
	 * @param synchCheckCallback
	 * @return SynchCheckTask
	 */
	SynchCheckTask createSynchCheckTask(IMessageBoxHandler msgBoxHandler, ISynchCheckCallback synchCheckCallback);
	
	/** Creates a {@link SavePermanentTask} for the Device.
	 * @param silentSave
	 * @param msgBoxHandler
	 * @return SavePermanentTask
	 */
	SavePermanentTask createSavePermanentTask(boolean silentSave, IMessageBoxHandler msgBoxHandler);
	
	/**
	 * LoginTask execute a login on the devices corresponding user account.
	 * @param operator
	 * @param password
	 * @param msgBoxHandler
	 * @param forceChangePwdCallback
	 * @param taskBeforeForceChangePwd
	 * @return LoginTask
	 */
	LoginTask createLoginTask(DAUserLevel operator, String password, IMessageBoxHandler msgBoxHandler,
							  IForceChangePasswordDialogCallback forceChangePwdCallback, IMessageBoxHandler taskBeforeForceChangePwd);
	
	/** Logs out of the current user account of the device.
	 * @param resultHandler
	 * @return LogoutTask
	 */
	LogoutTask createLogoutTask(IResultHandler<Void> resultHandler);
	
	/**
	 * Creates a {@link ChangePasswordTask} for the device.
	 * @param msgBoxHandler
	 * @param operatorOld
	 * @param oldPassword
	 * @param operatorNew
	 * @param passwordNew
	 * @param userNew
	 * @return ChangePasswordTask
	 */
	ChangePasswordTask createChangePasswordTask(IMessageBoxHandler msgBoxHandler, DAUserLevel operatorOld, String oldPassword,
												DAUserLevel operatorNew, String passwordNew, String userNew);
	
	/**
	 * Creates a {@link ForceChangePasswordTask} for the device.
	 * @param msgBoxHandler
	 * @param operator
	 * @param forceChangePwCallack
	 * @param cancelForceChangepwdDlgRunnable
	 * @return ForceChangePasswordTask
	 */
	ForceChangePasswordTask createForceChangePasswordTask(IMessageBoxHandler msgBoxHandler, DAUserLevel operator,
														  IForceChangePasswordDialogCallback forceChangePwCallack, Runnable cancelForceChangepwdDlgRunnable);
	
	/**
	 * CheckDriverUploadSupportedTask checks, if the device supports the upload of a driver. 
	 * @param resultHandler
	 * @return CheckDriverUploadSupportedTask
	 */
	CheckDriverUploadSupportedTask createCheckDriverUploadSupportedTask(IResultHandler<Boolean> resultHandler);
	/**
	 * DriverUploadTask uploads the selected driver on/to the sensor.
	 * @param settings
	 * @param deviceInfo
	 * @param resultHandler
	 * @return DriverUploadTask
	 */
	DriverUploadTask createDriverUploadTask(Settings settings, IDeviceInfo deviceInfo, IResultHandler<Ident> resultHandler);
	
	/**
	 * Creates a {@link DeviceTask} for the operation to set application defaults.
	 */
	DeviceTask<?> createSetApplicationDefaultsTask();
	
	/**
	 * Creates a {@link DeviceTask} for the operation to set factory defaults.
	 */
	DeviceTask<?> createSetFactoryDefaultsTask();
	
	/**
	 * Creates a {@link DeviceTask} for the operation to add items to the data logger.
	 */
	DeviceTask<?> createAddItemsToDataloggerTask(Collection<String> itemNames);
	
}
