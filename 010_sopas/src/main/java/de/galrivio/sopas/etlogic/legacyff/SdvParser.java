/*
 * Imports one device from a legacy device file into the current project by streaming the file's
 * XML with StAX. parse walks the stream and, for each Device element, either creates a project
 * device from the file's metadata or reuses the supplied one, loads parameter values through
 * readDevice, and then lets readChannelInfoOrSoftSensor apply the ChannelInfo or
 * IsConnectedToSoftSensor element that follows. Duplicate UIDs, duplicate connection settings,
 * unsupported connections and unavailable devices are reported through the message-box handler
 * given to the constructor. The project, soft-sensor manager, rearrange command stack and global
 * task manager are fetched from AppContext at the point of use, not held in fields.
 */
package de.galrivio.sopas.etlogic.legacyff;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.project.ProjectException;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.tasks.ConnectToSoftSensorTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.tasks.rearranger.IRearrangeCommandStack;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.fileformat.common.FileFormatException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.framework.common.IMessageCallback;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.device.view.UIDGenerator;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.SettingsFactory;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocumentParser;

import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SdvParser {

    private static final Logger LOG = Logger.getLogger(SdvParser.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SdvParser.class);

    /**
     * Used for every dialog shown during an import, and also passed to the soft-sensor connect
     * task and the go-online tasks.
     */
    private final IMessageBoxHandler m_msgBoxHandler;
    /**
     * Checks channel settings read from the file for unsupported communication types; when it
     * finds any, readChannelInfo drops those settings.
     */
    private UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler =
            new UnsupportedCommunicationHandler();

    public SdvParser(final IMessageBoxHandler msgBoxHandler) {
        m_msgBoxHandler = msgBoxHandler;
    }

    /**
     * Returns the invalid parameters collected from all Device elements, in the order they were
     * met, and stores any newly created device in deviceData. The progress listener is set to 100
     * whether the method returns or throws.
     */
    public Map<String, String> parse(final DeviceData deviceData, final InputStream in, final IProgressListener progress, final IMessageCallback messages,
            final IMessageListener messageListener)
            throws Exception {
        IETDevice l_device = deviceData.getDevice();
        // Channel info or soft-sensor data is applied only when there is no device yet or the
        // supplied device has no connection key, so an existing connection is left in place.
        boolean l_processChannelInfo = l_device == null || ((l_device != null) && (l_device.getConnectionKey() == null));
        // Stays true for a new device until it is added to the project; if its UID is already
        // taken it stays true, and that device is never added.
        boolean l_deviceNeedToBeAdded = l_device == null;
        try {
            Map<String, String> l_invalidParameters = new LinkedHashMap<String, String>();
            XMLInputFactory l_factory = XMLInputFactory.newInstance();
            // External entities are not resolved while the file is read.
            l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            // The stream is rewound before reading, so it must support reset back to its start;
            // otherwise InputStream.reset throws an IOException.
            in.reset();
            XMLStreamReader l_streamReader = l_factory.createXMLStreamReader(in);

            while (l_streamReader.hasNext()) {
                l_streamReader.next();
                if (l_streamReader.isStartElement()) {
                    String l_name = l_streamReader.getName().getLocalPart();
                    if ("Device".equals(l_name)) {
                        ETDeviceInfo l_info = null;
                        // With no supplied device, the metadata at this Device element determines
                        // which device gets created.
                        if (l_device == null) {
                            Metadata l_mData = null;

                            try {
                                l_mData = getMetadata(l_streamReader);
                            } catch (DocumentFormatException e) {
                                // Metadata format errors reach the caller as FileFormatException
                                // with the same message.
                                throw new FileFormatException(e.getMessage(), e);
                            }
                            SDDIdent l_sddIdent = new SDDIdent(l_mData.getIdent().getName(), l_mData.getIdent().getVersion());
                            if (l_mData.getUID() == null) {
                                // assign a UID when the file carries none
                                l_mData.setUID(UIDGenerator.randomUID());
                            }
                            // The file's UID and the ident's name and version form the device
                            // info; this UID is what projectContainsDeviceSameUID compares.
                            l_info = new ETDeviceInfo(Long.valueOf(l_mData.getUID().getValue()), l_sddIdent);

                            l_device = getProject().createDevice(l_info, messageListener);
                            deviceData.setDevice(l_device);
                            // An unavailable device still ends up in the project and triggers an
                            // error dialog; the check further down then aborts the import.
                            if (!l_device.isAvailable()) {
                                // keep the unavailable device in the project even though its data is not imported
                                getProject().addToList(l_device);
                                LOG.log(Level.FINE, "An unavailable device has been created. Device data was not imported.");
                                m_msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                                        .dialogTitle(RES.getString("deviceimport.single.task.title"))
                                        .title(RES.getString("deviceimport.single.error.title"))
                                        .message(RES.getString("deviceimport.single.unavailable.device.message"))
                                        .build());
                            }
                        } else {
                            // A supplied device provides its own UID and ident, so the file's
                            // metadata is not read.
                            l_info = new ETDeviceInfo(l_device.getUID(), new SDDIdent(l_device.getIdent().getName(), l_device.getIdent().getVersion()));
                        }
                        if ((l_device != null) && l_device.isAvailable()) {
                            try {
                                // The minimum download user level is ensured before any parameter
                                // values are read into the device.
                                l_device.getCoreDevice().ensureMinDownloadUserLevel();
                                Map<String, String> l_deviceInvalidParams = readDevice(l_streamReader, l_device);
                                l_invalidParameters.putAll(l_deviceInvalidParams);
                            } catch (DocumentFormatException e) {
                                throw new FileFormatException(e.getMessage(), e);
                            }

                            // Three cases. A new device with an unseen UID is added, the flag is
                            // cleared and the channel data is read. A supplied or already added
                            // device has only its channel data read. A new device whose UID
                            // already exists gets the duplicate error dialog, is not added, and
                            // its channel data is skipped, although its invalid parameters were
                            // already collected.
                            if (l_deviceNeedToBeAdded && (projectContainsDeviceSameUID(l_info.getUID()) == false)) {
                                getProject().addToList(l_device);
                                l_deviceNeedToBeAdded = false;
                                readChannelInfoOrSoftSensor(l_device, l_processChannelInfo, l_streamReader, l_info);
                            } else if (l_deviceNeedToBeAdded == false) {
                                readChannelInfoOrSoftSensor(l_device, l_processChannelInfo, l_streamReader, l_info);
                            }
                        }
                        // An unavailable device stops the whole import with
                        // UnsupportedOperationException after it has been added to the project.
                        if ((l_device != null) && (l_device.isAvailable() == false)) {
                            throw new UnsupportedOperationException(
                                    "Description is missing. Possibly store parameter/value-XML from project-file in order to load it later: SOPASET-5154.");
                        }
                    }
                }
            }

            return l_invalidParameters;
        } finally {
            // A null listener is skipped.
            if (progress != null) {
                progress.progress(100);
            }
        }
    }



    /**
     * The reader must stand where readDevice left it. Whitespace is skipped and exactly one tag is consumed, and only a
     * ChannelInfo or IsConnectedToSoftSensor element there is handled. Anything else leaves the
     * settings as they are.
     */
    private void readChannelInfoOrSoftSensor(IETDevice device, boolean processChannelInfo, XMLStreamReader streamReader, ETDeviceInfo info)
            throws XMLStreamException,
            de.galrivio.sopas.etlogic.project.ProjectException.GoOnlineException {
        if (processChannelInfo && streamReader.hasNext()) {
            streamReader.nextTag();
            if ("ChannelInfo".equals(streamReader.getName().getLocalPart())) {
                readChannelInfo(device, streamReader, info);
            } else if ("IsConnectedToSoftSensor".equals(streamReader.getName().getLocalPart())) {
                readSoftsensor(device, streamReader, info);
            }
        }
    }



    /**
     * Handles an IsConnectedToSoftSensor element. An empty physical mapping passes null
     * real-device settings to the connect task; otherwise the mapping is turned into settings with
     * no hub address entries.
     */
    private void readSoftsensor(final IETDevice device, final XMLStreamReader streamReader, final ETDeviceInfo info)
            throws XMLStreamException, ProjectException.GoOnlineException {
        // This has to run before readPhysicalMapping, which moves the reader off the start tag
        // that carries the OnlineWhileSaving attribute.
        final boolean l_wasOnline = SoftSensorParser.readWasOnline(streamReader);
        final Map<String, String> l_physicalMapping = SoftSensorParser.readPhysicalMapping(streamReader);
        CommunicationSettings l_realDeviceSettings = null;
        if (!l_physicalMapping.isEmpty()) {
            final Settings l_settings = SettingsFactory.createSettings(l_physicalMapping);
            l_realDeviceSettings = new CommunicationSettings(l_settings, Collections.emptyList());
        }
        final ISoftSensorManager l_softSensorManager = AppContext.getBean("SoftSensorManager", SoftSensorManager.class);
        final SoftSensorIdent l_softSensorIdent = l_softSensorManager.getSoftSensorIdentFor(device.getIdent());
        
        final ConnectToSoftSensorTask l_startSoftSensorTask = new ConnectToSoftSensorTask(l_softSensorManager, l_softSensorIdent, l_realDeviceSettings, device, m_msgBoxHandler);
     
        try {
            // The connect task runs on this thread. If the device was saved while online, a
            // synchronizing go-online task is queued without asking the user, which differs from
            // readChannelInfo.
            l_startSoftSensorTask.doWork();
            if (l_wasOnline) {
                final IGlobalTaskManager taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                taskManager.enqueue(device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, m_msgBoxHandler, new SynchCheckHandler(0x01), null, null));
            }
        } catch (Exception e) {
            throw new ProjectException.GoOnlineException(device, e);
        }
    }



    /**
     * The download mode is applied in every case, even when the channel map is empty or the
     * connection is skipped.
     */
    private void readChannelInfo(IETDevice device, XMLStreamReader streamReader, ETDeviceInfo info) throws XMLStreamException {
        DownloadMode l_downloadMode = ChannelInfoParser.readDownloadMode(streamReader);
        device.getCoreDevice().setDownloadMode(l_downloadMode);
        // The online flag, like the download mode, is read before readChannelInfo reads the
        // channel map.
        boolean l_wasOnline = ChannelInfoParser.readWasOnline(streamReader);
        final Map<String, String> l_channelMap = ChannelInfoParser.readChannelInfo(streamReader);
        if (!l_channelMap.isEmpty()) {
            Settings l_settings = SettingsFactory.createSettings(l_channelMap);
            boolean l_isUnsupportedSetting = m_unsupportedCommunicationsHandler.containsUnsupportedCommunications(l_settings);
            // For unsupported settings, null is stored on both the info and the device, so the
            // device is left without a connection and the go-online question is not asked.
            if (l_isUnsupportedSetting) {
                l_settings = null;   //Do not connect
                showConnectionAlteredDialog();
            }
            info.setSettings(l_settings);
            // If another project device already uses these settings, an error dialog appears and
            // the device keeps its current settings; only the download mode changes.
            if (projectContainsDeviceWithSameConnectionSettins(info) == false) {
                // The rearrange command stack is cleared before the device's settings are
                // replaced.
                AppContext.<IRearrangeCommandStack>getBean("RearrangeCommandStack", IRearrangeCommandStack.class).reset();
                device.setCommunicationSettings(l_settings, Collections.emptyList());
                // The user is asked only when the file was saved online and a usable connection
                // remains. YES queues a synchronizing go-online task; any other answer leaves the
                // device offline.
                if (l_wasOnline && (l_settings != null)) {
                    MessageOption l_dlgOption =
                            m_msgBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder.create()
                                    .dialogTitle(RES.getString("deviceimport.single.task.title"))
                                    .title(RES.getString("question.goonline.title"))
                                    .message(RES.getString("deviceimport.single.question.goonline.message"))
                                    .silent("deviceimport.single.question")
                                    .hideCancel()
                                    .build());
                    if (l_dlgOption == MessageOption.YES) {
                        final IGlobalTaskManager taskManager = AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
                        taskManager.enqueue(device.getTaskFactory().createGoOnlineTask(GoOnlineStrategy.SYNCHRONIZE, m_msgBoxHandler, new SynchCheckHandler(0x01), null, null));
                    }
                }
            }
        }
    }



    private void showConnectionAlteredDialog() {
        // Show dialog informing the user the connection
        // has been changed and connecting won't be possible
        String l_dialogTitle = RES.getString("OpenProjectTask.title");
        String l_title = RES.getString("project.open.unsupportedconnection.info.title");
        String l_msg = RES.getString("project.open.unsupportedconnection.info.message");

        m_msgBoxHandler.handleAndWait(MessageBoxContent.InfoBuilder.create()
                .dialogTitle(l_dialogTitle)
                .title(l_title)
                .message(l_msg)
                .build());

    }



    /**
     * Returns true at the first project device whose UID equals uid, after showing the
     * duplicate-UID error; it returns false without any dialog if no device matches. The dialog is
     * a side effect, so each call that finds a match shows it again.
     */
    private boolean projectContainsDeviceSameUID(Long uid) {
        for (IETDevice l_deviceInProject : getProject().getDevices()) {
            if (l_deviceInProject.getUID().equals(uid)) {
                LOG.log(Level.FINE, "A device with same UID does exist already. Therefore skipping this device.");
                m_msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                        .dialogTitle(RES.getString("deviceimport.single.task.title"))
                        .title(RES.getString("deviceimport.single.error.title"))
                        .message(RES.getMessage("deviceimport.single.duplicate.uid.message"))
                        .build());
                return true;
            }
        }
        return false;
    }



    /**
     * Project.contains decides whether the settings match. On a match the duplicate-settings error
     * is shown and true is returned; otherwise it returns false without a dialog.
     */
    private boolean projectContainsDeviceWithSameConnectionSettins(ETDeviceInfo deviceInfo) {
        if (getProject().contains(deviceInfo.getSettings())) {
            LOG.log(Level.FINE, "A device with same connection settings does exist already. Therefore skipping connection settings.");
            m_msgBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create()
                    .dialogTitle(RES.getString("deviceimport.single.task.title"))
                    .title(RES.getString("deviceimport.single.error.title"))
                    .message(RES.getMessage("deviceimport.single.duplicate.settings.message"))
                    .build());
            return true;
        }
        return false;
    }

    /**
     * Reads the metadata at the current Device element and logs the time it took at FINEST level.
     * An XMLStreamException becomes a DocumentFormatException carrying a resource message, which
     * parse then converts into a FileFormatException.
     */
    private Metadata getMetadata(final XMLStreamReader streamReader) throws DocumentFormatException {
        long l_start = System.currentTimeMillis();
        MetadataParser l_metaParser = new MetadataParser();
        Metadata l_mData = null;
        try {
            l_mData = l_metaParser.readMetadata(streamReader);
        } catch (XMLStreamException e) {
            throw new DocumentFormatException(RES.getMessage("DOCUMENT_KEY_NOT_FOUND_1", "Error while parsing device metadata"));
        }
        long l_stop = System.currentTimeMillis();
        LOG.log(Level.FINEST, "metaparsing took " + (l_stop - l_start) + " ms");
        return l_mData;
    }

    /**
     * Fetched from AppContext on every call rather than cached in a field.
     */
    private Project getProject() {
        return AppContext.getBean("Project", Project.class);
    }

    /**
     * Passes parameter parsing to the device model executor through invokeAndWait, then returns
     * the invalid parameters the parser collected. The shared reader is left wherever the device
     * parser stops, and readChannelInfoOrSoftSensor relies on that position.
     */
    private Map<String, String> readDevice(final XMLStreamReader streamReader, IETDevice device) throws Exception {
        final DeviceDocumentParser l_devParser = new DeviceDocumentParser(device.getCoreDevice().getFileReadingWrapper());
        device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                l_devParser.readDevice(streamReader, null);
                return null;
            }
        });
        return l_devParser.getInvalidParameters();
    }
}
