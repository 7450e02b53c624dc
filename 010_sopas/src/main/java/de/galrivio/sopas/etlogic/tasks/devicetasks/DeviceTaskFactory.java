/*
 * Application-specific task factory that extends the base factory with the device tasks that need
 * application beans or specific subclasses. Driver-upload support checks and uploads use the SDD
 * variants. Password tasks receive the factory's current operation factory. The datalogger task is
 * wired to the project's logger configuration. Each method binds its task to the device given at
 * construction.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.datalogger.api.config.IMutableLoggerConfiguration;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.ChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.CheckDriverUploadSupportedTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.CheckSddUploadSupportedTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.DriverUploadTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.SddUploadTask;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.IScanManager;
import de.galrivio.sopas.zero.apiimpl.scan.ScanManager;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * Factory class for device tasks.
 *
 *
 */
public class DeviceTaskFactory extends DeviceTaskFactoryBase {
	
	/**
	 * Constructor.
	 * 
	 * @param device The {@link IETDevice} that is handled by this {@link DeviceTaskFactory}.
	 */
	public DeviceTaskFactory(@Nonnull final IETDevice device) {
		// Leaves the operation factory null, so password tasks created before setOperationFactory
		// is called receive null.
		this(device, (IOperationFactory) null);
	}

	/**
	 * Constructor.
	 * 
	 * @param device The {@link IETDevice} that is handled by this {@link DeviceTaskFactory}.
	 * @param operationFactory {@link IOperationFactory} that is used by this {@link DeviceTaskFactory}.
	 */
	public DeviceTaskFactory(@Nonnull final IETDevice device, final IOperationFactory operationFactory) {
		super(device, operationFactory);
	}
	
	@Override
	public CheckDriverUploadSupportedTask createCheckDriverUploadSupportedTask(
			final IResultHandler<Boolean> resultHandler) {
		// Returns the SDD-specific check; the ScanManager bean is fetched from the application
		// context on every call and is not kept.
		return new CheckSddUploadSupportedTask(getDevice(), (IScanManager) AppContext.getBean("ScanManager", ScanManager.class), resultHandler); //$NON-NLS-1$
	}
	
	@Override
	public DriverUploadTask createDriverUploadTask(final Settings settings, final IDeviceInfo deviceInfo, final IResultHandler<Ident> resultHandler) {
		// The SDD upload task is what callers get wherever a DriverUploadTask is requested.
		return new SddUploadTask(getDevice(), settings, deviceInfo, resultHandler);
	}
	
	@Override
	public ChangePasswordTask createChangePasswordTask(final IMessageBoxHandler msgBoxHandler, final DAUserLevel currentUserLevel, final String currentUserlevelPassword, final DAUserLevel userLevel, final String oldPassword, final String newPassword) {
		// The arguments are passed through in the same order, with the device and the operation
		// factory current at this moment placed ahead of them.
		return new ChangePasswordTask(getDevice(), msgBoxHandler, getOperationFactory(), currentUserLevel, currentUserlevelPassword, userLevel, oldPassword, newPassword);
	}

	@Override
	public ForceChangePasswordTask createForceChangePasswordTask(final IMessageBoxHandler msgBoxHandler, final DAUserLevel currentUserLevel, final IForceChangePasswordDialogCallback forceChangePwCallack, final Runnable cancelForceChangePwDlgRunnable) {
		return new ForceChangePasswordTask(getDevice(), msgBoxHandler, getOperationFactory(), currentUserLevel, forceChangePwCallack, cancelForceChangePwDlgRunnable);
	}

	@Override
	public DeviceTask<?> createAddItemsToDataloggerTask(final Collection<String> itemNames) {
		// The Project bean and its logger configuration are resolved when the task is created, so
		// the task edits the configuration that is current at that moment; a null configuration
		// makes the task report every name as failed.
		Project l_project = AppContext.getBean("Project", Project.class); //$NON-NLS-1$
		IMutableLoggerConfiguration l_configuration = l_project.getDataLogger().getConfiguration();
		
		return new AddItemsToDataloggerTask(getDevice(), itemNames, l_configuration);
	}

}
