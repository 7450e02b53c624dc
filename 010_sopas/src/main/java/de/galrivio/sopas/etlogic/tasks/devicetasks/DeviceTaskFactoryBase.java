/*
 * Holds one device and an operation factory and turns them into ready-made device tasks. These
 * cover window opening and closing, going online and offline, variable and file upload and
 * download, synch check, permanent save, login, logout and default resets. Shorter overloads fill
 * in defaults and delegate to fuller ones, and the safe download is built on the plain download.
 * The device is fixed at construction, while the operation factory can be replaced at any time and
 * is read when a task is created.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginTask;
import de.galrivio.sopas.etlogic.auth.LogoutTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.applicationdefaults.SetApplicationDefaultsTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.TaskUtils;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowCloser;
import de.galrivio.sopas.etlogic.tasks.devicetasks.callbacks.IDeviceWindowOpener;
import de.galrivio.sopas.etlogic.tasks.download.DownloadUseCase;
import de.galrivio.sopas.etlogic.tasks.download.DownloadVariablesTask;
import de.galrivio.sopas.etlogic.tasks.factorydefaults.SetFactoryDefaultsTask;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckTask;
import de.galrivio.sopas.etlogic.tasks.savepermanent.SavePermanentResultHandler;
import de.galrivio.sopas.etlogic.tasks.savepermanent.SavePermanentTask;
import de.galrivio.sopas.etlogic.tasks.upload.UploadUseCase;
import de.galrivio.sopas.etlogic.tasks.upload.UploadVariablesTask;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IValidationHandler;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class for the application-specific {@link IDeviceTaskFactory}s.
 * 
 *
 */
public abstract class DeviceTaskFactoryBase implements IDeviceTaskFactory {
	
	/**
	 * The {@link IETDevice} that is handled by the {@link DeviceTaskFactoryBase}.
	 */
	private final IETDevice m_device;
	
	/**
	 * Factory for {@link IOperation}s used by the {@link DeviceTask}s created by this {@link IDeviceTaskFactory}.
	 */
	private IOperationFactory m_operationFactory;

	/**
	 * Constructor.
	 * 
	 * @param device The {@link IETDevice} that is handled by this {@link DeviceTaskFactoryBase}.
	 * @param operationFactory The {@link IOperationFactory} of this {@link IDeviceTaskFactory}.
	 */
	public DeviceTaskFactoryBase(@Nonnull final IETDevice device, @Nullable final IOperationFactory operationFactory) {
		m_device = device;
		// May be null; getOperationFactory then returns null until setOperationFactory is called.
		m_operationFactory = operationFactory;
	}

	/**
	 * @return The {@link IETDevice} that is handled by this {@link IDeviceTaskFactory}.
	 */
	public IETDevice getDevice() {
		return m_device;
	}
	
	/**
	 * @return The {@link IOperationFactory} of this {@link IDeviceTaskFactory}.
	 */
	public IOperationFactory getOperationFactory() {
		return m_operationFactory;
	}

	/**
	 * @param operationFactory The {@link IOperationFactory} of this {@link IDeviceTaskFactory}.
	 */
	public void setOperationFactory(final IOperationFactory operationFactory) {
		// Affects only tasks created afterwards; a task already built keeps the factory reference
		// it was given.
		m_operationFactory = operationFactory;
	}

	@Override
	public OpenDeviceWindowTask createOpenDeviceWindowTask(final IResultHandler<Void> resultHandler) {
		// The default opening uses an AcceptValidationHander and passes false for raiseUiChoice.
		return createOpenDeviceWindowTask(new IValidationHandler.AcceptValidationHander(), resultHandler, false);
	}
	
	@Override
	public OpenDeviceWindowTask createOpenDeviceWindowTask(final IValidationHandler validationHandler,
			final IResultHandler<Void> resultHandler, final boolean raiseUiChoice) {
		// The DeviceWindowManager bean is looked up on every call and requested as
		// IDeviceWindowOpener; the close method requests the same bean name as
		// IDeviceWindowCloser.
		return new OpenDeviceWindowTask(getDevice(), AppContext.getBean("DeviceWindowManager",
				IDeviceWindowOpener.class), validationHandler, resultHandler, raiseUiChoice); //$NON-NLS-1$
	}

	@Override
	public CloseDeviceWindowTask createCloseDeviceWindowTask() {
		// Without a caller-supplied handler, a new FXResultHandler receives the close result.
		return createCloseDeviceWindowTask(new FXResultHandler());
	}
	
	@Override
	public CloseDeviceWindowTask createCloseDeviceWindowTask(final IResultHandler<Void> resultHandler) {
		return new CloseDeviceWindowTask(getDevice(), AppContext.getBean("DeviceWindowManager", IDeviceWindowCloser.class), resultHandler); //$NON-NLS-1$
	}
	
	@Override
	public GoOnlineTask createGoOnlineTask(final GoOnlineStrategy strategy, final IMessageBoxHandler messageBoxHandler, 
			final ISynchCheckCallback synchCheckCallback, final IForceChangePasswordDialogCallback forceChangePwCallback, 
			final IMessageBoxHandler forceChangePwMsgBoxHandler) {
		return new GoOnlineTask(getDevice(), strategy, messageBoxHandler, synchCheckCallback, 
				forceChangePwCallback, forceChangePwMsgBoxHandler);
	}
	
	@Override
	public GoOnlineTask createGoOnlineTaskWithoutSynchCheckCallback(final GoOnlineStrategy strategy, final IMessageBoxHandler messageBoxHandler) {
		// Uses the shorter GoOnlineTask constructor, which gets no synch-check callback, no
		// forced-password-change callback and no message box handler for that forced change.
		return new GoOnlineTask(getDevice(), strategy, messageBoxHandler);
	}

	@Override
	public GoOfflineTask createGoOfflineTask(final IMessageBoxHandler messageBoxHandler) {
		// The default offline task asks for confirmation and keeps the permanent save enabled.
		return createGoOfflineTask(messageBoxHandler, true, false);
	}

	@Override
	public GoOfflineTask createGoOfflineTask(final IMessageBoxHandler messageBoxHandler, final boolean confirm,
			final boolean disableSavePermanent) {
		return new GoOfflineTask(getDevice(), messageBoxHandler, confirm, disableSavePermanent);		
	}

	@Override
	public UploadVariablesTask createUploadVariablesTask(final UploadUseCase useCase, final IMessageBoxHandler msgBoxHandler) {
		// Only the map-based overload constructs the UploadVariablesTask; this overload and the
		// next two build their arguments through TaskUtils and delegate.
		return createUploadVariablesTask(useCase, msgBoxHandler, 
				TaskUtils.createVariables(getDevice()), TaskUtils.createFiles(getDevice()));
	}

	@Override
	public UploadVariablesTask createUploadVariablesTask(final UploadUseCase useCase,
			final IMessageBoxHandler msgBoxHandler, final List<String> itemNames) {
		// Both the variables and the files are restricted to the given item names.
		return createUploadVariablesTask(useCase, msgBoxHandler, 
				TaskUtils.createVariables(getDevice(), itemNames), 
				TaskUtils.createFiles(getDevice(), itemNames));
	}

	@Override
	public UploadVariablesTask createUploadVariablesTask(final UploadUseCase useCase,
			final IMessageBoxHandler msgBoxHandler, final List<ICoreVariable> variables, final List<ICoreFile> files) {
		return createUploadVariablesTask(useCase, msgBoxHandler, 
				TaskUtils.createVariables(getDevice(), (Collection) variables), 
				TaskUtils.createFiles(getDevice(), (Collection) files));
	}

	@Override
	public UploadVariablesTask createUploadVariablesTask(final UploadUseCase useCase,
			final IMessageBoxHandler msgBoxHandler, final Map<String, List<ICoreVariable>> variables,
			final Map<String, List<ICoreFile>> files) {
		// In this constructor the message box handler comes before the variables and files, unlike
		// DownloadVariablesTask, which takes it last.
		return new UploadVariablesTask(useCase, getDevice(), msgBoxHandler, variables, files);
	}

	@Override
	public DownloadVariablesTask createDownloadVariablesTask(final DownloadUseCase useCase, final IMessageBoxHandler msgBoxHandler) {
		// The download defaults use the writable maps from TaskUtils, while the upload defaults
		// use createVariables and createFiles.
		return createDownloadVariablesTask(useCase, msgBoxHandler, 
				TaskUtils.createWritableVariablesMap(getDevice()), TaskUtils.createWritableFilesMap(getDevice())); 
	}

	@Override
	public DownloadVariablesTask createDownloadVariablesTask(final DownloadUseCase useCase,
			final IMessageBoxHandler msgBoxHandler, final Map<String, List<ICoreVariable>> variables, 
			final Map<String, List<ICoreFile>> files) {
		return new DownloadVariablesTask(useCase, getDevice(), variables, files, msgBoxHandler);
	}

	@Override
	public DownloadVariablesTask createSafeDownloadVariablesTask(final DownloadUseCase useCase, final IMessageBoxHandler msgBoxHandler) {
		return createSafeDownloadVariablesTask(useCase, msgBoxHandler,
				TaskUtils.createWritableVariablesMap(getDevice()), TaskUtils.createWritableFilesMap(getDevice()));
	}

	@Override
	public DownloadVariablesTask createSafeDownloadVariablesTask(final DownloadUseCase useCase,
			final IMessageBoxHandler msgBoxHandler, final Map<String, List<ICoreVariable>> variables, 
			final Map<String, List<ICoreFile>> files) {
		// Built through createDownloadVariablesTask, so an override of that method also shapes
		// this variant; the only difference is that the compatibility check is switched on.
		DownloadVariablesTask l_task = createDownloadVariablesTask(useCase, msgBoxHandler, variables, files);
		l_task.setCheckCompatibility(true);
		return l_task;
	}
	
	@Override
	public SynchCheckTask createSynchCheckTask(final IMessageBoxHandler msgBoxHandler, final ISynchCheckCallback synchCheckCallback) {
		return new SynchCheckTask(getDevice(), msgBoxHandler, synchCheckCallback);
	}
	
	@Override
	public SavePermanentTask createSavePermanentTask(final boolean silent, final IMessageBoxHandler msgBoxHandler) {
		// The same message box handler serves the task and its SavePermanentResultHandler; the
		// operation factory is read now and may be null.
		return new SavePermanentTask(getDevice(), getOperationFactory(), msgBoxHandler, new SavePermanentResultHandler(msgBoxHandler, getDevice()), silent);
	}
	
	@Override
	public LoginTask createLoginTask(final DAUserLevel userLevel, final String password, final IMessageBoxHandler msgBoxHandler, 
			final IForceChangePasswordDialogCallback forceChangePwCallback, final IMessageBoxHandler forceChangePwMsgBoxHandler) {
		// The argument order differs from the parameter order: the message box handler moves ahead
		// of the user level and password.
		return new LoginTask(getDevice(), msgBoxHandler, userLevel, password, forceChangePwCallback, forceChangePwMsgBoxHandler);
	}
	
	@Override
	public LogoutTask createLogoutTask(final IResultHandler<Void> resultHandler) {
		return new LogoutTask(getDevice(), resultHandler);
	}
	
	@Override
	public DeviceTask<?> createSetApplicationDefaultsTask() {
		// Reads the m_device field directly instead of calling getDevice(), so a subclass override
		// of getDevice() does not reach this task or the factory-defaults task below.
		return new SetApplicationDefaultsTask(m_device);
	}
	
	@Override
	public DeviceTask<?> createSetFactoryDefaultsTask() {
		return new SetFactoryDefaultsTask(m_device);
	}

}
