/*
 * Rebuilds the application's project from a saved project file, or with m_append adds that file's
 * devices to the open project, as a background task that reports progress. doWork opens an SPC
 * reader and reads ETSettings.xml, which holds the project name, password, view settings and
 * per-device layout. It then adds devices in up to three passes that share a list of handled
 * devices, and reads scan jobs and the system configuration. Each device goes through
 * addToProject: add, import data, start a soft sensor, optionally go online. Subtasks report
 * through this task, and the shared step counters m_currentStep and m_overallSteps drive the
 * overall progress bar.
 */
package de.galrivio.sopas.etlogic.tasks.openproject;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.RecentProjectList;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.project.ProjectViewSettings;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobFactory;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.spc.DeviceImportTask;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.spc.ETSlot;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.spc.SystemImportTask;
import de.galrivio.sopas.etlogic.spc.system.SystemConfiguration;
import de.galrivio.sopas.etlogic.tasks.ConnectToSoftSensorTask;
import de.galrivio.sopas.etlogic.tasks.IProjectPasswordCallback;
import de.galrivio.sopas.etlogic.tasks.NewProjectTask;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.deletedevice.DeleteDeviceTask;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.util.MessageLocalizer;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.framework.device.model.CommState;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.ISpcVersion;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.stage.Window;

import javax.xml.bind.JAXBException;

/**
 * Task to open a project.
 */
public class OpenProjectTask extends GlobalTask<OpenProjectResult> {

	/**
	 * Gets a FINE entry when a device is skipped as a duplicate and an INFO entry when going
	 * online fails while opening.
	 */
	private static final Logger LOG = Logger.getLogger(OpenProjectTask.class.getName());

    /**
     * A progress support for calculating values of {@link #updateProgress(long, long)} correctly.
     */
    public class SubETProgressSupport implements ITaskProgressSupport {

        /**
         * Added to every long maxValue this support forwards, so a subtask's range is stretched by
         * extra steps; for example updateProgress(3, 10) with 2 additional steps reaches the outer
         * task as (3, 12).
         */
        private final long m_additionalSteps;

        /**
         * Creates a new {@link SubETProgressSupport}.
         *
         * @param additionalSteps  Additionally to include by {@link #updateProgress(long, long)}
         */
        public SubETProgressSupport(final int additionalSteps) {
			m_additionalSteps = additionalSteps;
		}

		@Override
		public boolean isCancelled() {
			// Delegates to the enclosing task, so a cancel on the open-project task is also seen
			// by any subtask polling this support.
			return OpenProjectTask.this.isCancelled();
		}

		@Override
		public void updateMessage(final String message) {
			OpenProjectTask.this.updateMessage(message);
		}

		/**
		 * Only the long overload is forwarded; progress reported with doubles through this support
		 * never reaches the outer task.
		 */
		@Override
		public void updateProgress(final double currentValue, final double maxValue) {
			// Do nothing.
		}

		@Override
		public void updateProgress(final long currentValue, final long maxValue) {
			OpenProjectTask.this.updateProgress(currentValue, maxValue + m_additionalSteps);
		}

		@Override
		public String getTitle() {
			return OpenProjectTask.this.getTitle();
		}
    }

    /**
     * Source of every localized dialog title, message and progress text used by this task.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(OpenProjectTask.class);

    private final File m_fileLocation;
    private final ValidationHandler m_validationHandler;
    /**
     * Set after the delegated constructor returns, so it is only true when a public constructor
     * with an append argument passes true. In append mode the save location, project name and
     * existing devices are kept, duplicates are checked, the source is DROP and the project ends
     * up marked modified.
     */
    private boolean m_append = false;
    /**
     * Starts at the number of removed devices and is raised once per addToProject call, so
     * progress counts both removal and adding.
     */
    private int m_currentStep;
    private int m_overallSteps;
    private final Window m_owner;
    private final OpenProjectResult m_result;
    /**
     * Makes the go-online question come up at most once per run; the answer in
     * m_goOnlineWithDevices then applies to every later device.
     */
    private boolean m_askedUserWhetherToGoOnline = false;
    /**
     * Starts true, so when no device triggers the question, devices and systems saved as ONLINE
     * still try to go online if their other conditions hold.
     */
    private boolean m_goOnlineWithDevices = true;

	/**
	 * Strips communications this installation cannot handle from the read settings before anything
	 * else uses them.
	 */
	private UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler
		= new UnsupportedCommunicationHandler();

    /**
     * Constructs a {@link OpenProjectTask} object.
     *
     * @param fileLocation
     *            the location of the project file
     * @param owner
     *            the parent window for the subtask
     * @param append flag indicating whether to append devices to existing project (drag and drop).
     */
    public OpenProjectTask(
    		final File fileLocation,
    		final Window owner,
    		final boolean append) {
    	// Passes null for the result handler, password callback and parameterset callback;
    	// m_append is assigned only after the delegated constructor has run.
    	this(fileLocation, null, null, owner, null);
        m_append = append;
    }

    /**
     * Constructs a {@link OpenProjectTask} object.
     *
     * @param fileLocation
     *            the location of the project file
     * @param resultHandler
     *            handler for results
     * @param passwordCallback callback for needed passwords
     * @param owner
     *            the parent window for the subtask
     * @param append flag indicating whether to append devices to existing project (drag and drop).
     * @param parametersetSelectionCallback
     *     a callback to retrieve a selection for the parameterset to use for configurateable
     *     contributions (e.g. executable contributions).
     */
    public OpenProjectTask(
    		final File fileLocation,
    		final IResultHandler<OpenProjectResult> resultHandler,
            final IProjectPasswordCallback passwordCallback,
    		final Window owner,
    		final boolean append,
			final IParametersetSelectionCallback parametersetSelectionCallback) {
		this(fileLocation, resultHandler, passwordCallback, owner, parametersetSelectionCallback);
        m_append = append;
    }

    /**
     * Constructs a {@link OpenProjectTask} object.
     *
     * @param fileLocation
     *            the location of the project file
     * @param resultHandler
     *            handler for results
     * @param passwordCallback callback for needed passwords
     * @param parametersetSelectionCallback
     *     a callback to retrieve a selection for the parameterset to use for configurateable
     *     contributions (e.g. executable contributions).
     * @param owner
     *            the parent window for the subtask
     */
    public OpenProjectTask(
    		final File fileLocation,
    		final IResultHandler<OpenProjectResult> resultHandler,
            final IProjectPasswordCallback passwordCallback,
    		final Window owner,
    		final IParametersetSelectionCallback parametersetSelectionCallback) {
        // One ValidationHandler is both handed to the GlobalTask superclass and kept in
        // m_validationHandler, which later chooses the parameterset for each imported device.
        this(new ValidationHandler(owner, passwordCallback, fileLocation, parametersetSelectionCallback),
        		fileLocation, resultHandler, owner);
    }

    private OpenProjectTask(final ValidationHandler validationHandler,
    		final File fileLocation,
    		final IResultHandler<OpenProjectResult> resultHandler,
            final Window owner) {
        // The title comes from the resource bundle; the validation and result handlers are passed
        // through unchanged.
        super(RES.getString("OpenProjectTask.title"), true, validationHandler, resultHandler);
        m_validationHandler = validationHandler;
        m_owner = owner;
        m_fileLocation = fileLocation;
        m_result = new OpenProjectResult();
        m_currentStep = 0;
        m_overallSteps = 0;

        // The file enters the recent-project list on the FX thread, and construction blocks until
        // that is done, so the entry exists before doWork runs and whether or not opening
        // succeeds.
        FXUtil.runLaterAndWait(() -> AppContext.getBean("RecentProjectList", RecentProjectList.class).addRecentProject(fileLocation.getAbsolutePath()));
    }

    /**
     * Returns m_result with the devices sorted into available, unavailable and to-rearrange, or
     * null on cancel, after which the project has been reset to an empty one.
     */
    @Override
    public OpenProjectResult doWork() throws Exception {

        // A soft project dropped to the project will not change the
        // project save location
        boolean modifySaveLocation = !m_append;
        // Dropping a file onto an open project keeps the current save location; only a full open
        // points saving at the opened file.
        if (modifySaveLocation) {
            getProject().setSaveLocation(m_fileLocation);
        }

        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
        // The reader is closed by try-with-resources on every exit, including the early null
        // returns on cancel and the ProjectFullException path.
        try (ISpcReader l_reader = l_spcAccess.createSpcReader(m_fileLocation)) {

            	updateMessage(RES.getString("OpenProjectTask.read.settings"));

            	// first remove unsupported communications
            	ETSettings l_etSettings = null;

            	// An SpcException while reading or applying the settings is swallowed. If reading
            	// fails, l_etSettings stays null and the device passes fall back to the device
            	// list in the meta info. IOException and JAXBException are not caught here and
            	// abort the whole open.
            	try {
            		l_etSettings = readEtSettingsFrom(l_reader);
            		l_etSettings = m_unsupportedCommunicationsHandler
            				.removeUnsupportedCommunications(l_etSettings);


            		updateMessage(RES.getString("OpenProjectTask.apply.settings"));
            		// Overwriting the read name with the current one means updateProjectSettings
            		// leaves the open project's name unchanged.
            		if (m_append) {
            			// keep the name of the current project, only the devices are added
            			l_etSettings.getProjectSettings().setName(((Project) AppContext
            					.getBean("Project")).getName());
            		}

            		updateProjectSettings(l_etSettings, m_fileLocation);
            		updateProjectViewSettings(l_etSettings);
            	} catch (SpcException ex) {
            		//not an critical error
            	}

                ISpcMetaInfo l_spcMetaInfo = l_reader.readSpcMetaInfo();
                // With settings, the step count is the settings' device count, otherwise the meta
                // info's count; this must match the number of addToProject calls for the bar to
                // end at 100%.
                int l_addSteps = determineAddSteps(l_etSettings, l_spcMetaInfo.getDeviceInfos().size());
                int l_removeSteps = getProject().getDevices().size();
                // Example: 3 existing devices and 5 to add gives 8 steps with m_currentStep
                // starting at 3, so the first added device reports 4/8. In append mode nothing is
                // removed, so the same file gives 5 steps starting at 0.
                if (m_append) {
                    m_overallSteps = l_addSteps;
                    l_removeSteps = 0;
                } else {
                    m_overallSteps = l_removeSteps + l_addSteps;
                    updateMessage(RES.getString("OpenProjectTask.cleanup.existing.devices"));
                    // Every device of the current project is deleted before the new ones are
                    // added; the message box is parented to the owner's scene window.
                    new DeleteDeviceTask(getProject().getDevices(), new FXMessageBoxHandler(m_owner.getScene().getWindow()), true).doWork();
                }

                m_currentStep = l_removeSteps;

                updateMessage(RES.getString("OpenProjectTask.add.new.devices"));
                // One synch-check handler, sized by the meta-info device count, is shared by all
                // devices of the first pass only; later passes pass null.
                ISynchCheckCallback l_synchCheckCallback = new SynchCheckHandler(l_spcMetaInfo.getDeviceInfos().size());

                // Collects devices which have already been ticked
                List<ETDeviceInfo> l_tickedDevices = new ArrayList<>();

                // First pass: devices listed in both the meta info and the settings, in meta-info
                // order. Meta devices with no settings entry are skipped here, and when there are
                // no settings every device is skipped.
                for (ISpcDeviceInfo l_deviceInfo : l_spcMetaInfo.getDeviceInfos()) {

                	// Cancel is checked once per device. It resets to an empty project even in
                	// append mode and returns null instead of m_result.
                	if (isCancelled()) {
                		cleanUpProject();
                		return null;
                	}

                    ETDeviceInfo l_etDeviceInfo = null;
                    if (l_etSettings != null) {
                        l_etDeviceInfo = l_etSettings.getDevice(l_deviceInfo.getUID());
                    }

                    if (l_etDeviceInfo == null) {
                        continue;
                    }

                    // Only this pass can ask the go-online question, because only here does the
                    // device come with stored meta info.
                    determineGoonline(l_etDeviceInfo);
                    adjustGridPosition(l_spcMetaInfo.getVersion(), l_etDeviceInfo);

                    // In append mode a device whose UID is already in the project is skipped but
                    // still recorded as handled below, so later passes do not try it again.
                    if (!m_append) {
                		addToProject(l_etDeviceInfo, l_deviceInfo, l_reader,
                			l_spcMetaInfo.getDeviceInfos(), l_synchCheckCallback);
                    } else if (!projectContainsDevice(l_etDeviceInfo)) {
                		addToProject(l_etDeviceInfo, l_deviceInfo, l_reader,
                			l_spcMetaInfo.getDeviceInfos(), l_synchCheckCallback);
            		}

                    l_tickedDevices.add(l_etDeviceInfo);
                }

                // Second pass: devices present only in the settings are added with no SPC device
                // info, device list or synch-check callback.
                if (l_etSettings != null) {
                    List<ETDeviceInfo> l_settingsDevices = l_etSettings.getDevices();
                    for (ETDeviceInfo l_etDeviceInfo : l_settingsDevices) {

                    	if (isCancelled()) {
                    		cleanUpProject();
                    		return null;
                    	}

                        if (l_tickedDevices.contains(l_etDeviceInfo)) {
                            // Device has already been ticked.
                            continue;
                        }

                        adjustGridPosition(l_spcMetaInfo.getVersion(), l_etDeviceInfo);

                        if (!m_append) {
                            addToProject(
                            		l_etDeviceInfo,
                            		null,
                            		l_reader,
                            		null,
                            		null);
                        } else if (!projectContainsDevice(l_etDeviceInfo)) {
                            addToProject(
                            		l_etDeviceInfo,
                            		null,
                            		l_reader,
                            		null,
                            		null);
                        }

                        l_tickedDevices.add(l_etDeviceInfo);
                    }
                } else {
                    // Fallback when no settings could be read: an ETDeviceInfo is built from each
                    // meta entry's UID, device name and version, so these devices get default
                    // layout and connection data.
                    List<ISpcDeviceInfo> l_deviceInfos = l_spcMetaInfo.getDeviceInfos();
                    for (ISpcDeviceInfo l_spcDeviceInfos : l_deviceInfos) {

                    	if (isCancelled()) {
                    		cleanUpProject();
                    		return null;
                    	}

                        ETDeviceInfo l_etDeviceInfo = new ETDeviceInfo(
                        		l_spcDeviceInfos.getUID(), new SDDIdent(
                                    		l_spcDeviceInfos.getDeviceName(),
                                    		l_spcDeviceInfos.getDeviceVersion()));

                        if (l_tickedDevices.contains(l_etDeviceInfo)) {
                            // Device has already been ticked.
                            continue;
                        }

                        adjustGridPosition(l_spcMetaInfo.getVersion(), l_etDeviceInfo);

                        if (!m_append) {
                            addToProject(
                            		l_etDeviceInfo,
                            		null,
                            		l_reader,
                            		null,
                            		null);
                        } else if (!projectContainsDevice(l_etDeviceInfo)) {
                            addToProject(
                            		l_etDeviceInfo,
                            		null,
                            		l_reader,
                            		null,
                            		null);
                        }

                        l_tickedDevices.add(l_etDeviceInfo);
                    }
                }

                // read scanjobs
                getScanJobRepository().clearJobsByType(ScanJob.ScanJobType.PROJECT_SCANJOB);
                // Each job from the file is tagged as a project job and added unselected.
                for (ScanJob l_scanJob : readScanJobs(l_spcMetaInfo, l_reader)) {
                    l_scanJob.setType(ScanJob.ScanJobType.PROJECT_SCANJOB);
                    l_scanJob.setSelected(false);
                    getScanJobRepository().addJob(l_scanJob);
                }

                // A fresh open counts as unmodified, while appended devices leave unsaved changes,
                // so the project is marked modified.
                if (!m_append) {
                    ((Project) AppContext.getBean("Project")).setModified(false);
                } else {
                    ((Project) AppContext.getBean("Project")).setModified(true);
                }

                // now read the system configuration
                try {
                    // The system configuration is optional: an SpcException leaves the current one
                    // in place, while other read failures propagate.
                    SystemConfiguration l_systemConfiguration = readSystemConfigurationFrom(l_reader);
                    getProject().setSystemConfiguration(l_systemConfiguration);
                } catch (SpcException ex) {
                    //not an critical error
                }

                return m_result;
        } catch (ProjectException.ProjectFullException ex) {
            // When the project cannot take more devices, an error box is shown and blocks until
            // closed; the devices added so far stay and the partial m_result is returned.
            MessageBoxContent l_messageBoxContent = MessageBoxContent.ErrorBuilder.create().dialogTitle(OpenProjectTask.RES
                    .getString("OpenProjectTask.title")).title(OpenProjectTask.RES.getString("project.full.info.title")).message(OpenProjectTask.RES
                    .getMessage("project.full.info.message", 64)).build();
			new FXMessageBoxHandler(m_owner).handleAndWait(l_messageBoxContent);
        }
        return m_result;
    }

	/**
	 * Uses the settings' device count when settings exist, because the settings then decide which
	 * devices are added; otherwise uses the meta-info count.
	 */
	private int determineAddSteps(
			final ETSettings etSettings,
			final int spcMetaInfoNumberOfDevices) {

        int l_addSteps;
        if (etSettings != null) {
            l_addSteps = etSettings.getDevices().size();
        } else {
            l_addSteps = spcMetaInfoNumberOfDevices;
        }
		return l_addSteps;
	}

	private void adjustGridPosition(
			final ISpcVersion version,
			final ETDeviceInfo deviceInfo) {
        // Only files with a major version below 4 are scaled. Example: grid X 10 becomes
        // ceil(10.5) = 11 and grid Y 10 becomes ceil(11.5) = 12; free positions get the same
        // factors without rounding.
        if (version.getMajorVersion() < 4) {
            //update grid positions to the new grid size
            deviceInfo.setGridPositionX(Math.ceil(
            		deviceInfo.getGridPositionXProperty().get() * 1.05f));
            deviceInfo.setGridPositionY(Math.ceil(
            		deviceInfo.getGridPositionYProperty().get() * 1.15f));
            deviceInfo.setFreePositionX(
            		deviceInfo.getFreePositionXProperty().get() * 1.05f);
            deviceInfo.setFreePositionY(
            		deviceInfo.getFreePositionYProperty().get() * 1.15f);
        }
	}


	/**
	 * Asks only for a device saved as ONLINE that has connection settings or a soft-sensor
	 * connection, and only if nobody was asked yet in this run.
	 */
	private void determineGoonline(final ETDeviceInfo etDeviceInfo)
			throws InvocationTargetException {
        boolean l_hasConnectionSettings =
        		etDeviceInfo.getSettings() != null || etDeviceInfo.isConnectedToSoftSensor();
        boolean l_hasToAskForGoOnlineWithDevices =
        		etDeviceInfo.getCommState() == CommState.ONLINE
        		&& l_hasConnectionSettings
        		&& !m_askedUserWhetherToGoOnline;
        if (l_hasToAskForGoOnlineWithDevices) {
            // The question runs on the FX thread and the task thread waits for the answer.
            DialogOption l_option = FXUtil.callLaterAndWait(() ->
                    MessageBox.QuestionBuilder.create().owner(m_owner).dialogTitle(
                    		OpenProjectTask.RES.getString("OpenProjectTask.title"))
                    	.title(OpenProjectTask.RES.getString("question.goonline.title"))
                    	.silent("import.goonline")
                    	.message(OpenProjectTask.RES.getString("question.goonline.message"))
                    	.hideCancel().build().showModal());
            // Any answer other than YES turns going online off for every device processed after
            // this point.
            m_goOnlineWithDevices = DialogOption.YES == l_option;
            m_askedUserWhetherToGoOnline = true;
        }
	}


	/**
	 * Runs NewProjectTask directly, replacing whatever was added so far with an empty project.
	 */
	private void cleanUpProject() throws Exception {
		// reset to an empty project
		new NewProjectTask(new FXMessageBoxHandler(m_owner)).doWork();
	}


	/**
	 * Adds one device or system and sorts it into m_result. A GoOnlineException from the
	 * soft-sensor or go-online step is caught here, and the device goes to the rearrange list
	 * instead. Any other exception, including ProjectFullException, leaves this method.
	 */
	private void addToProject(
			final ETDeviceInfo etDeviceInfo,
			final ISpcDeviceInfo spcDeviceInfo,
			final ISpcReader spcReader,
			final List<ISpcDeviceInfo> spcDeviceInfos,
			final ISynchCheckCallback synchCheckCallback)
			throws Exception {
        // Raised before the work, so the final updateProgress reports this device as finished.
        m_currentStep++;

        FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_owner);
        try {
            // Prefixes each localized message with the device and location, for example "Scanner
            // (Hall 1): <message>", and forwards raw progress to this task.
            IMessageListener l_messageListener = new IMessageListener() {

                public void receive(final IMessage message) {
                    String l_deviceName = etDeviceInfo.getDeviceName();
                    String l_locationName = etDeviceInfo.getLocationName();
                    String l_message = MessageLocalizer.localize(message);
                    updateMessage(l_deviceName + " (" + l_locationName + "): " + l_message);
                }

                public void progress(final long done, final long total) {
                    updateProgress(done, total);
                }
            };

            IETDevice l_device = null;
            // Order for a plain device: add it to the project, import its data, start its soft
            // sensor if it had one, then go online.
            if (!etDeviceInfo.isSystem()) {
                l_device = getProject().addDevice(etDeviceInfo,
                        spcDeviceInfo, spcReader, l_messageListener, source(),
                        l_messageBoxHandler);

                importDeviceData(spcDeviceInfo, spcReader, l_device, l_messageBoxHandler);
                startSoftSensor(etDeviceInfo, l_device);
                goOnlineForDevice(etDeviceInfo, l_messageBoxHandler, m_goOnlineWithDevices,
                                    l_device, synchCheckCallback);
            } else {
                // A system gets the whole meta-info device list and its saved slots for its
                // import. The connection-key update event is fired before any attempt to go
                // online.
                l_device = getProject().addSystem(etDeviceInfo,
                        spcDeviceInfo, spcReader, l_messageListener, source(),
                        l_messageBoxHandler);

                importSystemData(spcDeviceInfo, spcReader,
                				l_device.toSystem(), l_messageBoxHandler, spcDeviceInfos,
                				etDeviceInfo.getSlots(), m_owner);
                getProject().fireConnectionKeyUpdated();
                goOnlineForSystem(etDeviceInfo, l_messageBoxHandler, m_goOnlineWithDevices,
                               l_device, synchCheckCallback);
            }
            // Reached only when no GoOnlineException occurred, so a device ends up in exactly one
            // of the available, unavailable or rearrange lists.
            if (l_device.isAvailable()) {
                m_result.addAvailable(l_device);
            } else {
                m_result.addUnavailable(l_device);
            }
        } catch (ProjectException.GoOnlineException l_exception) {
            LOG.log(Level.INFO, "Could not go online during open project.", l_exception);
            m_result.addRearrange(l_exception.getDevice());
        }
        // Runs after a caught GoOnlineException too, so progress still advances for that device.
        updateProgress(m_currentStep, m_overallSteps);
	}


	private void goOnlineForSystem(
			final ETDeviceInfo etDeviceInfo,
			final IMessageBoxHandler messageBoxHandler,
			final boolean goOnlineWithDevices,
			final IETDevice device,
			final ISynchCheckCallback synchCheckCallback) throws ProjectException.GoOnlineException {

		// A system goes online if the user agreed, it was saved ONLINE and it is available; unlike
		// a plain device, no connection key or settings are checked.
		boolean onlineFlag = goOnlineWithDevices
			&& CommState.ONLINE.equals(etDeviceInfo.getCommState())
			&& device.isAvailable();

		if (onlineFlag) {
			try {
				GoOnlineTask l_goOnlineTask = device.getTaskFactory().createGoOnlineTask(
						GoOnlineStrategy.SYNCHRONIZE,
						messageBoxHandler, synchCheckCallback, null, null);

				// Routes the go-online task's progress and messages through this task.
				l_goOnlineTask.setProgressInterceptor(this);
				l_goOnlineTask.doWork();
			} catch (Exception e) {
				// Any failure is wrapped with the device so addToProject can record it for
				// rearranging.
				throw new ProjectException.GoOnlineException(device, e);
			}
		}
	}


	private void goOnlineForDevice(
			final ETDeviceInfo etDeviceInfo,
			final IMessageBoxHandler messageBoxHandler,
			final boolean goOnlineWithDevices,
			final IETDevice device,
			final ISynchCheckCallback synchCheckCallback) throws ProjectException.GoOnlineException {

		//No connection key, no online
		boolean onlineFlag = device.getConnectionKey() != null
			&& goOnlineWithDevices
			&& CommState.ONLINE.equals(etDeviceInfo.getCommState())
			&& device.getSettings() != null
			&& device.isAvailable();

		if (onlineFlag) {
			try {
				GoOnlineTask l_goOnlineTask = device.getTaskFactory().createGoOnlineTask(
						GoOnlineStrategy.SYNCHRONIZE,
						messageBoxHandler, synchCheckCallback, null, null);

				l_goOnlineTask.setProgressInterceptor(this);
				l_goOnlineTask.doWork();
			} catch (Exception e) {
				throw new ProjectException.GoOnlineException(device, e);
			}
		}
	}


	private void importDeviceData(
			final ISpcDeviceInfo spcDeviceInfo,
			final ISpcReader spcReader,
			final IETDevice device,
			final IMessageBoxHandler messageBoxHandler) throws Exception {

        // The parameterset is picked by the validation handler from the device's SPC info; devices
        // from the later passes pass null SPC info here.
        DeviceImportTask l_importTask =
            new DeviceImportTask(device, spcDeviceInfo, spcReader,
            		m_validationHandler.getSelectedParameterset(spcDeviceInfo),
            		messageBoxHandler);
        l_importTask.setProgressInterceptor(this);
        l_importTask.doWork();
	}


	private void importSystemData(
			final ISpcDeviceInfo spcDeviceInfo,
			final ISpcReader spcReader,
			final IETSystem system,
			final IMessageBoxHandler messageBoxHandler,
			final List<ISpcDeviceInfo> spcDeviceInfos,
			final List<ETSlot> slots,
			final Window owner) throws Exception {

        SystemImportTask l_importTask =
            new SystemImportTask(system, spcDeviceInfo, spcReader,
                        messageBoxHandler, spcDeviceInfos, slots, owner);
        // The system import runs with this task passed in, rather than through
        // setProgressInterceptor as the other subtasks are.
        l_importTask.execute(this);
	}


	private void startSoftSensor(
			final ETDeviceInfo etDeviceInfo,
			final IETDevice device) throws ProjectException.GoOnlineException {
        // startup the soft sensor
        if (etDeviceInfo.isConnectedToSoftSensor()) {
            ISoftSensorManager l_softSensorManager =
                AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
            SoftSensorIdent l_softSensorIdent =
                l_softSensorManager.getSoftSensorIdentFor(device.getIdent());
            try {
                CommunicationSettings l_realDeviceSettings = null;
                if (etDeviceInfo.getSoftSensorRealDeviceCommunicationSettings() != null) {
                    l_realDeviceSettings =
                        new CommunicationSettings(
                        		etDeviceInfo.getSoftSensorRealDeviceCommunicationSettings().getSettings(),
                        		etDeviceInfo.getSoftSensorRealDeviceCommunicationSettings().getHubAddress());
                }
                ConnectToSoftSensorTask l_startSoftSensorTask = new ConnectToSoftSensorTask(
                		l_softSensorManager, l_softSensorIdent, l_realDeviceSettings,
                                    device, new FXMessageBoxHandler(m_owner));
                l_startSoftSensorTask.setProgressInterceptor(this);
                l_startSoftSensorTask.doWork();
            } catch (Exception e) {
            	// Failure to start the soft sensor is treated like a failed go-online: wrapped,
            	// and the device ends up on the rearrange list.
            	throw new ProjectException.GoOnlineException(device, e);
            }
        }
	}


	/**
	 * Tells the project whether a device came from dropping a file onto it or from opening a
	 * project.
	 */
	private IETDevice.Source source() {
        IETDevice.Source l_source;

        if (m_append) {
            l_source = IETDevice.Source.DROP;
        } else {
            l_source = IETDevice.Source.PROJECT;
        }

        return l_source;
	}


	/**
	 * Returns true only for a UID clash, after showing an error that names the existing device's
	 * label. A clash in connection settings shows an error too, but the method then returns false,
	 * so the caller still adds that device.
	 */
	private boolean projectContainsDevice(final ETDeviceInfo deviceInfo) {

        for (IETDevice l_deviceInProject : getProject().getDevices()) {
            if (l_deviceInProject.getUID().equals(deviceInfo.getUID())) {
                //here we have already a device with the same ID in the project!
                LOG.log(Level.FINE, "A device with same UID does exist already."
                				+ " Therefore skipping this device.");

                // Blocks the task thread until the user closes the dialog, so dialogs for several
                // duplicates appear one after another.
                FXUtil.runLaterAndWait(() ->
                	MessageBox.ErrorBuilder.create()
                		.owner(m_owner)
                		.dialogTitle(RES.getString(
                				"OpenProjectTask.open.appenddevices.title"))
                		.title(RES.getString(
                				"project.open.devicecannotbeadded.title"))
                		.message(RES.getMessage(
                				"project.open.devicecannotbeadded.duplicate.uid.message",
                				l_deviceInProject.labelProperty().getValue())).build().showModal());

                return true;
            }
        }

        if (getProject().contains(deviceInfo.getSettings(), deviceInfo.getHubAddress(), deviceInfo.isSystem())) {
            //here we have already a device with the same connection settings in the project!
            LOG.log(Level.FINE, "A device with same connection settings does exist already."
                            +deviceInfo);
            // Built on the task thread as, for example, a newline then "Name(Location), 1.0", and
            // inserted into the localized message.
            String l_device = "\n"+deviceInfo.getDeviceName()+"(" + deviceInfo.getLocationName()
                            +"), " + deviceInfo.getDeviceVersion();

			FXUtil.runLaterAndWait(() -> {
						String l_dialogTitle = RES.getString("OpenProjectTask.title");
						String l_title = RES.getString("project.open.skipping.connectionsettings.title");
						String l_message =
								RES.getMessage("project.open.skipping.connectionsettings.message", l_device);

						MessageBox.ErrorBuilder
								.create()
								.owner(m_owner)
								.dialogTitle(l_dialogTitle)
								.title(l_title)
								.message(l_message).build().showModal();
					}
				);
        }
        return false;
	}


    /**
     * An empty or missing password clears the project password. The name goes through
     * Platform.runLater without waiting, so it may be applied after doWork has moved on. Without
     * project settings, the file name becomes the project name.
     */
    private void updateProjectSettings(final ETSettings settings,
    			final File projectFile) {
        final ProjectSettings l_projectSettings = settings.getProjectSettings();
        final Project l_project = getProject();

        if (l_projectSettings != null) {
            String l_prjPassword = l_projectSettings.getPassword();

            if (l_prjPassword != null && l_prjPassword.length() > 0) {
                l_project.setPassword(l_prjPassword);
            } else {
                l_project.setPassword(null);
            }
            Platform.runLater(new Runnable() {
                @Override
                public void run() {
                    l_project.setName(l_projectSettings.getName());
                }
            });
        } else {
            if (projectFile != null) {
                Platform.runLater(new Runnable() {
                    @Override
                    public void run() {
                        l_project.setName(projectFile.getName());
                    }
                });
            }

        }
    }

    private void updateProjectViewSettings(final ETSettings settings) {
        ProjectViewSettings l_projectViewSettings = AppContext.getBean("ProjectViewSettings",
                ProjectViewSettings.class);
        // Copies the file's view settings into the shared ProjectViewSettings bean.
        l_projectViewSettings.update(settings.getProjectViewSettings());
    }

    private ETSettings readEtSettingsFrom(final ISpcReader reader) throws IOException, JAXBException, SpcException {
        // Each contribution stream is closed by try-with-resources; a missing or invalid
        // contribution surfaces as one of the declared exceptions.
        try (InputStream l_fromInputStream = reader.openContribution("ETSettings.xml")) {
            return ETSettings.create(l_fromInputStream);
        }
    }

    private SystemConfiguration readSystemConfigurationFrom(final ISpcReader reader)
    		throws JAXBException, IOException, SpcException {
        try (InputStream l_inputStream = reader.openContribution("SystemConfiguration.xml")) {
            return SystemConfiguration.create(l_inputStream);
        }
    }

    private List<ScanJob> readScanJobs(final ISpcMetaInfo metaInfo, final ISpcReader reader)
    		throws IOException, JAXBException, SpcException {

        // Creates one job per scan-job contribution, in meta-info order; the first contribution
        // that fails aborts the whole list.
        List<ScanJob> l_jobs = new ArrayList<ScanJob>(metaInfo.getScanJobContributions().size());

        for (String l_scanJobContribution : metaInfo.getScanJobContributions()) {
            try (InputStream l_fromInputStream = reader.openContribution(l_scanJobContribution)) {
                l_jobs.add(ScanJobFactory.createScanJob(l_fromInputStream));
            }
        }

        return l_jobs;
    }

    /**
     * Looked up on every call rather than cached.
     */
    private Project getProject() {
        return AppContext.getBean("Project", Project.class);
    }

	private IScanJobRepository getScanJobRepository() {
		return AppContext.getBean("ScanJobRepository", IScanJobRepository.class);
	}
}
