/*
 * Builds device tasks for a system rather than a single device, inheriting the other factory
 * methods from DeviceTaskFactoryBase. Both driver-upload methods return system-specific SSD task
 * subclasses built from the system view of getDevice(). Change-password, force-change-password and
 * data-logger requests are rejected with an exception.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.ChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.core.IOperationFactory;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.CheckDriverUploadSupportedTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.CheckSsdUploadSupportedTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.DriverUploadTask;
import de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload.SsdUploadTask;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;

import java.util.Collection;

public class SystemDeviceTaskFactory extends DeviceTaskFactoryBase {
	
	/**
	 * Constructor
	 * @param sys
	 */
	public SystemDeviceTaskFactory(IETSystem sys) {
		// Passes null as the operation factory, so both constructors end in the same base
		// constructor call.
		this(sys, null);
	}
	
	/**
	 * Constructor
	 * @param sys
	 * @param factory
	 */
	public SystemDeviceTaskFactory(IETSystem sys, IOperationFactory factory) {
		super(sys, factory);
	}
	
	@Override
	public CheckDriverUploadSupportedTask createCheckDriverUploadSupportedTask(IResultHandler<Boolean> resultHandler) {
		// The SSD variant is returned under the driver-upload type, so callers of
		// IDeviceTaskFactory get system behaviour without knowing the concrete class.
		return new CheckSsdUploadSupportedTask(getDevice().toSystem(), resultHandler);
	}
	
	@Override
	public DriverUploadTask createDriverUploadTask(Settings settings, IDeviceInfo deviceInfo, IResultHandler<Ident> resultHandler) {
		// Settings, device info and the result handler are passed through unchanged; only the
		// target changes to the system view.
		return new SsdUploadTask(getDevice().toSystem(), settings, deviceInfo, resultHandler);
	}
	
	@Override
	public ChangePasswordTask createChangePasswordTask(IMessageBoxHandler msgBoxHandler,
													DAUserLevel operatorOld, String oldPassword, DAUserLevel operatorNew, String passwordNew, String userNew) {
		// Fails when the task is requested, before any task exists or runs, so callers holding a
		// system factory must avoid this call or catch the exception.
		throw new UnsupportedOperationException("Systems do not support change-password.");
	}
	
	@Override
	public DeviceTask<?> createAddItemsToDataloggerTask(Collection<String> itemNames) {
		// Same early failure as change-password: no task object is created.
		throw new UnsupportedOperationException("Systems do not support data logger.");
	}
	
	@Override
	public ForceChangePasswordTask createForceChangePasswordTask(IMessageBoxHandler msgBoxHandler, DAUserLevel operator, IForceChangePasswordDialogCallback forceChangePwCallack, Runnable cancelForceChangepwdDlgRunnable) {
		// Rejected like change-password.
		throw new UnsupportedOperationException("Systems do not support force-change-password.");
	}
	
}
