/*
 * Imports device data from a .sopas container or an .sdv file into a device. A nested validation
 * handler first runs interactive checks. It confirms the device is available and lets the user
 * pick a file, remembering its folder. It reads candidate devices from a .sopas container into the
 * shared LoadWizardModel and may show a credentials dialog or wizard. It also checks driver
 * compatibility. doWork then runs on the device model executor: it does a protected import when a
 * target device is set, or otherwise takes the device offline, imports, and returns online with
 * login and silent synchronisation when it was online in immediate download mode.
 */
package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.LoginTask;
import de.galrivio.sopas.etlogic.core.ModelState;
import de.galrivio.sopas.etlogic.deviceimporter.CredentialsDialog;
import de.galrivio.sopas.etlogic.deviceimporter.LoadWizardContent;
import de.galrivio.sopas.etlogic.deviceimporter.LoadWizardModel;
import de.galrivio.sopas.etlogic.deviceimporter.SourcefileType;
import de.galrivio.sopas.etlogic.modelcontext.ETDriverIdent;
import de.galrivio.sopas.etlogic.spc.DeviceImportTask;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ETSettings;
import de.galrivio.sopas.etlogic.spc.ProtectedDeviceImportTask;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.spc.SystemImportTask;
import de.galrivio.sopas.etlogic.spc.TargetDevice;
import de.galrivio.sopas.etlogic.tasks.common.DerivingMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.gooffline.GoOfflineTask;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckTask;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchStrategy;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.model.api.DriverType;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.matching.DeviceMatcher;
import de.galrivio.sopas.framework.sdd.matching.IDeviceMatcher;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.progress.FXValidationHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcAccess;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.ISpcMetaInfo;
import de.galrivio.sopas.zero.api.spc.ISpcReader;
import de.galrivio.sopas.zero.api.spc.SpcAccessFactory;
import de.galrivio.sopas.zero.api.spc.SpcException;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParametersets;
import de.galrivio.sopas.zero.apiimpl.spc.meta.DeviceInfoComparator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.stage.Window;

import javax.xml.bind.JAXBException;

import lombok.SneakyThrows;

import org.apache.commons.io.FilenameUtils;

/**
 * Shares one LoadWizardModel with the UserdataValidationHandler it hands to the superclass, so
 * every choice made during validation (file, device info, parameterset, credentials, target
 * device) is what doWork reads.
 */
public class LoadDevicedataFromFileTask extends GlobalTask<Void> {
    private static final Logger LOG = Logger.getLogger(LoadDevicedataFromFileTask.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(LoadDevicedataFromFileTask.class);

    private IETDevice m_device;
    private LoadWizardModel m_model;
    /**
     * Wraps an FX message box handler with the task title; the same instance is passed to every
     * subtask so all dialogs of this import look alike.
     */
    private IMessageBoxHandler m_messageBoxHandler;

    /**
     * Returns false from validate to stop the import. It fills the model as a side effect, so it
     * must run before doWork.
     */
    private static class UserdataValidationHandler extends FXValidationHandler {
        private final Window m_owner;
        private final IETDevice m_device;
        /**
         * Not final because validate stores the file the user picks when the constructor was given
         * null.
         */
        private File m_devicedataFile;
        private LoadWizardModel m_model;

        public UserdataValidationHandler(Window owner, IETDevice device, File devicedataFile, LoadWizardModel model) {
            m_devicedataFile = devicedataFile;
            m_owner = owner;
            m_device = device;
            m_model = model;
        }

        /**
         * Reads the "ETSettings.xml" contribution of the container; try-with-resources closes the
         * stream, and any JAXB, IO or Spc failure propagates to the catch in validate.
         */
        private ETSettings createETSettings(ISpcReader reader) throws JAXBException, IOException, SpcException {
            try (InputStream l_in = reader.openContribution("ETSettings.xml")) {
                return ETSettings.create(l_in);
            }
        }

        @Override
        @SneakyThrows
        protected boolean validate() {
            // A null or unavailable device ends validation with an error dialog before any file is
            // touched.
            if (m_device == null || !m_device.isAvailable()) {
                final String l_dialogTitle = RES.getString("deviceimport.single.task.title");
                final String l_title = RES.getString("deviceimport.single.error.title");
                final String l_message = RES.getString("deviceimport.single.unavailable.device.message");
                MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
                return false;
            } else {
                // The chooser only appears when no file was passed in; a caller-supplied file
                // skips straight to format checks.
                if (m_devicedataFile == null) {
                    FileChooser l_fileChooser = AppContext.getBean("FileChooser");
                    l_fileChooser.setTitle(RES.getString("deviceimport.chooser.title"));
                    l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(RES.getString("filechooser.spc.description"), "*.sopas"));
                    // Systems are offered only .sopas files, matching validateDatafile, which
                    // rejects .sdv for systems.
                    if (!m_device.isSystem()) {
                        l_fileChooser.getExtensionFilters().add(new javafx.stage.FileChooser.ExtensionFilter(RES.getString("filechooser.sdv.description"), "*.sdv"));
                    }

                    // Starts in the last used folder, defaulting to the user documents folder; a
                    // folder that no longer exists is ignored and the chooser keeps its own
                    // default.
                    String l_devicePath = ETPrefs.getUserSetting("LoadDeviceDataPath", ETFolders.getUserDocumentsFolder().getPath());
                    if (l_devicePath != null) {
                        File l_dir = new File(l_devicePath);
                        if (l_dir.exists()) {
                            l_fileChooser.setInitialDirectory(l_dir);
                        }
                    }

                    File l_file = l_fileChooser.showOpenDialog(m_owner);
                    // A null result means the user closed the chooser, which cancels the import
                    // quietly.
                    if (l_file == null) {
                        return false;
                    }
                    m_devicedataFile = l_file;
                    // Stores the parent folder, not the file, so the next run opens in the same
                    // place.
                    String l_selectedPath = m_devicedataFile.getParentFile().getAbsolutePath();
                    ETPrefs.setUserSetting("LoadDeviceDataPath", l_selectedPath);
                }

                // Catches files whose extension is neither .sopas nor .sdv, and .sdv files chosen
                // for a system.
                if (!validateDatafile()) {
                    raiseUnsupportedFileFormat();
                    return false;
                }

                // Candidates are built in priority order: perfect matches, then compatibility
                // matches, then (non-systems only) entries the matcher gives no match type; each
                // group is sorted by DeviceInfoComparator.
                ObservableList<ISpcDeviceInfo> l_spcItems = FXCollections.observableArrayList();
                ETSettings l_settings = null;
                if (isExtensionType("sopas", m_devicedataFile)) {
                    try {
                        ISpcAccess l_spcAccess = SpcAccessFactory.getInstance().createSpcAccess();
                        try (ISpcReader l_reader = l_spcAccess.createSpcReader(m_devicedataFile)) {
                            l_settings = createETSettings(l_reader);
                            ISpcMetaInfo l_spcMetaInfo = l_reader.readSpcMetaInfo();
                            // Only devices listed in ETSettings are kept, so system slot entries
                            // of the container drop out before matching.
                            List<ISpcDeviceInfo> l_deviceInfos = removeAllSystemSlotDevices(l_spcMetaInfo.getDeviceInfos(), l_settings);
                            l_spcItems.addAll(addDesiredSortedMatches(l_deviceInfos, DeviceMatcher.MatchType.PERFECT_MATCH));
                            l_spcItems.addAll(addDesiredSortedMatches(l_deviceInfos, DeviceMatcher.MatchType.COMPATIBILITY_MATCH));
                            if (!m_device.isSystem()) {
                                // do not add SDDs to a list of possible systems
                                l_spcItems.addAll(addDesiredSortedMatches(l_deviceInfos, null));
                            }
                        }
                    } catch (Exception e) {
                        MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(RES.getString("deviceimport.single.error.dlgtitle"))
                                .title(RES.getString("deviceimport.single.possibledevices.determination.error.title"))
                                .message(RES.getString("deviceimport.single.possibledevices.determination.error.message")).build().showModal();
                        return false;
                    }
                    // No candidate left after filtering means nothing in the file fits this
                    // device.
                    if (l_spcItems.isEmpty()) {
                        MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(RES.getString("deviceimport.single.error.dlgtitle"))
                                .title(RES.getString("deviceimport.single.nopossibledevices.error.title"))
                                .message(RES.getString("deviceimport.single.nopossibledevices.error.message")).build().showModal();
                        return false;
                    }

                    // With exactly one candidate the model gets the target device of the first
                    // ETSettings entry and that candidate is preselected, so later steps can skip
                    // the device choice.
                    if (l_spcItems.size() == 1) {
                        TargetDevice l_targetDevice = l_settings.getDevices().get(0).getTargetDevice();
                        m_model.targetdeviceProperty().set(l_targetDevice);
                        m_model.setSpcDeviceItems(l_spcItems);
                        m_model.setDeviceInfoProperty(l_spcItems.get(0));
                    } else {
                        m_model.setSpcDeviceItems(l_spcItems);
                    }
                    // Stored as a string; doWork rebuilds a File from it.
                    m_model.setSourceFileProperty(m_devicedataFile.toString());
                } else if (isExtensionType("sdv", m_devicedataFile)) {
                    m_model.setSourceFileProperty(m_devicedataFile.toString());
                } else {
                    return false;
                }

                // Credentials are needed only when the device is online and no target device is
                // set; a target device leads to the protected import path instead. Example: online
                // device, two candidates, no target device gives true.
                boolean l_credentialsRequired = (m_device.getModelState() == ModelState.ONLINE) && m_model.targetdeviceProperty().getValue() == null;
                // .sdv files never use the wizard; they only need credentials, supplied by
                // auto-login or by the credentials dialog.
                if (isExtensionType("sdv", m_devicedataFile)) {
                    if (l_credentialsRequired) {
                        if (m_device.getCoreDevice().isAutoLoginSupported()) {
                            // core device with login information
                            m_device.getCoreDevice().ensureMinDownloadUserLevel();
                        } else {
                            DialogOption l_dlgOption = new CredentialsDialog(m_owner, m_device, m_model).showModal();
                            if (l_dlgOption == DialogOption.CANCEL) {
                                return false;
                            }
                        }
                    }
                    return true;
                } else {
                    // Three cases for .sopas. A preselected device without credential needs shows
                    // the wizard only to choose a parameterset. A preselected device needing
                    // credentials uses auto-login when supported, else the wizard. No preselection
                    // always shows the wizard, so the user picks a device.
                    if (m_model.getDeviceInfo() != null && !l_credentialsRequired) {
                        if (hasParametersets()) {
                            DialogOption l_dlgOption = new Wizard(new LoadWizardContent(m_model, m_device, l_credentialsRequired), m_owner,
                                    RES.getString("deviceimport.wizard.title"), 530, 390).showModal();
                            if (l_dlgOption == DialogOption.CANCEL) {
                                return false;
                            }
                        }
                    } else if (m_model.getDeviceInfo() != null && l_credentialsRequired) {
                        if (m_device.getCoreDevice().isAutoLoginSupported()) {
                            // core device with login information
                            m_device.getCoreDevice().ensureMinDownloadUserLevel();
                        } else {
                            DialogOption l_dlgOption = new Wizard(new LoadWizardContent(m_model, m_device, l_credentialsRequired), m_owner,
                                    RES.getString("deviceimport.wizard.title"), 530, 390).showModal();
                            if (l_dlgOption == DialogOption.CANCEL) {
                                return false;
                            }
                        }
                    } else if (m_model.getDeviceInfo() == null) {
                        DialogOption l_dlgOption = new Wizard(new LoadWizardContent(m_model, m_device, l_credentialsRequired), m_owner, RES.getString("deviceimport.wizard.title"),
                                530, 390).showModal();
                        if (l_dlgOption == DialogOption.CANCEL) {
                            return false;
                        }
                    }
                }

                // We check that previously, since these may now be loaded devicedata
                if (m_device.hasModelContext()) {
                    // Name and version come from the chosen device info, but the SDD identity in
                    // ETSettings overrides them when the container has one.
                    ISpcDeviceInfo l_spcDeviceInfo = m_model.deviceinfoProperty().getValue();
                    String l_name = l_spcDeviceInfo.getDeviceName();
                    String l_version = l_spcDeviceInfo.getDeviceVersion();
                    if (l_settings != null) {
                        SDDIdent l_sddIdent = l_settings.getDevice(l_spcDeviceInfo.getUID()).getSDDIdent();
                        if (l_sddIdent != null) {
                            l_name = l_sddIdent.getName();
                            l_version = l_sddIdent.getVersion();
                        }
                    }

                    boolean l_doRaiseNoMatchingType = false;
                    // When a driver ident can be built, the model decides if it accepts the
                    // import. Otherwise compatibility is checked by name and version against the
                    // current driver ident. Either refusal ends validation with the no-match
                    // dialog.
                    ETDriverIdent l_driverIdent = ETDriverIdent.createDriverIdent(l_name, l_version);
                    if (l_driverIdent != null) {
                        l_doRaiseNoMatchingType |= !m_device.getModelContext().getModel().acceptImportFromFile(l_driverIdent);
                    } else {
                        l_doRaiseNoMatchingType |= !m_device.getModelContext().checkCompatibility(m_device.getModelContext().getModel().getDriverIdent(), l_name,
                                l_version);
                    }
                    if (l_doRaiseNoMatchingType) {
                        raiseNoMatchingType();
                        return false;
                    }
                }
                return true;
            }
        }

        /**
         * Returns false for a missing container, a null list or an empty list, so the wizard is
         * skipped when there is nothing to choose.
         */
        private boolean hasParametersets() {
            ISpcParametersets l_parametersets = m_model.getDeviceInfo().getParametersets();
            if (l_parametersets == null || l_parametersets.getParametersets() == null || l_parametersets.getParametersets().isEmpty()) {
                return false;
            } else {
                return true;
            }
        }

        /**
         * Reuses the texts of the "no possible devices" error for a driver that refuses the file.
         */
        private void raiseNoMatchingType() {
            final String l_dialogTitle = RES.getString("deviceimport.single.error.dlgtitle");
            final String l_title = RES.getString("deviceimport.single.nopossibledevices.error.title");
            final String l_message = RES.getString("deviceimport.single.nopossibledevices.error.message");
            MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
        }

        /**
         * Shown for any file rejected by validateDatafile, using the legacy file format texts.
         */
        private void raiseUnsupportedFileFormat() {
            final String l_dialogTitle = RES.getString("deviceimport.single.task.title");
            final String l_title = RES.getString("deviceimport.single.legacyff.unsupported.title");
            final String l_message = RES.getString("deviceimport.single.legacyff.unsupported.message");
            MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_dialogTitle).title(l_title).message(l_message).build().showModal();
        }

        /**
         * .sopas is always accepted; .sdv only for non-system devices; any other or missing
         * extension is rejected. Matching ignores case.
         */
        private boolean validateDatafile() {
            if (isExtensionType("sopas", m_devicedataFile)) {
                return true;
            }
            if (isExtensionType("sdv", m_devicedataFile)) {
                if (m_device.isSystem()) {
                    return false;
                }
                return true;
            }
            return false;

        }

        /**
         * Result order follows settings.getDevices(), not the container list. Example: settings
         * UIDs [7, 3] and infos with UIDs 3, 5, 7 give [info 7, info 3]; 5 is dropped. UIDs are
         * compared with equals, so boxed Long values match by value.
         */
        private List<ISpcDeviceInfo> removeAllSystemSlotDevices(List<ISpcDeviceInfo> deviceInfos, ETSettings settings) {
            List<ISpcDeviceInfo> l_realDevices = new ArrayList<ISpcDeviceInfo>();

            for (ETDeviceInfo l_etDeviceInfo : settings.getDevices()) {
                Long l_realDeviceUID = l_etDeviceInfo.getUID();
                for (ISpcDeviceInfo l_spcDeviceInfo : deviceInfos) {
                    if (l_spcDeviceInfo.getUID().equals(l_realDeviceUID)) {
                        l_realDevices.add(l_spcDeviceInfo);
                    }
                }
            }
            return l_realDevices;
        }

        /**
         * Every entry is matched against the core device ident by name and version; only those
         * whose result equals desiredMatchType are kept. With null it collects entries for which
         * the matcher returns null.
         */
        private List<ISpcDeviceInfo> addDesiredSortedMatches(List<ISpcDeviceInfo> deviceInfos, DeviceMatcher.MatchType desiredMatchType) {
            IDeviceMatcher l_matcher = getMatcher();
            List<ISpcDeviceInfo> l_desiredMatches = new ArrayList<ISpcDeviceInfo>();
            for (ISpcDeviceInfo l_deviceInfo : deviceInfos) {
                DeviceMatcher.MatchType l_matchResult = l_matcher.findMatchType(m_device.getCoreDevice().getIdent(), l_deviceInfo.getDeviceName(), l_deviceInfo.getDeviceVersion());
                if (l_matchResult == desiredMatchType) {
                    l_desiredMatches.add(l_deviceInfo);
                }
            }
            Collections.sort(l_desiredMatches, new DeviceInfoComparator());
            return l_desiredMatches;
        }

        /**
         * Looks the matcher up in the application context on every call instead of caching it.
         */
        private IDeviceMatcher getMatcher() {
            return AppContext.getBean("DeviceMatcher");
        }

        /**
         * Takes the text after the last dot of the file name, empty when there is none, and
         * compares ignoring case, so "Data.SOPAS" matches "sopas"; a null type or file yields
         * false.
         */
        private boolean isExtensionType(String type, File newLocation) {
            if (type != null && newLocation != null) {
                String extension = FilenameUtils.getExtension(newLocation.getName());
                return type.equalsIgnoreCase(extension);
            } else {
                return false;
            }
        }

    }

    /**
     * No file and no result handler: the user picks the file, and the caller's model receives all
     * choices.
     */
    public LoadDevicedataFromFileTask(IETDevice device, Window owner, LoadWizardModel model) {
        this(device, null, owner, null, model);
    }

    /**
     * Uses a fresh model; a null file also makes validation open the chooser.
     */
    public LoadDevicedataFromFileTask(IETDevice device, IResultHandler<Void> resultHandler, Window owner, File devicedataFile) {
        this(device, resultHandler, owner, devicedataFile, new LoadWizardModel());
    }

    private LoadDevicedataFromFileTask(IETDevice device, IResultHandler<Void> resultHandler, Window owner, File devicedataFile, LoadWizardModel model) {
        super(RES.getString("ImportDevicedataTask.title"), true, new UserdataValidationHandler(owner, device, devicedataFile, model), resultHandler);

        // Built in the constructor so the same handler exists before doWork starts any subtask.
        m_messageBoxHandler = new DerivingMessageBoxHandler(new FXMessageBoxHandler(owner), RES.getString("ImportDevicedataTask.title"));
        m_device = device;
        m_model = model;
    }

    /**
     * Logs the collected model at FINE, then runs the whole import on the device model executor
     * and waits for it, so device model changes are serialised with other work on that executor.
     */
    @Override
    public Void doWork() throws Exception {

        LOG.log(Level.FINE, new StringBuilder("import is based on following data:\n").append(m_model).toString());
        return m_device.getCoreDevice().<Void> getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                try {

                    // A target device set during validation selects the protected import. The
                    // question hides Cancel and defaults to YES; any other answer ends the import
                    // without changes. The title is read through FXUtil.callLaterAndWait because
                    // this runs on the executor.
                    if (m_model.targetdeviceProperty().getValue() != null) {
                        final String l_title = RES.getString("protecteddeviceimport.detection.title");
                        final String l_message = RES.getString("protecteddeviceimport.proceed.question.message");
                        MessageBoxContent l_msgBoxContent = MessageBoxContent.QuestionBuilder.create().hideCancel().defaultOption(MessageOption.YES)
                                .dialogTitle(FXUtil.callLaterAndWait(() -> getTitle())).title(l_title).message(l_message).build();
                        MessageOption l_msgOption = m_messageBoxHandler.handleAndWait(l_msgBoxContent);
                        if (l_msgOption != MessageOption.YES) {
                            return null;
                        }
                        // The protected import handles the file entirely, so the offline, import
                        // and online steps below are skipped.
                        ProtectedDeviceImportTask l_protectedImportTask = new ProtectedDeviceImportTask(m_device, new File(m_model.sourceFileProperty().get()), m_messageBoxHandler);
                        l_protectedImportTask.setProgressInterceptor(LoadDevicedataFromFileTask.this);
                        l_protectedImportTask.call();
                        return null;
                    }

                    // Note down current download mode and model state
                    DownloadMode l_oldDownloadMode = m_device.getDownloadMode();
                    // Remembered so the device can be brought back online afterwards under the
                    // same conditions.
                    boolean l_oldOnline = (m_device.getModelState() == ModelState.ONLINE);

                    // Ensure device is offline
                    if (l_oldOnline) {
                        // Importing is done offline; this task's progress is forwarded from the
                        // go-offline subtask via the interceptor.
                        GoOfflineTask l_goOfflineTask = m_device.getTaskFactory().createGoOfflineTask(m_messageBoxHandler, false, false);
                        l_goOfflineTask.setProgressInterceptor(LoadDevicedataFromFileTask.this);
                        l_goOfflineTask.call();
                    }

                    // Get selected file information
                    File l_selectedFile = new File(m_model.sourceFileProperty().get());

                    // Create importer
                    ImportSdvTask l_sdvTask = null;
                    DeviceTask<Void> l_spcTask = null;
                    // SPC import needs the chosen device info. Non-systems also pass the chosen
                    // parameterset; systems use a system import without one.
                    if (SourcefileType.SPC.equals(m_model.sourcefileTypeProperty().get())) {
                        ISpcDeviceInfo l_deviceInfo = m_model.getDeviceInfo();
                        if (l_deviceInfo == null) {
                            throw new IllegalArgumentException("You have to have a deviceInfo when a SPC was selected.");
                        }

                        if (!m_device.isSystem()) {
                            l_spcTask = new DeviceImportTask(m_device, l_selectedFile, l_deviceInfo, m_model.getParameterset(), m_messageBoxHandler);
                        } else {
                            l_spcTask = new SystemImportTask(m_device.toSystem(), l_selectedFile, l_deviceInfo, m_messageBoxHandler);
                        }
                    } else if (SourcefileType.SDV.equals(m_model.sourcefileTypeProperty().get())) {
                        l_sdvTask = new ImportSdvTask(m_device, l_selectedFile, m_messageBoxHandler);
                    } else {
                        // Neither SPC nor SDV in the model is treated as a programming error and
                        // fails the task.
                        throw new IllegalArgumentException("Only SPC and SDV are supported so far.");
                    }

                    // Configuration hooks run only for drivers other than IDEFIX and SYSTEM, and
                    // only while the device window is open. The after-hook sits in finally so it
                    // runs even when the import throws.
                    if (m_device.getCoreDevice().getDriverType() != DriverType.IDEFIX && m_device.getCoreDevice().getDriverType() != DriverType.SYSTEM) {
                        if (m_device.deviceWindowOpenProperty().getValue()) {
                            try {
                                m_device.getHookFunctions().onBeforeUpdateConfiguration();
                                importDevice(l_sdvTask, l_spcTask);
                            } finally {
                                m_device.getHookFunctions().onAfterUpdateConfiguration();
                            }
                        } else {
                            importDevice(l_sdvTask, l_spcTask);
                        }
                    } else {
                        importDevice(l_sdvTask, l_spcTask);
                    }

                    // go online again only if the device was online with immediate download mode
                    boolean l_deviceFromProjectWantGoonline = l_oldOnline && DownloadMode.IMMEDIATE.equals(l_oldDownloadMode);
                    if (!l_deviceFromProjectWantGoonline) {
                        return null;
                    }

                    // Goes online with NO_ACTION and without a synch-check callback, because login
                    // and synchronisation follow explicitly below.
                    DeviceTask<Void> l_goOnlineTask = m_device.getTaskFactory().createGoOnlineTaskWithoutSynchCheckCallback(GoOnlineStrategy.NO_ACTION, m_messageBoxHandler);

                    l_goOnlineTask.setProgressInterceptor(LoadDevicedataFromFileTask.this);
                    l_goOnlineTask.call();

                    // log in with the user level and password entered by the user
                    if (m_model.customCredentialsProperty().getValue()) {
                        DAUserLevel l_ul = m_model.userlevelProperty().getValue();

                        LoginTask l_loginTask = m_device.getTaskFactory().createLoginTask(l_ul, m_model.pwdProperty().get(), m_messageBoxHandler, null, null);
                        l_loginTask.setProgressInterceptor(LoadDevicedataFromFileTask.this);
                        l_loginTask.call();
                    }

                    // Raises the minimum download user level before synchronising. The strategy
                    // lambda ignores its three arguments and always answers SILENT_DOWNLOAD.
                    m_device.getCoreDevice().ensureMinDownloadUserLevel();
                    SynchCheckTask l_synchTask = m_device.getTaskFactory().createSynchCheckTask(m_messageBoxHandler, (e, g, nb) -> SynchStrategy.SILENT_DOWNLOAD);
                    l_synchTask.setProgressInterceptor(LoadDevicedataFromFileTask.this);
                    l_synchTask.call();
                } catch (Exception e) {
                    // Logs with the full stack trace and rethrows, so the task still fails for its
                    // result handler.
                    LOG.log(Level.SEVERE, "Failed to load device data.", e);
                    throw e;
                } finally {
                    // Runs on every path, including early returns and the protected import, so the
                    // raised minimum download user level never outlives this import; the null
                    // checks keep a failure here from hiding an earlier exception.
                    if (m_device != null && m_device.getCoreDevice() != null) {
                        m_device.getCoreDevice().resetMinDownloadUserLevel();
                    }
                }
                return null;
            }
        });
    }

    /**
     * SDV import runs through execute with this task as the progress target, while SPC import runs
     * as a subtask with this task as its progress interceptor. doWork always supplies exactly one
     * of the two.
     */
    private void importDevice(ImportSdvTask sdvTask, DeviceTask<Void> spcTask) throws Exception {
        if (sdvTask != null) {
            sdvTask.execute(this);
        } else if (spcTask != null) {
            spcTask.setProgressInterceptor(this);
            spcTask.call();
        }
    }
}
