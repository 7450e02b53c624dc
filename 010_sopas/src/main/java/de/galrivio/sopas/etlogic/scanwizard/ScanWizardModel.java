/*
 * Holds the editable state of a scan wizard and turns it into a ScanJob, or loads an existing job
 * back into that state. The constructor builds one communication component per id in a map, a
 * sorted selectable view of them, and selectable lists of profiles, addresses, ports and baud
 * rates, seeded from the serial port names given or detected. loadJob resets the device-type
 * selections, records the job being edited and, depending on the job's strategy, either marks
 * profiles and ports or copies each stored component into its model counterpart. createJob reads
 * the same state back: it picks the name and writes baud rate selections into the serial
 * components before building.
 */
package de.galrivio.sopas.etlogic.scanwizard;

import de.galrivio.sopas.communication.cola.SerialPortProxy;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaSerialComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaUsbComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.CommunicationComponentId;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.HiperfaceComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.IOLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ODSeriesComponent;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.SerialLinkComponent;
import de.galrivio.sopas.etlogic.scanwizard.jobs.CommComponentScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.DeviceTypeScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.IScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.profiles.IScanProfileRepository;
import de.galrivio.sopas.etlogic.scanwizard.profiles.ScanProfile;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil.SelectableEnum;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.MultiCheckSelectableList;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Baudrate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;

/**
 * Model for the scan wizard.
 * <p>
 * The model holds all the data required to create a scan job.
 *
 */
public final class ScanWizardModel {

    /**
     * Only detectSerialPorts writes to this logger, to report a failed port listing.
     */
    private static final Logger LOG = Logger.getLogger(ScanWizardModel.class.getName());

    /**
     * Set in the constructor; loadJob overwrites it with the loaded job's strategy.
     */
    private static final ScanStrategy DEFAULT_SCAN_STRATEGY = ScanStrategy.DEVICE_TYPE;

    /**
     * Queried by profile name when a device-type job is loaded; its full profile list seeds
     * m_profiles once, in the constructor.
     */
    private final IScanProfileRepository m_scanProfileRepository;

    /**
     * Read only by getScanJobs; createJob builds jobs but does not store them here.
     */
    private final IScanJobRepository m_scanJobRepository;

    /**
     * The job being edited, or null for a new or default job; createJob falls back to its label
     * when no usable new name was typed.
     */
    private final ObjectProperty<ScanJob> m_editedScanJob;

    /**
     * Name typed by the user; createJob replaces null, empty or whitespace-only values.
     */
    private final StringProperty m_newScanJobName;

    /**
     * Decides which branch loadJob and createJob take.
     */
    private final EnumProperty<ScanStrategy> m_scanStrategy;


    /**
     * Selection here decides which profile names go into a device-type job.
     */
    private final MultiCheckSelectableList<ScanProfile> m_profiles;

    /**
     * Every entry, selected or not, is passed to a device-type job; loadJob fills it with clone()
     * results instead of the job's own objects.
     */
    private final MultiCheckSelectableList<IPConfig> m_ipconfigs;

    /**
     * One entry per port name given to the constructor; loadJob only toggles selection and never
     * adds or removes entries.
     */
    private final MultiCheckSelectableList<SerialPort> m_serialPorts;

    /**
     * Starts enabled; this class only exposes it as a property.
     */
    private final BooleanProperty m_enableSerialScan = new SimpleBooleanProperty(true);


    /**
     * One component per id, filled once in the constructor; loaded jobs copy into these instances
     * instead of replacing them, and createJob hands all of them to the builder.
     */
    private final Map<CommunicationComponentId, CommunicationComponent> m_communicationComponents = new HashMap<>();
    /**
     * Sorted view of the map's values, rebuilt by updateCommComponentList.
     */
    private final MultiCheckSelectableList<CommunicationComponent> m_commComponents;
    /**
     * These list fields are replaced with new list objects when a communication-component job is
     * loaded, so a caller that kept a list from a getter still holds the earlier one.
     */
    private MultiCheckSelectableList<IPConfig> m_colaTcpAddresses;
    private MultiCheckSelectableList<IPConfig> m_talreviaTcpAddresses;
    private MultiCheckSelectableList<TcpPort> m_colaTcpPorts;
    private MultiCheckSelectableList<TcpPort> m_cola2TcpPorts;
    private MultiCheckSelectableList<TcpPort> m_talreviaTcpPorts;
    private MultiCheckSelectableList<SerialPort> m_colaSerialPorts;
    /**
     * One entry per Baudrate constant for the Cola serial component; loadJob sets the selection
     * from a job and createJob writes the selected values back.
     */
    private final MultiCheckSelectableList<SelectableEnum<Baudrate>> m_baudrates;

    private MultiCheckSelectableList<SerialPort> m_odSerialPorts;

    /**
     * Kept apart from m_baudrates so that OD series rate choices do not affect the Cola serial
     * rates.
     */
    private final MultiCheckSelectableList<SelectableEnum<Baudrate>> m_odSerialBaudrates;

    private MultiCheckSelectableList<SerialPort> m_serialLinkPorts;

    /**
     * Rate choices for the serial link component, handled the same way as the other two baud rate
     * lists.
     */
    private final MultiCheckSelectableList<SelectableEnum<Baudrate>> m_serialLinkBaudrates;

    /**
     * Port names fixed at construction; synchronizeSerialPorts reconciles loaded port lists
     * against these names.
     */
    private final List<String> m_availableSerialPorts;


    /**
     * Constructor for using the wizard.
     * <p>
     * At this constructor the serial ports are discovered via proxy.
     *
     * @param scanProfileRepository
     *            Repository of all available {@link ScanProfile}s.
     * @param scanJobRepository
     *            Repository to use for persisting the created {@link ScanJob}s.
     */
    ScanWizardModel(final IScanProfileRepository scanProfileRepository, final IScanJobRepository scanJobRepository) {
        // Detection lives in a static method because it has to run inside the this(...) call,
        // before the instance exists.
        this(scanProfileRepository, scanJobRepository, detectSerialPorts());
    }

    /**
     * Constructor with a given list of serial ports.
     * <p>
     * No search for serial ports is done here.
     *
     * @param scanProfileRepository
     *            Repository of all available {@link ScanProfile}s.
     * @param scanJobRepository
     *            Repository to use for persisting the created {@link ScanJob}s.
     * @param serialPorts
     *            List of serial ports, e.g. "com3"
     */
    public ScanWizardModel(final IScanProfileRepository scanProfileRepository, final IScanJobRepository scanJobRepository, final List<String> serialPorts) {

        m_scanProfileRepository = scanProfileRepository;
        m_scanJobRepository = scanJobRepository;

        m_availableSerialPorts = serialPorts;

        m_editedScanJob = new SimpleObjectProperty<>(null);
        m_newScanJobName = new SimpleStringProperty();

        m_scanStrategy = FXUtil.createEnumProperty(ScanStrategy.class);
        // A new model starts with the device-type strategy until loadJob sets another.
        m_scanStrategy.set(ScanWizardModel.DEFAULT_SCAN_STRATEGY);


        m_communicationComponents.put(CommunicationComponentId.COLA_ETHERNET, new ColaTCPComponent());
        m_communicationComponents.put(CommunicationComponentId.COLA_USB, new ColaUsbComponent());
        // Each serial component gets its own list from fromPortList, which creates fresh
        // SerialPort objects on every call, so selecting a port for one component does not select
        // it for another.
        m_communicationComponents.put(CommunicationComponentId.COLA_SERIAL, new ColaSerialComponent(SerialPort.fromPortList(serialPorts)));
        m_communicationComponents.put(CommunicationComponentId.IO_LINK, new IOLinkComponent());
        m_communicationComponents.put(CommunicationComponentId.HIPERFACE, new HiperfaceComponent());
        m_communicationComponents.put(CommunicationComponentId.SERIAL_LINK, new SerialLinkComponent(SerialPort.fromPortList(serialPorts)));
        m_communicationComponents.put(CommunicationComponentId.OD_SERIES, new ODSeriesComponent(SerialPort.fromPortList(serialPorts)));


        m_commComponents = new MultiCheckSelectableList<>();
        // Must run before the getCommunicationComponent calls below, which search m_commComponents
        // and throw IllegalArgumentException while it is empty.
        this.updateCommComponentList();

        // by default: select COLA TCP and USB for a scan
        getCommunicationComponent(ColaTCPComponent.class).selectedProperty().set(true);
        getCommunicationComponent(ColaUsbComponent.class).selectedProperty().set(true);


        m_profiles = new MultiCheckSelectableList<>();
        // Filled only once, so profiles added to the repository later do not appear in this list.
        m_profiles.addAll(m_scanProfileRepository.getScanProfiles());

        m_ipconfigs = new MultiCheckSelectableList<>();


        // The casts hold because a ColaTCPComponent was put under COLA_ETHERNET above.
        m_colaTcpAddresses = new MultiCheckSelectableList<>((((ColaTCPComponent) m_communicationComponents.get(CommunicationComponentId.COLA_ETHERNET)).getIpConfigs()));
        m_colaTcpPorts = new MultiCheckSelectableList<>((((ColaTCPComponent) m_communicationComponents.get(CommunicationComponentId.COLA_ETHERNET)).getPorts()));
        m_cola2TcpPorts = new MultiCheckSelectableList<>((((ColaTCPComponent) m_communicationComponents.get(CommunicationComponentId.COLA_ETHERNET)).getPortsCola2()));

        m_serialPorts = new MultiCheckSelectableList<>();

        m_colaSerialPorts = new MultiCheckSelectableList<>(((ColaSerialComponent) m_communicationComponents.get(CommunicationComponentId.COLA_SERIAL)).getSerialPorts());

        m_odSerialPorts = new MultiCheckSelectableList<>(((ODSeriesComponent) m_communicationComponents.get(CommunicationComponentId.OD_SERIES)).getSerialPorts());

        m_serialLinkPorts = new MultiCheckSelectableList<>(((SerialLinkComponent) m_communicationComponents.get(CommunicationComponentId.SERIAL_LINK)).getSerialPorts());

        // m_serialPorts gets its own unselected SerialPort objects, separate from those of the
        // three serial components.
        for (String l_port : serialPorts) {
            m_serialPorts.add(new SerialPort(l_port));
        }

        // Three independent lists, each with one entry per Baudrate constant.
        m_baudrates = new MultiCheckSelectableList<>(FXEnumUtil.createSelectableEnums(Baudrate.class));

        m_serialLinkBaudrates = new MultiCheckSelectableList<>(FXEnumUtil.createSelectableEnums(Baudrate.class));
        m_odSerialBaudrates = new MultiCheckSelectableList<>(FXEnumUtil.createSelectableEnums(Baudrate.class));
    }

    /**
     * Used to load an existing job from a {@link ScanJob} from repository.
     *
     * @param job
     *            The {@link ScanJob} to load; its scan strategy decides how it is loaded.
     */
    public void loadJob(final ScanJob job) {

        // Clears profile and port selection and empties m_ipconfigs so that nothing from an
        // earlier load carries over; communication component state is not reset here, and copyInto
        // overwrites it during a load.
        clear();

        // if no job rename is done, the existing name is deployed
        m_editedScanJob.set(job.isDefault() ? null : job);
        // The switch below follows this strategy, so the job's strategy must match its class,
        // because each case casts the job.
        m_scanStrategy.set(job.getScanStrategy());

        switch (m_scanStrategy.get()) {

            case DEVICE_TYPE:
                // A job that reports DEVICE_TYPE but is not a DeviceTypeScanJob fails here with
                // ClassCastException.
                loadJob((DeviceTypeScanJob) job);
                break;

            case COMMUNICATION_COMPONENT:
                loadJob((CommComponentScanJob) job);
                break;

            // For any other strategy, only the edited job and the strategy change.
            default:
                break;
        }
    }

    /**
     * Profile names missing from the repository are skipped, and port names that match no entry in
     * m_serialPorts are ignored.
     */
    private void loadJob(final DeviceTypeScanJob job) {

        for (String l_profileName : job.getProfiles()) {
            final ScanProfile l_profile = m_scanProfileRepository.getScanProfile(l_profileName);
            if (l_profile != null) {
                l_profile.selectedProperty().set(true);
            }
        }

        // Matches by port name and selects every entry with that name; a name listed twice just
        // selects the same entry again.
        for (String l_strPort : job.getSerialPorts()) {
            for (SerialPort l_serialPort : m_serialPorts) {
                if (l_serialPort.getPort().equals(l_strPort)) {
                    l_serialPort.selectedProperty().set(true);
                }
            }
        }

        for (IPConfig l_config : job.getIpConfigs()) {
            m_ipconfigs.add(l_config.clone());
        }
    }

    /**
     * For each stored component, the model's instance with the same id receives the stored state
     * through copyInto, and the lists behind that component are rebuilt from it. Components the
     * job does not contain keep their current state.
     */
    private void loadJob(final CommComponentScanJob job) {

        for (CommunicationComponent l_cc : job.getCommunicationComponents()) {

            CommunicationComponent l_modelComponent = m_communicationComponents.get(l_cc.getId());
            // The type test decides which copy runs and which list fields are refreshed; serial
            // components also reconcile their ports and load their baud rates.
            if (l_modelComponent.isColaTcpComponent()) {

                final ColaTCPComponent l_colaTcpComponent = l_modelComponent.toColaTcpComponent();
                l_cc.toColaTcpComponent().copyInto(l_colaTcpComponent);
                m_colaTcpAddresses = new MultiCheckSelectableList<>(l_colaTcpComponent.getIpConfigs());
                m_colaTcpPorts = new MultiCheckSelectableList<>(l_colaTcpComponent.getPorts());
                m_cola2TcpPorts = new MultiCheckSelectableList<>(l_colaTcpComponent.getPortsCola2());
            } else if (l_modelComponent.isColaSerialComponent()) {

                final ColaSerialComponent l_csc = l_modelComponent.toColaSerialComponent();
                l_cc.toColaSerialComponent().copyInto(l_csc);
                m_colaSerialPorts = new MultiCheckSelectableList<>(l_csc.getSerialPorts());
                // Aligns the loaded ports with the ports available now: ports that are gone drop
                // out and new ones appear unselected.
                synchronizeSerialPorts(m_colaSerialPorts);
                // Baudrates named in the job are switched on here. All others are switched off.
                setSelectedStates(l_csc.getBaudrates(), m_baudrates);
            } else if (l_modelComponent.isColaUsbComponent()) {

                final ColaUsbComponent l_colaUsbComponent = l_modelComponent.toColaUsbComponent();
                l_cc.toColaUsbComponent().copyInto(l_colaUsbComponent);
            } else if (l_modelComponent.isODSeriesComponent()) {

                final ODSeriesComponent l_csc = l_modelComponent.toODSeriesComponent();
                l_cc.toODSeriesComponent().copyInto(l_csc);
                m_odSerialPorts = new MultiCheckSelectableList<>(l_csc.getSerialPorts());
                synchronizeSerialPorts(m_odSerialPorts);
                // Only the rates stored in the job end up selected in the OD series list.
                setSelectedStates(l_csc.getBaudrates(), m_odSerialBaudrates);
            } else if (l_modelComponent.isSerialLinkComponent()) {

                final SerialLinkComponent l_csc = l_modelComponent.toSerialLinkComponent();
                l_cc.toSerialLinkComponent().copyInto(l_csc);
                m_serialLinkPorts = new MultiCheckSelectableList<>(l_csc.getSerialPorts());
                synchronizeSerialPorts(m_serialLinkPorts);
                setSelectedStates(l_csc.getBaudrates(), m_serialLinkBaudrates);
            } else if (l_modelComponent.isHiperfaceComponent()) {

                final HiperfaceComponent l_hiperfaceComponent = l_modelComponent.toHiperfaceComponent();
                l_cc.toHiperfaceComponent().copyInto(l_hiperfaceComponent);
            } else if (l_modelComponent.isTalreviaTCPComponent()) {

                final TalreviaTCPComponent l_talreviaComponent = l_modelComponent.toTalreviaTCPComponent();
                l_cc.toTalreviaTCPComponent().copyInto(l_talreviaComponent);
                m_talreviaTcpAddresses = new MultiCheckSelectableList<>(l_talreviaComponent.getIpConfigs());
                m_talreviaTcpPorts = new MultiCheckSelectableList<>(l_talreviaComponent.getPorts());
            } else if (l_modelComponent.isIOLinkComponent()) {

                final IOLinkComponent l_ioLinkComponent = l_modelComponent.toIOLinkComponent();
                l_cc.toIOLinkComponent().copyInto(l_ioLinkComponent);
            }

        }

        // Re-sorts the view; the map still holds the same instances, so this only refreshes the
        // contents in id order.
        this.updateCommComponentList();
    }

    /**
     * Sorting by the ordinal of each id makes the list follow the declaration order of
     * CommunicationComponentId, whatever order the HashMap iterates in.
     */
    private void updateCommComponentList() {
        m_commComponents.clear();
        m_commComponents.addAll(m_communicationComponents.values());
        Collections.sort(m_commComponents, new Comparator<CommunicationComponent>() {
            @Override
            public int compare(final CommunicationComponent cc1, final CommunicationComponent cc2) {
                // Ordinals are small non-negative ints, so the subtraction cannot overflow; for
                // example, ordinals 2 and 5 give -3, which puts the first component before the
                // second.
                return cc1.getId().ordinal() - cc2.getId().ordinal();
            }
        });
    }

    /**
     * Resets all configurations to deselect.
     */
    private void clear() {

        for (ScanProfile l_profile : m_profiles) {
            l_profile.selectedProperty().set(false);
        }

        m_ipconfigs.clear();

        for (SerialPort l_serialPort : m_serialPorts) {
            l_serialPort.selectedProperty().set(false);
        }

    }

    /**
     * Creates a new {@link ScanJob} based on all the selections.
     *
     * @return new {@link ScanJob}
     */
    public ScanJob createJob() {

        String l_name = m_newScanJobName.get();
        if (m_editedScanJob.get() != null) {
            if (l_name == null || l_name.isEmpty() || l_name.trim().isEmpty()) {
                l_name = m_editedScanJob.get().labelProperty().get();
            }
        } else {
            if (l_name == null || l_name.isEmpty() || l_name.trim().isEmpty()) {
                l_name = ResourceDriver.getResourceDriver(ScanWizardModel.class).getString("unnamed.scan.job");
            }
        }


        // Any strategy other than DEVICE_TYPE builds a communication-component job.
        switch (m_scanStrategy.get()) {

            case DEVICE_TYPE: {
                final DeviceTypeScanJob.Builder l_builder = DeviceTypeScanJob.Builder.create(l_name);

                for (ScanProfile l_profile : m_profiles) {
                    if (l_profile.selectedProperty().get()) {
                        l_builder.addProfileName(l_profile.getName());
                    }
                }

                // All IP configs are passed, not only the selected ones.
                l_builder.addIpConfig(m_ipconfigs.toArray(new IPConfig[0]));

                // Only selected ports are passed to the builder, by name.
                for (SerialPort l_port : m_serialPorts) {
                    if (l_port.selectedProperty().get()) {
                        l_builder.addSerialPort(l_port.getPort());
                    }
                }

                return l_builder.build();
            }


            default: {
                final CommComponentScanJob.Builder l_ccBuilder = CommComponentScanJob.Builder.create(l_name);

                // Baud rate choices live in separate selectable lists, so each serial component's
                // rate list is cleared and refilled from them here; for example, two selected
                // entries leave exactly those two rates in the component.
                final ColaSerialComponent l_csc = m_communicationComponents.get(CommunicationComponentId.COLA_SERIAL).toColaSerialComponent();
                l_csc.getBaudrates().clear();
                for (SelectableEnum<Baudrate> l_baudrate : m_baudrates) {
                    if (l_baudrate.isSelected()) {
                        l_csc.getBaudrates().add(l_baudrate.getValue());
                    }
                }

                final ODSeriesComponent l_odsc = m_communicationComponents.get(CommunicationComponentId.OD_SERIES).toODSeriesComponent();
                l_odsc.getBaudrates().clear();
                for (SelectableEnum<Baudrate> l_baudrate : m_odSerialBaudrates) {
                    if (l_baudrate.isSelected()) {
                        l_odsc.getBaudrates().add(l_baudrate.getValue());
                    }
                }

                final SerialLinkComponent l_slsc = m_communicationComponents.get(CommunicationComponentId.SERIAL_LINK).toSerialLinkComponent();
                l_slsc.getBaudrates().clear();
                for (SelectableEnum<Baudrate> l_baudrate : m_serialLinkBaudrates) {
                    if (l_baudrate.isSelected()) {
                        l_slsc.getBaudrates().add(l_baudrate.getValue());
                    }
                }

                // Every component in the map is passed, whatever its selected state.
                l_ccBuilder.addCommunicationComponent(m_communicationComponents.values().toArray(new CommunicationComponent[0]));
                return l_ccBuilder.build();
            }
        }

    }

    /**
     * @return The selected scan strategy (e.g. device type or communication component).
     */
    public EnumProperty<ScanStrategy> getScanStrategy() {
        return m_scanStrategy;
    }

    /**
     * @return The selectable list of available scan profiles.
     */
    public MultiCheckSelectableList<ScanProfile> getScanProfiles() {
        return m_profiles;
    }


    /**
     * @return Property if serial scan is enabled.
     */
    public BooleanProperty enableSerialScanProperty() {
        return m_enableSerialScan;
    }

    /**
     * @return the selectable list of available ip configs.
     */
    public MultiCheckSelectableList<IPConfig> getIPConfigs() {
        return m_ipconfigs;
    }

    /**
     * This field is reassigned when a job with a Cola TCP component is loaded, so fetch the list
     * again after loadJob.
     */
    public MultiCheckSelectableList<IPConfig> getColaTCPAddresses() {
        return m_colaTcpAddresses;
    }

    public MultiCheckSelectableList<IPConfig> getTalreviaTCPAddresses() {
        return m_talreviaTcpAddresses;
    }

    public MultiCheckSelectableList<TcpPort> getColaTCPPorts() {
        return m_colaTcpPorts;
    }

    public MultiCheckSelectableList<TcpPort> getCola2TCPPorts() {
        return m_cola2TcpPorts;
    }

    public MultiCheckSelectableList<TcpPort> getTalreviaPorts() {
        return m_talreviaTcpPorts;
    }

    /**
     * @return the selectable list of available serial ports.
     */
    public MultiCheckSelectableList<SerialPort> getSerialPorts() {
        return m_serialPorts;
    }

    /**
     * This field is replaced during loadJob, as are the OD series and serial link port lists.
     */
    public MultiCheckSelectableList<SerialPort> getColaSerialPorts() {
        return m_colaSerialPorts;
    }

    public MultiCheckSelectableList<SerialPort> getODSerialPorts() {
        return m_odSerialPorts;
    }

    public MultiCheckSelectableList<SerialPort> getSerialLinkPorts() {
        return m_serialLinkPorts;
    }

    /**
     * @return the existing {@link ScanJob}s from repository.
     */
    public ObservableList<ScanJob> getScanJobs() {
        // Hands out the repository's list itself instead of a copy made here.
        return m_scanJobRepository.getJobs();
    }

    /**
     * Name property of new {@link ScanJob}. Can be set by user input.
     *
     * @return {@link StringProperty}
     */
    public StringProperty getNewScanJobName() {
        return m_newScanJobName;
    }

    /**
     * Property for current edited {@link ScanJob}.
     *
     * @return {@link ObjectProperty}
     */
    public ObjectProperty<ScanJob> getEditedScanJob() {
        return m_editedScanJob;
    }


    /**
     * On IOException this logs the message and returns an empty list, so the wizard still opens,
     * with no serial ports.
     */
    private static List<String> detectSerialPorts() {
        List<String> l_serialPorts = new ArrayList<>();
        try {
            l_serialPorts = SerialPortProxy.getPortList();
        } catch (IOException e) {
            LOG.severe(e.getMessage());
        }
        return l_serialPorts;
    }


    /**
     * @return the communicationComponents
     */
    public MultiCheckSelectableList<CommunicationComponent> getCommunicationComponents() {
        // The same instances as in the map, ordered by id.
        return m_commComponents;
    }


    /**
     * Returns the first communication component whose class is assignable from the given class.
     *
     * @throws IllegalArgumentException
     *             if no such component exists.
     */
    @SuppressWarnings("unchecked")
    public <T extends CommunicationComponent> T getCommunicationComponent(final Class<? extends CommunicationComponent> clazz) {
        // Searches in id order and returns the first component whose class is clazz or a supertype
        // of it. The cast to T is unchecked, so a mismatched T fails with ClassCastException at
        // the caller.
        for (CommunicationComponent l_cc : m_commComponents) {
            if (l_cc.getClass().isAssignableFrom(clazz)) {
                return (T) l_cc;
            }
        }

        throw new IllegalArgumentException("The given CommunicationComponent class is unknown: " + clazz.getName());
    }


    /**
     * @return the baudrates
     */
    public MultiCheckSelectableList<SelectableEnum<Baudrate>> getBaudrates() {
        return m_baudrates;
    }


    /**
     * @return the baudrates
     */
    public MultiCheckSelectableList<SelectableEnum<Baudrate>> getSerialLinkBaudrates() {
        return m_serialLinkBaudrates;
    }


    /**
     * @return the baudrates
     */
    public MultiCheckSelectableList<SelectableEnum<Baudrate>> getODSeriesBaudrates() {
        return m_odSerialBaudrates;
    }


    /**
     * Rebuilds modelList in the order of m_availableSerialPorts and reuses matching entries so
     * that their selection survives; for example, a list [com1 selected, com5] with available
     * [com1, com3] becomes [the same com1, still selected; a new unselected com3].
     */
    private void synchronizeSerialPorts(final ObservableList<SerialPort> modelList) {
        // make sure that new serial ports are added
        // and that removed serial ports are no longer contained in the given model list

        List<SerialPort> l_toAdd = new ArrayList<>();

        for (String l_availablePort : m_availableSerialPorts) {
            final SerialPort l_newPort = new SerialPort(l_availablePort);
            SerialPort l_modelPort = null;
            for (SerialPort p : modelList) {
                // SerialPort.equals compares labels, so a match by name finds the existing entry.
                if (l_newPort.equals(p)) {
                    l_modelPort = p;
                    break;
                }
            }

            // port already contained in model list -> find and continue with iteration
            if (l_modelPort != null) {
                l_toAdd.add(l_modelPort);
                continue;
            }

            // port has been added since last view
            l_toAdd.add(l_newPort);
        }

        // Clearing and refilling keeps the same list object, so observers of modelList see the new
        // contents.
        modelList.clear();
        modelList.addAll(l_toAdd);
    }


    /**
     * Comparing enum constants with == is exact. All items are cleared first, then those in
     * currentItems are set to selected.
     */
    private static <T extends Enum<T>> void setSelectedStates(final List<T> currentItems, final List<SelectableEnum<T>> selectableItems) {
        // A value listed twice only sets the same entry to true again, and a value with no
        // matching entry is ignored.
        for (final SelectableEnum<T> l_selectableEnum : selectableItems) {
            l_selectableEnum.selectedProperty().set(false);
        }
        for (final T l_item : currentItems) {
            for (final SelectableEnum<T> l_selectableEnum : selectableItems) {
                if (l_item == l_selectableEnum.getValue()) {
                    l_selectableEnum.selectedProperty().set(true);
                }
            }
        }
    }

}
