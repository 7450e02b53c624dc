package de.galrivio.sopas.etlogic.tasks.goonline;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAProductId;
import de.galrivio.sopas.device.api.DAProductIdProvider;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordTask;
import de.galrivio.sopas.etlogic.auth.sul2.IForceChangePasswordDialogCallback;
import de.galrivio.sopas.etlogic.modelcontext.ModelContextBase;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.spc.system.SystemDeviceInfo;
import de.galrivio.sopas.etlogic.tasks.DeviceTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A task to go online and synchronize a device configuration.
 */
public class GoOnlineTask extends DeviceTask<Void> implements IMessageListener {

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(GoOnlineTask.class.getName());
	/** Resource driver for external texts. */
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(GoOnlineTask.class);

	/**
	 * The strategy we follow for the go online task to take effect.
	 */
	private final GoOnlineStrategy m_strategy;
	/**
	 * The message box handler.
	 */
	private final IMessageBoxHandler m_msgBoxHandler;
	/**
	 * The callback which is used to ask the user for a synch strategy.
	 */
	private final ISynchCheckCallback m_synchCheckCallback;
	/** 
	 * The callback which is used to notify the user to change the default password. */
	private final IForceChangePasswordDialogCallback m_forceChangePwCallback;
	/** 
	 * The message box handler for the change default pw dialog. */
	private final IMessageBoxHandler m_forceChangePwMsgBoxHandler;

	/**
	 * The task manager responsible for the correct execution of sub tasks.
	 */
	private final IGlobalTaskManager m_taskManager;

	/** The Sopas Project the device belongs to. */
	private final Project m_project;

	/**
	 * Ctor.
	 * @param device the device to be handled by this task.
	 * @param strategy the strategy we follow for the go online task to take effect.
	 * @param messageBoxHandler the message box handler
	 */
	public GoOnlineTask(final IETDevice device, final GoOnlineStrategy strategy, final IMessageBoxHandler messageBoxHandler) {
		// With no callbacks, the force-change-password step is always skipped because it requires
		// a non-null callback. The go-online operation then receives a null synch callback.
		this(device, strategy, messageBoxHandler, null, null, null);
	}

	/**
	 * Ctor.
	 * @param device the device to be handled by this task.
	 * @param strategy the strategy we follow for the go online task to take effect.
	 * @param messageBoxHandler the message box handler
	 * @param synchCheckCallback the callback used to obtain a {@link SynchStrategy} at runtime of the task
	 * @param forceChangePwCallback the callback used for a ForceChangePasswordTask 
	 * @param forceChangePwMsgBoxHandler the {@link IMessageBoxHandler} used for a ForceChangePasswordTask
	 */
	public GoOnlineTask(final IETDevice device, final GoOnlineStrategy strategy, 
			final IMessageBoxHandler messageBoxHandler, final ISynchCheckCallback synchCheckCallback,
			final IForceChangePasswordDialogCallback forceChangePwCallback,
			final IMessageBoxHandler forceChangePwMsgBoxHandler) {
		// The task manager and project are fetched from the application context once, here. The
		// task keeps the project that was current at construction, not the one current at run
		// time.
		this(device, device.getModelContext(), strategy, messageBoxHandler, synchCheckCallback, forceChangePwCallback,
				forceChangePwMsgBoxHandler,
				AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class),
				AppContext.getBean("Project", Project.class));
	}

	/**
	 * Internal ctor.
	 *
	 * @param device
	 *            the device
	 * @param modelCtx
	 *            the model context of the device
	 * @param strategy
	 *            the strategy we follow for the go online task to take effect.
	 * @param msgBoxHandler the message box handler
	 * @param synchCheckCallback the callback used to obtain a {@link SynchStrategy } at runtime of the task
	 * @param forceChangePwCallback the callback used for a ForceChangePasswordTask
	 * @param forceChangePwMsgBoxHandler the {@link IMessageBoxHandler} used for a ForceChangePasswordTask
	 * @param taskManager
	 *            the task manager used to enqueue additional (sub) tasks like the
	 *            {@link ForceChangePasswordTask}
	 * @param project
	 *            the project
	 */
	private GoOnlineTask(final IETDevice device, final ModelContextBase modelCtx, final GoOnlineStrategy strategy, 
			final IMessageBoxHandler msgBoxHandler, final ISynchCheckCallback synchCheckCallback,
			final IForceChangePasswordDialogCallback forceChangePwCallback,
			final IMessageBoxHandler forceChangePwMsgBoxHandler,
			final IGlobalTaskManager taskManager, final Project project) {
		// Failures are reported through GoOnlineResultHandler, using the same message box handler
		// as the operations.
		super(device, RES.getString("GoOnlineTask.title"), false, new GoOnlineResultHandler(msgBoxHandler, device));
		this.m_strategy = strategy;
		this.m_msgBoxHandler = msgBoxHandler;
		this.m_synchCheckCallback = synchCheckCallback;
		this.m_forceChangePwMsgBoxHandler = forceChangePwMsgBoxHandler;
		this.m_taskManager = taskManager;
		this.m_forceChangePwCallback = forceChangePwCallback;
		this.m_project = project;
	}

	@Override
	public Void doWork() throws Exception {
		final String l_deviceName = getDevice().getIdent().getName();
		final String l_locationName = getDevice().getLocationName();
		// The message has the form "name (location): title", e.g. device A at location L with
		// title T gives "A (L): T". String.valueOf turns a null device name into "null" instead of
		// throwing.
		updateMessage(new StringBuilder(String.valueOf(l_deviceName)).append(" (").append(l_locationName).append("): ") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				.append((String) FXUtil.callLaterAndWait(() ->  getTitle())).toString()); // title is read on the FX thread
		// This operation runs first. If it throws, neither the password check nor the system
		// configuration update happens.
		getDevice().getOperationFactory().createGoOnlineOperation(m_msgBoxHandler, this, m_strategy, m_synchCheckCallback).call();

		// The password sub-task is queued only when a callback was given and the device is not a
		// system device. The user level after going online must also rank above OPERATOR, and the
		// device must support secure user level V2 and both password-state features.
		if (!getDevice().isSystem() && m_forceChangePwCallback != null 
				&& getDevice().getUserLevel().compareTo(DAUserLevel.OPERATOR) > 0 
				&& getDevice().isSecureUserlevelV2Supported()
				&& getDevice().isGetUserLevelPasswordStateSupported()
				&& getDevice().isSwitchChangeDefaultPasswordDialogStateSupported()) {
			// Falls back to the task's own message box handler when no dedicated one was given.
			final IMessageBoxHandler l_msgBoxHandler = (this.m_forceChangePwMsgBoxHandler != null)
					? this.m_forceChangePwMsgBoxHandler : m_msgBoxHandler;
			ForceChangePasswordTask l_forceChangePwTask = getDevice().getTaskFactory()
					.createForceChangePasswordTask(
				l_msgBoxHandler, getDevice().getUserLevel(), m_forceChangePwCallback, () -> {
						logout();
			});
			// The sub-task reports progress through this task. It is enqueued rather than called,
			// so doWork does not wait for it.
			l_forceChangePwTask.setProgressInterceptor(this);
			m_taskManager.enqueue(l_forceChangePwTask);
		}

		// Only when the project has a system configuration is this device recorded there. An
		// unknown product id still produces an entry, built from an empty DAProductId.
		m_project.getSystemConfiguration().ifPresent((config) -> {
			final DAProductId l_productId = retrieveProductId(getDevice());
			final SystemDeviceInfo l_info = new SystemDeviceInfo(getDevice().getUID(),
					l_productId.getTypeId(),
					l_productId.getInstanceId());
			addDeviceInfoToSystemConfiguration(config, l_info);
		});

		return null;
	}

	/**
	 * Add the given device info to the given configuration. No duplicate instances
	 * are allowed in the configuration.
	 * @param config the config
	 * @param info the device info
	 */
	private void addDeviceInfoToSystemConfiguration(final SystemConfiguration config, final SystemDeviceInfo info) {
		// Duplicates are detected through SystemDeviceInfo equality via contains, so a device
		// already listed is not added a second time.
		List<SystemDeviceInfo> l_infos = config.getSystemDeviceInfos();
		if (l_infos.contains(info)) {
			return;
		}
		l_infos.add(info);
	}

	/**
	 * Retrieve the product id of the given device. If the product id can't be determined
	 * an empty product id is returned.
	 * @param device the device
	 * @return the product id, never <code>null</code>
	 */
	private DAProductId retrieveProductId(final IETDevice device) {
		// A null anywhere along core device, communicator, SCL device or provider is caught as
		// NullPointerException and yields an empty id. A null result also becomes an empty id, so
		// callers never receive null.
		try {
			IDADevice l_device = device.getCoreDevice().getCommunicator().getSclDevice();
			DAProductIdProvider l_provider = new DAProductIdProvider();
			DAProductId l_productId = l_provider.getProductId(l_device);
			return Optional.ofNullable(l_productId).orElse(new DAProductId());
		} catch (NullPointerException e) {
			return new DAProductId();
		}
	}

	/**
	 * Logout the device model synchronous, to set the state of all device operations
	 * to invalid and unlock the list view.
	 */
	private void logout() {
		 try {
			 // Logout runs on the device model executor, and this call blocks until it finishes.
			 // Interruption or a failure inside logout is only logged, never rethrown.
			 getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(() -> {
			 	getDevice().getCoreDevice().logout();
				return null;
			 });
		 } catch (InterruptedException | ExecutionException e) {
			 LOG.log(Level.SEVERE, "Device logout() was not possible. Did the user pull the cable?");
		 }
	}
	
	@Override
	public void receive(final IMessage message) {
		// intentionally empty
	}
	
	@Override
	public void progress(final long done, final long total) {
		// Operations and sub-tasks given this task as progress target drive the progress bar
		// through this method.
		updateProgress(done, total);
	}
	
	public Void execute(final ITaskProgressSupport progressInterceptor) throws Exception {
		// Same pattern as doWork's callers elsewhere: the interceptor exists only while doWork
		// runs and is cleared even on failure.
		try {
			this.setProgressInterceptor(progressInterceptor);
			return this.doWork();
		} finally {
			this.setProgressInterceptor(null);
		}		
	}
}
