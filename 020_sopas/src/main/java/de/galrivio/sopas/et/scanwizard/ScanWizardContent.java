/*
 * Builds the scan settings wizard: it creates every page, binds each page to the shared
 * ScanWizardModel, registers it, and links the pages into two paths chosen by the model's scan
 * strategy, device type or communication component. On the device type path, the IP address and
 * serial port pages are skipped unless the selected scan profiles need them, which two boolean
 * flags derived from profile selection decide. On finish, the model becomes a new scan job that is
 * passed to the repository through updateJob when an edited job exists and through addJob
 * otherwise. setWizard must be called before invokeFinish, and terminate releases the flag
 * bindings.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.et.view.scanning.ScanningPanel;
import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.ScanStrategy;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJob;
import de.galrivio.sopas.etlogic.scanwizard.jobs.ScanJobRepository;
import de.galrivio.sopas.etlogic.scanwizard.profiles.ScanProfile;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardContent;
import de.galrivio.sopas.one.toolkit.fx.dialog.DynamicWizardPage;
import de.galrivio.sopas.zero.api.scan.settings.AutoIPScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.Cola2DiscoveryScanSettings;
import de.galrivio.sopas.zero.api.scan.settings.HttpScanSettings;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Dynamic content for a scan settings wizard.
 */
public final class ScanWizardContent extends DynamicWizardContent {

    private final ScanWizardModel              m_model;
    private final ScanJobRepository            m_scanJobRepository;
    /**
     * True while the IP address page must be shown; bound in bindCommProfilePage, unbound in
     * terminate, and its negation drives that page's skip state.
     */
    private final BooleanProperty              m_ipAddressSetupRequired  = new SimpleBooleanProperty(false);
    /**
     * True while the serial port page must be shown; it is bound, unbound and used for skipping in
     * the same way as the IP flag above.
     */
    private final BooleanProperty              m_serialPortSetupRequired = new SimpleBooleanProperty(false);
    /**
     * Set through setWizard; invokeFinish dereferences it, so it must be set first.
     */
    private ScanningPanel.ScanSettingsWizard m_wizard;

    /**
     * Constructs a ScanWizardContent object.
     * @param model the data model
     * @param scanJobRepository the scan job repo
     */
    public ScanWizardContent(ScanWizardModel model, ScanJobRepository scanJobRepository) {
        m_model = model;
        m_scanJobRepository = scanJobRepository;
    }

    /**
     * Package-level access for pages; finish also reads the edited job through it.
     */
    ScanWizardModel getModel() {
        return m_model;
    }

    public void setWizard(ScanningPanel.ScanSettingsWizard wizard) {
        this.m_wizard = wizard;
    }

    /**
     * Lets a page trigger finishing through the wizard; throws NullPointerException if setWizard
     * has not been called.
     */
    void invokeFinish() {
        m_wizard.invokeFinish();
    }

    /**
     * Creates every page first and binds them afterwards; the page order of each path comes from
     * the addEdges arguments, not from the order of this list.
     */
    protected void init() {
        // initialize all wizard pages and the dynamic page graph
        List<ScanWizardPage> l_pages = new ArrayList<>();
        ScanWizardPage l_pageScanStrategy = new ScanStrategyPage(m_model);
        l_pages.add(l_pageScanStrategy);

        ScanWizardPage l_pageScanProfiles = new ScanProfilePage(m_model);
        l_pages.add(l_pageScanProfiles);

        ScanWizardPage l_pageFilteredCommComponent = new FilteredCommComponentPage(m_model);
        l_pages.add(l_pageFilteredCommComponent);

        ScanWizardPage l_pageIpAddress = new IpAddressPage(m_model);
        l_pages.add(l_pageIpAddress);

        ScanWizardPage l_pageSerialPort = new SerialPortPage(m_model);
        l_pages.add(l_pageSerialPort);

        // communication component strategy
        ScanWizardPage l_pageCommunicationComponent = new CommunicationComponentPage(m_model);
        l_pages.add(l_pageCommunicationComponent);

        // cola tcp component
        ColaTCPProtocolPage l_colaTcpProtocol = new ColaTCPProtocolPage(m_model);
        l_pages.add(l_colaTcpProtocol);

        ScanWizardPage l_pageColaTcpAddress = new ColaTcpAddressPage(m_model);
        l_pages.add(l_pageColaTcpAddress);

        ScanWizardPage l_pageColaTcpExtended = new ColaTcpExtendedPage(m_model);
        l_pages.add(l_pageColaTcpExtended);

        // cola usb component
        ScanWizardPage l_pageColaUsb = new ColaUsbPage(m_model);
        l_pages.add(l_pageColaUsb);

        ColaUsbProtocolPage l_colaUsbProtocol = new ColaUsbProtocolPage(m_model);
        l_pages.add(l_colaUsbProtocol);

        // cola serial component
        ScanWizardPage l_pageColaSerialPort = new ColaSerialPortPage(m_model);
        l_pages.add(l_pageColaSerialPort);

        ScanWizardPage l_pageColaSerialExtended = new ColaSerialExtendedPage(m_model);
        l_pages.add(l_pageColaSerialExtended);

        // serial link component
        ScanWizardPage l_pageSerialLinkPort = new SerialLinkPortPage(m_model);
        l_pages.add(l_pageSerialLinkPort);

        ScanWizardPage l_pageSerialLinkExtended = new SerialLinkExtendedPage(m_model);
        l_pages.add(l_pageSerialLinkExtended);

        // od series component
        ScanWizardPage l_pageODSeriesPort = new ODSeriesPortPage(m_model);
        l_pages.add(l_pageODSeriesPort);

        ScanWizardPage l_pageODSeriesExtended = new ODSeriesExtendedPage(m_model);
        l_pages.add(l_pageODSeriesExtended);

        // The scan job page receives this content object as well as the model, and it ends both
        // paths.
        ScanWizardPage l_pageScanJob = new ScanJobPage(m_model, this);
        l_pages.add(l_pageScanJob);

        // Each page is bound before it is added and before the skip bindings below exist; pages
        // such as SerialPortPage register skip listeners in bind(), so those listeners see the
        // changes the later bindings cause.
        for (ScanWizardPage l_page : l_pages) {
            l_page.bind();
            addPage(l_page);
        }

        // Binds the two setup flags to profile selection; until this runs both flags stay false.
        bindCommProfilePage();

        // page path for the device type strategy
        addEdges(m_model.getScanStrategy().enumIsProperty(ScanStrategy.DEVICE_TYPE),
                l_pageScanStrategy, l_pageScanProfiles, l_pageFilteredCommComponent, l_pageIpAddress, l_pageSerialPort,
                l_pageScanJob);

        // A page is skipped while its flag is false; with the communication component strategy
        // both flags are always false, because each flag includes the device type check.
        l_pageIpAddress.skipProperty().bind(m_ipAddressSetupRequired.not());
        l_pageSerialPort.skipProperty().bind(m_serialPortSetupRequired.not());

        // page path for the communication component strategy
        addEdges(m_model.getScanStrategy().enumIsProperty(ScanStrategy.COMMUNICATION_COMPONENT), l_pageScanStrategy,
                l_pageCommunicationComponent, l_pageColaTcpAddress, l_colaTcpProtocol, l_pageColaTcpExtended,
                l_colaUsbProtocol, l_pageColaUsb,
                l_pageColaSerialPort, l_pageColaSerialExtended,
                l_pageSerialLinkPort, l_pageSerialLinkExtended,
                l_pageODSeriesPort, l_pageODSeriesExtended,
                l_pageScanJob);

        // start at the first page
        currentPageProperty().set(l_pageScanStrategy);
    }

    /**
     * Detaches the two flags from the profile bindings; a JavaFX property keeps its last value on
     * unbind, so the IP and serial pages stop following profile selection.
     */
    public void terminate() {
        m_ipAddressSetupRequired.unbind();
        m_serialPortSetupRequired.unbind();
    }

    /**
     * Uses the selected property of each profile present now as a dependency, so a change to any
     * of them invalidates both bindings; profiles added to the model later are not observed.
     */
    private void bindCommProfilePage() {
        // create bindings that are re-evaluated whenever the select state of a scan profile changes
        ObservableList<BooleanProperty> l_selProps = FXCollections.observableArrayList();

        for (ScanProfile l_profile : m_model.getScanProfiles()) {
            l_selProps.add(l_profile.selectedProperty());
        }

        // Computes whether a selected profile uses an IP based scan and, on each recomputation,
        // copies that profile's addresses into the model's IP configurations. Example: A is
        // unselected, B is selected with HTTP settings holding two addresses, C is selected with
        // Cola TCP settings; A is skipped, B sets the result to true, its two addresses are added
        // unless already present, the loop ends, and C's addresses are not copied.
        BooleanBinding l_ipSelectionRequired = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // first find out, if the profiles requires an interface selection
                boolean l_interfaceRequired = false;

                for (ScanProfile l_profile : m_model.getScanProfiles()) {
                    if (!l_profile.selectedProperty().get()) {
                        continue;
                    }

                    // check whether the profile uses an IP based scan
                    l_interfaceRequired |= l_profile.getSettings().getColaTCPScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getAutoIPScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getCola2DiscoveryScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getTalreviaTCPScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getHttpScanSettings() != null;

                    // The flag only becomes true here, so the first selected profile that sets it
                    // is the one whose addresses get copied.
                    if (!l_interfaceRequired) {
                        continue;
                    }

                    // add the IP addresses of the profile to the model's IP configurations
                    if (l_profile.getSettings().getColaTCPScanSettings() != null) {
                        for (InetAddress l_ip : l_profile.getSettings().getColaTCPScanSettings().getIpAddresses()) {
                            final IPConfig l_ipConfig = new IPConfig();
                            l_ipConfig.addressProperty().set(l_ip.getHostAddress());

                            // The duplicate check uses IPConfig equality, so an address already in
                            // the list from an earlier recomputation is not added again.
                            if (!m_model.getIPConfigs().contains(l_ipConfig)) {
                                m_model.getIPConfigs().add(l_ipConfig);
                            }
                        }
                    }

                    // Auto IP, Cola 2 discovery and HTTP settings are collections, and each of
                    // their entries adds its own addresses; the Cola TCP and Talrevia TCP settings
                    // each hold one address list.
                    if (l_profile.getSettings().getAutoIPScanSettings() != null) {
                        for (AutoIPScanSettings l_scanSettings : l_profile.getSettings().getAutoIPScanSettings()) {
                            for (InetAddress l_ip : l_scanSettings.getIpAddresses()) {
                                final IPConfig l_ipConfig = new IPConfig();
                                l_ipConfig.addressProperty().set(l_ip.getHostAddress());

                                if (!m_model.getIPConfigs().contains(l_ipConfig)) {
                                    m_model.getIPConfigs().add(l_ipConfig);
                                }
                            }
                        }
                    }

                    if (l_profile.getSettings().getCola2DiscoveryScanSettings() != null) {
                        for (Cola2DiscoveryScanSettings l_scanSettings : l_profile.getSettings()
                                .getCola2DiscoveryScanSettings()) {
                            for (InetAddress l_ip : l_scanSettings.getIpAddresses()) {
                                final IPConfig l_ipConfig = new IPConfig();
                                l_ipConfig.addressProperty().set(l_ip.getHostAddress());

                                if (!m_model.getIPConfigs().contains(l_ipConfig)) {
                                    m_model.getIPConfigs().add(l_ipConfig);
                                }
                            }
                        }
                    }

                    if (l_profile.getSettings().getTalreviaTCPScanSettings() != null) {
                        for (InetAddress l_ip : l_profile.getSettings().getTalreviaTCPScanSettings().getIpAddresses()) {
                            final IPConfig l_ipConfig = new IPConfig();
                            l_ipConfig.addressProperty().set(l_ip.getHostAddress());

                            if (!m_model.getIPConfigs().contains(l_ipConfig)) {
                                m_model.getIPConfigs().add(l_ipConfig);
                            }
                        }
                    }

                    if (l_profile.getSettings().getHttpScanSettings() != null) {
                        for (HttpScanSettings l_scanSettings : l_profile.getSettings().getHttpScanSettings()) {
                            for (InetAddress l_ip : l_scanSettings.getIpAddresses()) {
                                final IPConfig l_ipConfig = new IPConfig();
                                l_ipConfig.addressProperty().set(l_ip.getHostAddress());

                                if (!m_model.getIPConfigs().contains(l_ipConfig)) {
                                    m_model.getIPConfigs().add(l_ipConfig);
                                }
                            }
                        }
                    }

                    // Stops after the first selected profile that uses IP, so each recomputation
                    // copies the addresses of at most one profile.
                    break;
                }

                return l_interfaceRequired;
            }
        }, l_selProps.toArray(new BooleanProperty[] {}));

        // Has the same dependencies but checks only for serial scan settings, stops at the first
        // selected profile that has any, and has no side effect.
        BooleanBinding l_portSelectionRequired = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                // first find out, if the profiles requires an interface selection
                boolean l_interfaceRequired = false;

                for (ScanProfile l_profile : m_model.getScanProfiles()) {
                    if (!l_profile.selectedProperty().get()) {
                        continue;
                    }

                    // check whether the profile uses a serial scan
                    l_interfaceRequired |= l_profile.getSettings().getColaSerialScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getOdSeriesScanSettings() != null;
                    l_interfaceRequired |= l_profile.getSettings().getSeriaLinkScanSettings() != null;

                    if (l_interfaceRequired) {
                        break;
                    }
                }

                return l_interfaceRequired;
            }
        }, l_selProps.toArray(new BooleanProperty[] {}));

        // bind the skip wizard page state to the binding
        m_ipAddressSetupRequired.bind(l_ipSelectionRequired.and(m_model.getScanStrategy().enumIsProperty(ScanStrategy.DEVICE_TYPE)));
        // Like the IP flag, which needs the device type strategy, the serial flag needs a serial
        // profile, the device type strategy and the model's serial scan switch; with serial
        // scanning disabled the serial port page stays skipped even when a serial profile is
        // selected.
        m_serialPortSetupRequired.bind(l_portSelectionRequired.and(
                m_model.getScanStrategy().enumIsProperty(ScanStrategy.DEVICE_TYPE).and(m_model.enableSerialScanProperty())));
    }

    @Override
    protected boolean finish() {
        // Builds a new job from the current model state on every finish.
        ScanJob l_job = m_model.createJob();

        // A non-null edited job selects the update branch, which passes both the edited job and
        // the new one to the repository.
        if (getModel().getEditedScanJob().get() != null) {
            m_scanJobRepository.updateJob(getModel().getEditedScanJob().get(), l_job);
        } else {
            m_scanJobRepository.addJob(l_job);
        }

        // enable the new job in any case
        l_job.selectedProperty().set(true);

        // Returns the base class result once the repository holds the new job.
        return super.finish();
    }
}
