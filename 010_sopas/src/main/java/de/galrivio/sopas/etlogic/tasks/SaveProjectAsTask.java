/*
 * Saves the current project as a ".sopas" file. If asked, it first records the location in the
 * recent-project list and on the project, and it gathers project-type scan jobs. It then builds
 * per-device persistence info with stored user levels and system slots, and writes ETSettings, an
 * optional system configuration, the scan jobs and each available device's export through one SPC
 * writer. The SPC access factory comes from a static, replaceable instantiator that is read when
 * doWork runs. Progress is reported per device, and the export operations poll the task's cancel
 * state through a callback. Only after the writer has closed without an exception is the project
 * marked unmodified.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.device.api.IDACidItem;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.spc.ETSlot;
import de.galrivio.sopas.etlogic.spc.ETUser;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.api.spc.ISpcWriter;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcCancelCallback;
import de.galrivio.sopas.zero.api.spc.SpcProgressListener;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import javafx.collections.transformation.FilteredList;

/**
 * A task class for saving a project under a user-defined name.
 *
 */
public class SaveProjectAsTask extends GlobalTask<Void> {

	/**
	 * Options for specifying what data to save.
	 */
	public static enum SaveOption {
		/** Project-specific ScanJobs are to be saved. */
		INCLUDE_PROJECT_SCANJOBS
	}
	
	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SaveProjectAsTask.class); 

	private final File m_projectSaveLocation;
	private final List<IETDevice> m_devices;
	private final List<ScanJob> m_scanJobs;
	private final boolean m_rememberSaveLocation;
	
	/**
	 * Only INCLUDE_PROJECT_SCANJOBS is checked, in doWork; an empty set saves no scan jobs.
	 */
	private final EnumSet<? extends SaveOption> m_options;

	/**
	 * Assigned in doWork from the static instantiator, not in a constructor.
	 */
	private SpcAccessFactory m_spcAccessFactory;
	
	/**
	 * Static, so one instantiator is shared by every instance; by default it returns
	 * SpcAccessFactory.getInstance().
	 */
	private static ISpcAccessFactoryInstantiator ms_spcAccessFactoryInstantiator = SpcAccessFactory::getInstance;

	/** 
	 * Creates a task object for saving a project.
	 * 
	 * @param saveLocation	Location to save the project to.
	 * @param messageBoxHandler	MessageBoxHandler instance for handling messages.
	 * @param devices	Devices to be saved (not necessarily all OPERATING devices).
	 * @param rememberSaveLocation	Whether to remember the specified save location.
	 */
	public SaveProjectAsTask(File saveLocation, IMessageBoxHandler messageBoxHandler, List<IETDevice> devices,
			boolean rememberSaveLocation) {
		// Uses an empty option set, so this path never saves scan jobs.
		this(saveLocation, messageBoxHandler, devices, EnumSet.noneOf(SaveOption.class), rememberSaveLocation);
	}

	/**
	 * Creates a task object for saving a project.
	 * 
	 * @param saveLocation	Location to save the project to.
	 * @param messageBoxHandler	MessageBoxHandler instance for handling messages.
	 * @param devices	Devices to be saved (not necessarily all OPERATING devices).
	 * @param options	Set of options for specifying the data to save.
	 */
	public SaveProjectAsTask(File saveLocation, IMessageBoxHandler messageBoxHandler, List<IETDevice> devices, 
			EnumSet<? extends SaveOption> options) {
		// Always remembers the save location.
		this(saveLocation, messageBoxHandler, devices, options, true);
	}

	private SaveProjectAsTask(File saveLocation, IMessageBoxHandler messageBoxHandler, List<IETDevice> devices, 
			EnumSet<? extends SaveOption> options, boolean rememberSaveLocation) {
		super(RES.getString("SaveProjectAsTask.title"), true, new SaveProjectAsResultHandler(messageBoxHandler));
		m_options = options;
		m_rememberSaveLocation = rememberSaveLocation;
		// The stored location is normalized so its name ends in ".sopas".
		m_projectSaveLocation = correct(saveLocation);
		m_devices = devices;
		// Stays empty until doWork collects the project scan jobs.
		m_scanJobs = new LinkedList<ScanJob>();
	}
	
	/**
	 * Replaces the instantiator for every later doWork call on any instance, including tasks
	 * already constructed.
	 */
	public static void setSpcAccessFactoryInstantiator(ISpcAccessFactoryInstantiator instantiator) {
		ms_spcAccessFactoryInstantiator = instantiator;
	}

	/**
	 * The suffix test ignores case, so "Scan.SOPAS" is kept as is, while "/p/scan" becomes
	 * "/p/scan.sopas" and a bare "scan" with no parent becomes the relative "scan.sopas".
	 */
	private File correct(File saveLocation) {
		if (saveLocation.getName().toLowerCase().endsWith(".sopas")) {
			return saveLocation;
		}
		if (saveLocation.getParentFile() == null) {
			return new File(saveLocation.getName() + ".sopas");
		}
		return new File(saveLocation.getParentFile(), saveLocation.getName() + ".sopas");
	}

	@Override
	public Void doWork() throws Exception {
		// Recording happens before anything is written, so the recent-list entry and the project's
		// save location are set even if writing later fails.
		if (m_rememberSaveLocation) {
			AppContext.getBean("RecentProjectList", RecentProjectList.class)
					.addRecentProject(m_projectSaveLocation.getAbsolutePath());
			getProject().setSaveLocation(m_projectSaveLocation);
		}
		
		if (m_options.contains(SaveOption.INCLUDE_PROJECT_SCANJOBS)) {
			// collect those project-specific ScanJobs currently available
			IScanJobRepository l_repo = AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
			// FilteredList is a live view of its source, so if addJob adds to this same job list,
			// the copy made below is included at the addAll.
			FilteredList<ScanJob> l_saveableJobs = l_repo.getJobs().filtered(job -> job.getType().equals(ScanJob.ScanJobType.PROJECT_SCANJOB));
			// A copy is made only when the repository holds no project jobs and the current job is
			// not the default one; the current job property is read without a null check.
			if (l_saveableJobs.isEmpty() && !l_repo.currentScanJobProperty().get().isDefault()) {
				// if no project-specific ScanJobs available in the repository but there IS a selected "non-default" one,
				// then create new project-specific ScanJob out of the selected ScanJob
				ScanJob l_copy = ScanJobFactory.copyScanJob(l_repo.currentScanJobProperty().get());
				// Marking the copy PROJECT_SCANJOB makes it match the filter above.
				l_copy.setType(ScanJob.ScanJobType.PROJECT_SCANJOB);
				l_copy.setSelected(false);
				l_repo.addJob(l_copy);
			}
			// Copies the filtered jobs as they stand now; later repository changes do not affect
			// what is written.
			m_scanJobs.addAll(l_saveableJobs);
		}
		
		List<ETDeviceInfo> l_deviceInfos = new ArrayList<>();
		for (IETDevice l_etDevice : m_devices) {
			// Users and slots are set only when non-empty; otherwise the persistence object keeps
			// whatever it returned.
			ETDeviceInfo l_etDeviceInfo = getProject().getDevicePersistence(l_etDevice);
			List<ETUser> l_users = getUserLevels(l_etDevice);
			if (!l_users.isEmpty()) {
				l_etDeviceInfo.setUsers(l_users);
			}
			List<ETSlot> l_slots = getSlots(l_etDevice);
			if (!l_slots.isEmpty()) {
				l_etDeviceInfo.setSlots(l_slots);
			}
			l_deviceInfos.add(l_etDeviceInfo);
		}
		ProjectSettings l_projectSettings = getProject().getProjectSettings();
		ProjectViewSettings l_projectViewSettings = 
				AppContext.getBean("ProjectViewSettings", ProjectViewSettings.class);
		// The view type is always PLATE. Every device in m_devices is included, whether or not it
		// is available.
		ETSettings l_etSettings = new ETSettings(ETSettings.Viewtype.PLATE, l_deviceInfos, l_projectViewSettings, l_projectSettings);
		Project l_project = (Project)AppContext.getBean("Project");
		Optional<SystemConfiguration> l_optSysConf = l_project.getSystemConfiguration();
		// The instantiator is resolved here, so a replacement set before this point is the one
		// used.
		m_spcAccessFactory = ms_spcAccessFactoryInstantiator.getInstance();
		ISpcAccess l_spcAccess = m_spcAccessFactory.createSpcAccess();
		// try-with-resources closes the writer after all contributions, including the device
		// exports. The writer is labelled with the marketing version.
		try (ISpcWriter l_writer = l_spcAccess.createSpcWriter(m_projectSaveLocation,
				"SOPAS Engineering Tool [" + VersionInfo.getMarketingVersion() + "]")) {
			try (InputStream l_streamedEtSettings = l_etSettings.createInputStream()) {
				l_writer.addContribution("ETSettings.xml", l_streamedEtSettings);
				// The system configuration is written only when the project has one.
				if (l_optSysConf.isPresent()) {
					InputStream l_is = l_optSysConf.get().createInputStream();
					l_writer.addContribution("SystemConfiguration.xml", l_is);
					l_is.close();
				}
				
				// Each scan job becomes its own contribution, in list order.
				for (ScanJob l_scanJob : m_scanJobs) {
					l_writer.addScanJobContribution(ScanJobFactory.createInputStream(l_scanJob));
				}

				// The loop uses an index because the position feeds the progress listener.
				for (int l_currentIndex = 0; l_currentIndex < m_devices.size(); l_currentIndex++) {
					IETDevice l_device = m_devices.get(l_currentIndex);
					// Unavailable devices are skipped for export, though their device info is
					// already in ETSettings.
					if (l_device.isAvailable()) {
						List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
						if (l_device.getConflictingParameters() != null) {
							for (ISpcReadingConflict l_conflict : l_device.getConflictingParameters()) {
								// Only NOT_AVAILABLE conflicts are passed on; conflicts with any
								// other cause are dropped.
								if (l_conflict.getConflictCause() == ISpcReadingConflict.ConflictCause.NOT_AVAILABLE) {
									// ignore "NOT_AVAILABLE" as a desired non-conflict (when reading from a possibly selectable device)
									l_conflicts.add(l_conflict);
								}
							}
						}
						
						// call() runs the export right away against the shared writer, so the
						// exports follow one another in device order.
						l_device.getOperationFactory().createExportOperation(l_writer, l_conflicts,
								spcProgressListener(l_currentIndex, m_devices.size()), spcCancelSupport()).call();
					}
				}
			}
		}
		// Not reached if any step above throws.
		getProject().setModified(false);
		return null;
	}

	/**
	 * Returns an entry for each supported level that is marked as stored in the project and has a
	 * non-null password. An unavailable device yields an empty list, so setUsers is skipped.
	 */
	private List<ETUser> getUserLevels(IETDevice etDevice) {
		if (!etDevice.isAvailable()) {
			return Collections.emptyList();
		}
		List<DAUserLevel> l_supportedUserLevels = etDevice.getCoreDevice().getAuthenticator().getSupportedUserLevels();
		List<ETUser> l_users = new ArrayList<>();
		for (DAUserLevel l_level : l_supportedUserLevels) {
			if (etDevice.getCoreDevice().getAuthenticator().isLevelStoredInProject(l_level)) {
				String l_password = etDevice.getCoreDevice().getAuthenticator().lookupPassword(l_level);
				if (l_password != null) {
					ETUser l_user = new ETUser(l_level.intValue(), l_password);
					l_users.add(l_user);
				}
			}
		}
		return l_users;
	}

	/**
	 * Only system devices have slots. Each slot is cast to ETSlotModelContext, so a slot of
	 * another type throws ClassCastException. Each entry pairs the slot id with its core device
	 * UID.
	 */
	private List<ETSlot> getSlots(IETDevice etDevice) {
		if (!etDevice.isSystem()) {
			return Collections.emptyList();
		}
		
		ArrayList<ETSlot> l_slots = new ArrayList<ETSlot>();
		etDevice.toSystem().getSystemSlots().forEach(slot -> {
			ETSlotModelContext l_slot = (ETSlotModelContext) slot;
			ETSlot l_etSlot = new ETSlot(l_slot.getId(), l_slot.getCoreDevice().getUID());
			l_slots.add(l_etSlot);
		});
		return l_slots;
	}

	/**
	 * Looked up in the application context on each call.
	 */
	private Project getProject() {
		return AppContext.getBean("Project", Project.class);
	}

	// overall progress: index of the current device plus its own fraction, out of all devices
	private SpcProgressListener spcProgressListener(final int currentDevice, final int allDevices) {
		return new SpcProgressListener() {
			@Override
			public void progess(IDADevice device, IDACidItem variable, int done, int total) {
				// Example: device index 1 of 3 reporting 5 of 10 gives 1.5 out of 3, i.e. half
				// done overall. A total of 0 counts as no step progress.
				double l_stepProgress = 0;
				if (total != 0) {
					l_stepProgress = (double)done / (double)total;
				}
				double l_overallProgress = currentDevice + l_stepProgress;
				SaveProjectAsTask.this.updateProgress(l_overallProgress, allDevices);
			}
		};
	}

	/**
	 * Reads the task's cancel state each time it is asked, so a cancel during export is seen at
	 * the next poll.
	 */
	private SpcCancelCallback spcCancelSupport() {
		return new SpcCancelCallback() {
			@Override
			public boolean isCancelled() {
				return SaveProjectAsTask.this.isCancelled();
			}
		};
	}

	/**
	 * Runs doWork directly in the calling thread, routing progress to the given interceptor. The
	 * finally clears the interceptor even when doWork throws.
	 */
	public Void execute(ITaskProgressSupport progressInterceptor) throws Exception {
		try {
			setProgressInterceptor(progressInterceptor);
			return doWork();
		} finally {
			setProgressInterceptor(null);
		}
	}
}
