/*
 * Reads a project XML stream with StAX and rebuilds its devices in the shared Project bean: for
 * each Device element it creates a device, loads its parameters, applies stored connection or soft
 * sensor settings, and may queue go-online tasks. parse first checks through a filtered event
 * reader that the document holds a Devices node, then resets the stream and walks it again with a
 * cursor reader, so the InputStream must support reset. The go-online answer is kept in instance
 * fields, so the user is asked at most once for the lifetime of one parser. readProjectSettings
 * works separately and reads the ProjectSettings element's password and label.
 */
package de.galrivio.sopas.etlogic.legacyff;

import com.google.common.primitives.Ints;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.softsensor.ISoftSensorManager;
import de.galrivio.sopas.etlogic.softsensor.SoftSensorManager;
import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;
import de.galrivio.sopas.etlogic.spc.ProjectSettings;
import de.galrivio.sopas.etlogic.spc.SDDIdent;
import de.galrivio.sopas.etlogic.tasks.ConnectToSoftSensorTask;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.etlogic.tasks.common.MessageOption;
import de.galrivio.sopas.etlogic.tasks.emulator.CommunicationSettings;
import de.galrivio.sopas.etlogic.tasks.goonline.GoOnlineStrategy;
import de.galrivio.sopas.etlogic.tasks.goonline.ISynchCheckCallback;
import de.galrivio.sopas.etlogic.tasks.goonline.SynchCheckHandler;
import de.galrivio.sopas.etlogic.util.UnsupportedCommunicationHandler;
import de.galrivio.sopas.fileformat.common.FileFormatException;
import de.galrivio.sopas.fileformat.standard.core.CryptException;
import de.galrivio.sopas.fileformat.standard.core.DocumentFormatException;
import de.galrivio.sopas.framework.device.model.api.DownloadMode;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.database.SoftSensorIdent;
import de.galrivio.sopas.message.IMessageListener;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.SettingsFactory;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.zero.api.spc.ISpcReadingConflict;
import de.galrivio.sopas.zero.apiimpl.sdv.DeviceDocumentParser;
import de.galrivio.sopas.zero.apiimpl.sdv.XmlStreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.stream.EventFilter;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.events.XMLEvent;

/**
 * Parser for the Devices node of the ET model.
 * 
 */
public class ProjectDocumentParser {

    private static final Logger LOG = Logger.getLogger(ProjectDocumentParser.class.getName());
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProjectDocumentParser.class);

    /**
     * Shows every dialog raised while parsing; handleAndWait calls block the parsing thread until
     * the user answers.
     */
    private IMessageBoxHandler m_messageBoxHandler;
    /**
     * Decides whether stored channel settings use a communication type that is not supported; such
     * settings are dropped before they reach the device.
     */
    private UnsupportedCommunicationHandler m_unsupportedCommunicationsHandler = new UnsupportedCommunicationHandler();

    /**
     * When true, devices are being added to an existing project, so projectContainsDevice checks
     * for duplicate UIDs and connection settings; when false those checks are skipped.
     */
    private boolean m_append;

    /**
     * These two flags cache the go-online answer for every later device; m_goOnlineWithDevices is
     * only read after the question has been answered, so its initial value never decides anything
     * in parse.
     */
    private boolean m_askedUserWhetherToGoOnline = false;
    private boolean m_goOnlineWithDevices = true;

    public ProjectDocumentParser(IMessageBoxHandler messageBoxHandler)
    {
        // Defaults to not appending, so no duplicate checks are made against devices already in
        // the project.
        this(messageBoxHandler, false);
    }

    public ProjectDocumentParser(IMessageBoxHandler messageBoxHandler, boolean append)
    {
        m_append = append;
        m_messageBoxHandler = messageBoxHandler;
    }

    /**
     * Parsing the Project content in the devices node until end of node.
     * 
     * @param in
     *            InputStream of the project-XML-File
     * @param messageListener
     *            Error-Messages are collected and dumped into the messageListener
     * @throws Exception
     *             if something unexpected happens during stax-parsing.
     * @return a map containing items that could not be set on a device. Maybe empty; <code>null</code> if the
     *         Devices node is missing.
     */
    public Map<String, String> parse(InputStream in, IMessageListener messageListener) throws Exception {
        // Insertion order is kept so each "Device n" header entry comes before that device's own
        // parameter entries.
        Map<String, String> l_invalidParameters = new LinkedHashMap<>();
        // Counts only devices whose driver is available, so devices without a driver take no
        // number; the second available device is labelled "Device 2" even if an unavailable one
        // came before it.
        int l_addedDevices = 0;

        XMLInputFactory l_factory = XMLInputFactory.newInstance();
        // External entities are switched off, so the document cannot pull in outside content while
        // it is read.
        l_factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);

        // Rewinds to the stream's mark; the stream must support reset or this throws.
        in.reset();
        XMLEventReader l_eventReader = l_factory.createXMLEventReader(in);

        // zum checken, ob devices drin sind
        EventFilter l_devicesFilter = new DevicesFilter();
        // The filtered reader consumes the stream up to the first event that passes DevicesFilter;
        // if none passes, a warning is logged and null is returned, which callers must tell apart
        // from an empty map.
        XMLEventReader l_devicesReader = l_factory.createFilteredReader(l_eventReader, l_devicesFilter);

        if (!l_devicesReader.hasNext()) {
            LOG.log(Level.WARNING, "Node {0} not found", "Devices"); // TODO externalize string
            // So we have no Devices node and have to abort
            return null;
        }
        l_eventReader = null;
        l_eventReader = null;

        List<Ident> l_missingDrivers = new ArrayList<Ident>();
        // One synch-check handler is shared by every go-online task created during this call.
        ISynchCheckCallback l_synchCheckHandler = new SynchCheckHandler(2);

        // The check above consumed the stream, so it is rewound again and the real pass starts
        // from the beginning of the document.
        in.reset();

        XMLStreamReader l_streamReader = l_factory.createXMLStreamReader(in);

        // Every event is visited, but only Device start elements are acted on; all others are
        // stepped over.
        while (l_streamReader.hasNext()) {// hineinsteigen...

            l_streamReader.next();

            if (l_streamReader.isStartElement()) {
                String l_name = l_streamReader.getName().getLocalPart();

                if ("Device".equals(l_name)) {
                    // Metadata
                    Metadata l_mData = null;
                    try {
                        // Parsing errors are rethrown as FileFormatException, which ends the whole
                        // parse, so no later device is read.
                        l_mData = getMetadata(l_streamReader);
                    } catch (DocumentFormatException e) {
                        // Wrap in the exception type used for legacy formats.
                        throw new FileFormatException(e.getMessage(), e);
                    }
                    SDDIdent l_sddIdent = new SDDIdent(l_mData.getIdent().getName(), l_mData.getIdent().getVersion());
                    ETDeviceInfo l_deviceInfo = new ETDeviceInfo(Long.valueOf(l_mData.getUID().getValue()), l_sddIdent);
                    // A null result skips all handling of this device; the loop then simply
                    // continues with the following events.
                    IETDevice l_deviceToBeAdded = getProject().createDevice(l_deviceInfo, messageListener);
                    if (l_deviceToBeAdded != null) {
                        // Each missing driver ident is collected once, even if several devices
                        // need it, for the single warning after the loop.
                        if (!l_deviceToBeAdded.isAvailable() && !l_missingDrivers.contains(l_deviceToBeAdded.getIdent())) {
                            l_missingDrivers.add(l_deviceToBeAdded.getIdent());
                        }
                        if (l_deviceToBeAdded.isAvailable()) {
                            l_addedDevices++;

                            try {
                                // Only devices with an available driver get their parameters read;
                                // for the others the device content stays unread and is skipped
                                // below.
                                l_deviceToBeAdded.getCoreDevice().ensureMinDownloadUserLevel();

                                // Returns the parameters that could not be set; those are also
                                // recorded on the device as conflicts.
                                Map<String, String> l_deviceInvalidParams = readDevice(l_streamReader, l_deviceToBeAdded);
                                if (!l_deviceInvalidParams.isEmpty()) {
                                    // Example: if the second available device "X" version "1.0"
                                    // reports an invalid item "Foo", the map gets "Device 2"
                                    // mapped to "X - 1.0" and then "Device 2: Foo" mapped to its
                                    // value.
                                    l_invalidParameters.put("Device " + Integer.toString(l_addedDevices), l_deviceToBeAdded.getIdent()
                                            .getName() + " - " + l_deviceToBeAdded.getIdent().getVersion());
                                }
                                for (Map.Entry<String, String> l_entry : l_deviceInvalidParams.entrySet()) {
                                    // Keyed with the device too, so a name that several devices
                                    // report is kept once for each of them, in its own group.
                                    l_invalidParameters.put("Device " + Integer.toString(l_addedDevices) + ": " + l_entry.getKey(),
                                            l_entry.getValue());
                                }
                            } catch (DocumentFormatException e) {
                                // Wrap in the exception type used for legacy formats.
                                throw new FileFormatException(e.getMessage(), e);
                            }
                        }
                        // Steps past the end of the device section to look for the element that
                        // describes how the device is connected.
                        if (l_streamReader.hasNext()) {
                            l_streamReader.next();
                            // channel info can come directly after device or a bit later
                            if (l_streamReader.isCharacters()) {
                                l_streamReader.next();
                            }

                            // Maybe some cleanup after the device section
                            if (!l_deviceToBeAdded.isAvailable()) {
                                // An unavailable device's content was not consumed, so the cursor
                                // is moved forward until a ChannelInfo or IsConnectedToSoftSensor
                                // start element, or the end of the stream.
                                while (l_streamReader.hasNext()
                                        && (!l_streamReader.isStartElement() || (!"ChannelInfo".equals(l_streamReader.getName().getLocalPart()) &&
                                        !"IsConnectedToSoftSensor".equals(l_streamReader.getName().getLocalPart())))) {
                                    l_streamReader.next();
                                }
                            }

                            // Only these two elements are handled here; if the cursor stands on
                            // neither, the device is never added to the project list.
                            if ("ChannelInfo".equals(l_streamReader.getName().getLocalPart())) {

                                // Only devices with an available driver get the stored download mode.
                                if (l_deviceToBeAdded.isAvailable()) {
                                    // The ChannelInfoParser calls all read from the same cursor
                                    // one after another.
                                    DownloadMode l_downloadMode = ChannelInfoParser.readDownloadMode(l_streamReader);
                                    l_deviceToBeAdded.getCoreDevice().setDownloadMode(l_downloadMode);
                                }

                                boolean l_wasOnline = ChannelInfoParser.readWasOnline(l_streamReader);
                                Map<String, String> l_channelMap = ChannelInfoParser.readChannelInfo(l_streamReader);

                                // With an empty channel map no settings are set on the device
                                // info, so the device is added without communication settings and
                                // cannot go online unless it is marked as connected to a soft
                                // sensor.
                                if (!l_channelMap.isEmpty()) {
                                    // SCL-Conform channel config available

                                    Settings l_settings = SettingsFactory.createSettings(l_channelMap);
                                    // Unsupported settings are dropped and the user is told in a
                                    // blocking dialog; the device is still added, only without its
                                    // connection.
                                    if (m_unsupportedCommunicationsHandler.containsUnsupportedCommunications(l_settings)) {

                                        l_settings = null;
                                        showConnectionAlteredDialog();

                                    }
                                    l_deviceInfo.setSettings(l_settings);
                                }

                                // Returns true only when appending and a device with the same UID
                                // already exists; that device is then neither added nor taken
                                // online.
                                if (!projectContainsDevice(l_deviceInfo)) {
                                    if (l_deviceInfo.getSettings() != null) {
                                        // An absent HubAddress entry gives an empty list, so the
                                        // settings are applied without sub-addresses.
                                        List<Integer> l_hubAddress = retrieveHubAddress(l_channelMap);
                                        l_deviceToBeAdded.setCommunicationSettings(l_deviceInfo.getSettings(), l_hubAddress);
                                    }

                                    getProject().addToList(l_deviceToBeAdded);

                                    // Going online needs a way to reach the device: either
                                    // connection settings or the soft sensor flag on the device
                                    // info.
                                    boolean l_hasConnectionSettings =
                                            l_deviceInfo.getSettings() != null || l_deviceInfo.isConnectedToSoftSensor();
                                    if (l_wasOnline && l_deviceToBeAdded.isAvailable() && l_hasConnectionSettings) {
                                        // Create goOnline-Task for reference-devices.
                                        if (!m_askedUserWhetherToGoOnline) {

                                            // The question is shown only for the first device that
                                            // qualifies; any answer other than YES turns going
                                            // online off for every later device of this parser.
                                            MessageOption l_option = m_messageBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder
                                                    .create().dialogTitle(RES.getString("import.spr.messagebox.dialogtitle"))
                                                    .title(RES.getString("question.goonline.title"))
                                                    .message(RES.getString("question.goonline.message")).hideCancel().build());
                                            m_goOnlineWithDevices = MessageOption.YES == l_option;
                                            m_askedUserWhetherToGoOnline = true;
                                        }

                                        if (m_goOnlineWithDevices) {
                                            // The task is only enqueued on the global task
                                            // manager, so it runs later and parse returns without
                                            // waiting for it.
                                            IGlobalTaskManager globalTaskManager = AppContext.getBean(
                                                    "GlobalTaskManager", IGlobalTaskManager.class);
                                            globalTaskManager.enqueue(l_deviceToBeAdded.getTaskFactory().createGoOnlineTask(
                                                    GoOnlineStrategy.SYNCHRONIZE, m_messageBoxHandler, l_synchCheckHandler, null, null));
                                        }
                                    }
                                }
                            }
                            else if ("IsConnectedToSoftSensor".equals(l_streamReader.getName().getLocalPart())) {
                                // In the soft sensor branch the device is added without any
                                // duplicate check, even when it has no driver.
                                getProject().addToList(l_deviceToBeAdded);

                                if (l_deviceToBeAdded.isAvailable()) {
                                    // Whether it was online and the physical mapping are read from
                                    // the same cursor, in this order.
                                    boolean l_wasOnline = SoftSensorParser.readWasOnline(l_streamReader);

                                    Map<String, String> l_physicalMapping = SoftSensorParser.readPhysicalMapping(l_streamReader);
                                    CommunicationSettings l_realDeviceSettings = null;
                                    if (!l_physicalMapping.isEmpty()) {
                                        // SCL-Conform channel config available
                                        Settings l_settings = SettingsFactory.createSettings(l_physicalMapping);
                                        // With no physical mapping the settings stay null; the hub
                                        // address is always empty here.
                                        l_realDeviceSettings = new CommunicationSettings(l_settings, Collections.<Integer> emptyList());
                                    }
                                    // The bean is fetched as the concrete class and then used
                                    // through its interface.
                                    ISoftSensorManager l_softSensorManager = (ISoftSensorManager) AppContext.getBean("SoftSensorManager",
                                            SoftSensorManager.class);
                                    SoftSensorIdent l_softSensorIdent = l_softSensorManager.getSoftSensorIdentFor(l_deviceToBeAdded
                                            .getIdent());
                                    ConnectToSoftSensorTask l_startSoftSensorTask = new ConnectToSoftSensorTask(l_softSensorManager,
                                            l_softSensorIdent, l_realDeviceSettings, l_deviceToBeAdded, m_messageBoxHandler);
                                    // The connection to the soft sensor is started directly on
                                    // this thread, not enqueued, and before the user is asked
                                    // about going online.
                                    l_startSoftSensorTask.doWork();

                                    // GoOnline--------------------------------------
                                    if (l_wasOnline) {
                                        // Create goOnline-Task for reference-devices.
                                        if (!m_askedUserWhetherToGoOnline) {

                                            // Same once-only question as in the ChannelInfo
                                            // branch; both branches share the cached answer, and
                                            // here being online before is the only condition.
                                            MessageOption l_option = m_messageBoxHandler.handleAndWait(MessageBoxContent.QuestionBuilder
                                                    .create().dialogTitle(RES.getString("import.spr.messagebox.dialogtitle"))
                                                    .title(RES.getString("question.goonline.title"))
                                                    .message(RES.getString("question.goonline.message")).hideCancel().build());
                                            m_goOnlineWithDevices = MessageOption.YES == l_option;
                                            m_askedUserWhetherToGoOnline = true;
                                        }

                                        if (m_goOnlineWithDevices) {
                                            IGlobalTaskManager globalTaskManager = AppContext.getBean(
                                                    "GlobalTaskManager", IGlobalTaskManager.class);
                                            globalTaskManager.enqueue(l_deviceToBeAdded.getTaskFactory().createGoOnlineTask(
                                                    GoOnlineStrategy.SYNCHRONIZE, m_messageBoxHandler, l_synchCheckHandler, null, null));
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Devices without a driver are created and may be listed, but their stored
                    // parameter values are not kept.
                    if (l_deviceToBeAdded != null && !l_deviceToBeAdded.isAvailable()) {
                        LOG.log(Level.INFO,
                                "Added device has no driver. Possibly store parameter/value-XML from project-file in order to load it later: SOPASET-5154.");
                    }
                }
            }
        }

        // collect unavailable drivers, if coming from a file with old dvl-suffix
        if (!l_missingDrivers.isEmpty()) {

            // One warning after all devices lists every missing driver as "Name - Version", each
            // followed by a newline.
            String l_dialogTitle = RES.getString("import.spr.messagebox.dialogtitle");
            String l_title = RES.getString("import.spr.messagebox.dialogtitle");
            StringBuilder l_sb = new StringBuilder();
            for (Ident l_ident : l_missingDrivers) {
                l_sb.append(l_ident.getName() + " - " + l_ident.getVersion() + "\n"); // TODO nl nur nach letzter...
            }
            // The collected list is passed as the message argument for the resource text.
            String l_message = RES.getMessage("deviceimport.open.unavailable.message", l_sb);
            m_messageBoxHandler.handle(MessageBoxContent.WarningBuilder.create().size(600d, 400d).dialogTitle(l_dialogTitle)
                    .title(l_title).message(l_message).build());
        }
        // Holds the parameter problems of all available devices; empty when every value could be
        // set.
        return l_invalidParameters;
    }

    /**
     * Called once for each device with unsupported settings, so a project with several such
     * devices shows the dialog several times.
     */
    private void showConnectionAlteredDialog() {
        String l_dialogTitle = RES.getString("OpenProjectTask.title");
        String l_title = RES.getString("project.open.unsupportedconnection.info.title");
        String l_msg = RES.getString("project.open.unsupportedconnection.info.message");

        m_messageBoxHandler.handleAndWait(MessageBoxContent.InfoBuilder.create().dialogTitle(l_dialogTitle).title(l_title)
                .message(l_msg).build());

    }

    @SuppressWarnings("null")
    private List<Integer> retrieveHubAddress(Map<String, String> channelMap) {
        // The hub address, when present, is stored as one serialized text under this key in the
        // channel map.
        String l_hubAddressTxt = channelMap.get("HubAddress");
        if (l_hubAddressTxt == null) {
            // A new mutable empty list is returned when no hub address is stored.
            return new ArrayList<>();
        }
        HubAddress l_hubAddress = HubAddress.deserialize(l_hubAddressTxt);
        // Guava's Ints.asList gives a fixed-size list view backed by the int array of
        // sub-addresses.
        return Ints.asList(l_hubAddress.getSubAddresses());
    }

    private boolean projectContainsDevice(ETDeviceInfo deviceInfo) {

        // When not appending, the project starts without these devices, so no dialog and no
        // duplicate check is needed.
        if (!m_append) {
            return false;
        }

        // Matching is by UID only; the first match shows a blocking error naming the existing
        // device's label and stops the search.
        for (IETDevice l_deviceInProject : getProject().getDevices()) {
            if (l_deviceInProject.getUID().equals(deviceInfo.getUID())) {
                LOG.log(Level.FINE, "A device with same UID does exist already. Therefore skipping this device.");
                String l_dialogTitle = RES.getString("OpenProjectTask.title");
                String l_title = RES.getString("project.open.devicecannotbeadded.title");
                String l_message = RES.getMessage("project.open.devicecannotbeadded.duplicate.uid.message",
                        l_deviceInProject.labelProperty().getValue());
                m_messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dialogTitle).title(l_title)
                        .message(l_message).build());
                // True makes parse skip this device completely.
                return true;
            }
        }

        // Same connection settings as an existing device only produce a blocking error; the method
        // still returns false, so the device is added.
        if (getProject().contains(deviceInfo.getSettings())) {
            LOG.log(Level.FINE,
                    "A device with same connection settings does exist already. Therefore the connection-settings are not set.");

            // Lists the new device as "Name(Location), Version" on a new line for the message.
            String l_listedDevices = "\n" + deviceInfo.getDeviceName() + "(" + deviceInfo.getLocationName() + "), "
                    + deviceInfo.getDeviceVersion();

            String l_dialogTitle = RES.getString("OpenProjectTask.title");
            String l_title = RES.getString("project.open.skipping.connectionsettings.title");
            String l_message = RES.getMessage("project.open.skipping.connectionsettings.message", l_listedDevices);
            m_messageBoxHandler.handleAndWait(MessageBoxContent.ErrorBuilder.create().dialogTitle(l_dialogTitle).title(l_title)
                    .message(l_message).build());
        }

        return false;

    }

    /**
     * Read ProjectSettings from SPR-File.
     * 
     * @param factory
     *            factory used to create the filtered reader
     * @param eventReader
     *            reader positioned before the ProjectSettings node
     * @return ProjectSettings-instance with data parsed from SPR-file. Not <code>null</code>, but maybe empty.
     * @throws DocumentFormatException
     *             if the ProjectSettings node is missing or the stored password cannot be decrypted
     * @throws XMLStreamException
     *             on XML reading errors
     */
    public ProjectSettings readProjectSettings(XMLInputFactory factory, XMLEventReader eventReader)
            throws DocumentFormatException, XMLStreamException {
        // A fresh settings object is returned; only the password and the label read below are set
        // on it.
        ProjectSettings l_settings = new ProjectSettings();

        // ProjectSettings
        XMLEventReader l_prjReader = factory.createFilteredReader(eventReader, new ProjectSettingsFilter());

        // The filtered reader advances the caller's event reader up to the first ProjectSettings
        // start element, so the caller's reader is consumed past it.
        if (!l_prjReader.hasNext()) {
            throw new DocumentFormatException(RES.getMessage("DOCUMENT_KEY_NOT_FOUND_1", "ProjectSettings"));
        }
        XMLEvent l_prjSettingsEvent = l_prjReader.nextEvent();

        // An absent Password attribute gives null and an empty one leaves the password unset; only
        // a non-empty value is decrypted.
        String l_cryptedPassword = XmlStreamUtils.getOptionalAttribute(l_prjSettingsEvent, "Password", null);
        if (l_cryptedPassword != null) {
            if (l_cryptedPassword.length() > 0) {
                // Value is actually there:
                try {
                    String l_decryptedPassword = Crypt.decrypt(l_cryptedPassword);
                    l_settings.setPassword(l_decryptedPassword);
                } catch (CryptException e) {
                    LOG.log(Level.SEVERE, "Error decrypting stored Project password!", e);
                    // A value that cannot be decrypted makes the whole settings read fail instead
                    // of opening the project without a password.
                    throw new DocumentFormatException();
                }
            }
        }

        // The label is set only when a value is returned.
        String l_lbl = XmlStreamUtils.getRequiredAttribute(l_prjSettingsEvent, "label");
        if (l_lbl != null) {
            l_settings.setName(l_lbl);
        }

        return l_settings;
    }

    /**
     * Times the metadata read and logs the duration at FINEST; the cursor is advanced by
     * MetadataParser.
     */
    private Metadata getMetadata(XMLStreamReader streamReader) throws DocumentFormatException {
        long l_start = System.currentTimeMillis();
        MetadataParser l_metaParser = new MetadataParser();
        Metadata l_mData = null;

        try {
            l_mData = l_metaParser.readMetadata(streamReader);
        } catch (XMLStreamException e) {
            // Stream errors are turned into a DocumentFormatException, which parse in turn wraps
            // as FileFormatException.
            throw new DocumentFormatException(RES.getMessage("DOCUMENT_KEY_NOT_FOUND_1", "Error while parsing device metadata"));
        }
        long l_stop = System.currentTimeMillis();
        LOG.log(Level.FINEST, "metaparsing took " + (l_stop - l_start) + " ms");
        return l_mData;

    }

    private Map<String, String> readDevice(final XMLStreamReader streamReader, final IETDevice device) throws Exception {
        // The parser writes values through the device's own file-reading wrapper.
        final DeviceDocumentParser l_devParser = new DeviceDocumentParser(device.getCoreDevice().getFileReadingWrapper());

        // Reading runs on the device model's executor while this thread waits, so the shared
        // cursor is advanced on that thread and is past the device content when invokeAndWait
        // returns.
        device.getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Void>() {

            @Override
            public Void call() throws Exception {
                l_devParser.readDevice(streamReader, null);
                return null;
            }
        });

        Map<String, String> l_invalidParameters = l_devParser.getInvalidParameters();
        List<ISpcReadingConflict> l_conflicts = new ArrayList<>();
        // Each invalid parameter becomes one conflict; every conflict is reported with the same
        // cause, whatever made it fail.
        for (final String l_name : l_invalidParameters.keySet()) {
            l_conflicts.add(new ISpcReadingConflict() {

                @Override
                public ConflictCause getConflictCause() {
                    // TODO differentiate
                    return ConflictCause.NOT_AVAILABLE;
                }

                @Override
                public String getItemName() {
                    return l_name;
                }
            });
        }
        // The conflicts are handed to the device, and the same map is returned for parse to label
        // per device.
        device.setConflictingParameters(l_conflicts);
        return l_invalidParameters;
    }

    /**
     * Looked up from the application context on every call instead of being held in a field.
     */
    private Project getProject() {
        return AppContext.getBean("Project", Project.class);

    }
}
