package de.galrivio.sopas.et.dialog.options.model;

import de.galrivio.sopas.et.project.ProjectNameViewMode;
import de.galrivio.sopas.etlogic.ssl.CertificateAddTask;
import de.galrivio.sopas.etlogic.ssl.CertificateRemoveTask;
import de.galrivio.sopas.etlogic.ssl.ICertificateAddCallback;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.proxy.ProxyConfiguration;
import de.galrivio.sopas.etlogic.units.UnitSystemSwitch;
import de.galrivio.sopas.framework.frontend.services.sopaset.UnitSwitch;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.one.proxyservice.api.IProxyService;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificate;
import de.galrivio.sopas.one.trustmanager.api.certificate.ICertificateManager;
import de.galrivio.sopas.preferences.ETPrefs;

import java.util.EnumSet;
import java.util.Objects;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.BooleanPropertyBase;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ObjectPropertyBase;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.property.StringPropertyBase;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Model of the options dialog.
 */
public class OptionsDialogModel {

    /** Global Task Manager. */
    private final IGlobalTaskManager m_globalTaskManager;

    /**
     * Not final, and null until setMessageBoxHandler is called. The proxy model reads it through a
     * supplier at the time of use, while removeCertificate reads it when called.
     */
    private IMessageBoxHandler m_messageBoxHandler;

    // ===============================================================================
    // == Observable properties of the model
    // ===============================================================================

    /** Automatic update of ET indicator. */
    private final BooleanProperty m_autoUpdateEtProperty;

    /** Transfer rate check indicator property. */
    private final BooleanProperty m_transferRateCheckProperty;

    /** Auto add device to bus property. */
    private final BooleanProperty m_autoAddDeviceProperty;

    /** Auto start scan property. */
    private final BooleanProperty m_autoStartScanProperty;

    /** Communication logging activated property. */
    private final BooleanProperty m_communicationLoggingActivatedProperty;

    /** Communication logging output file property. */
    private final StringProperty m_communicationLoggingOutfileProperty;

    /** List of possible unit systems property. */
    private final ObservableList<IUnitSystem> m_unitList;

    /** Current unit system property. */
    private final ObjectProperty<IUnitSystem> m_globalUnitSystemProperty;

    /** List of available project name view modes. */
    private final ObservableList<ProjectNameViewMode> m_projectNameViewmModes;

    /** Project name view mode property. */
    private final ObjectProperty<ProjectNameViewMode> m_projectNameViewModeProperty;

    /** The certificate manager. */
    private final ICertificateManager m_certificateManager;

    /** List of certificates that are managed by the trust manager */
    private final ObservableList<ICertificate> m_certificates;

    /** Currently selected certificate */
    private final ObjectProperty<ICertificate> m_selectedCertificateProperty;

    /** The default path of a certificate to be read. */
    private String m_certificatePath;

    /**
     * Proxy server settings
     */
    private final ProxyOptionsModel m_proxyOptionsModel;

    // ===============================================================================
    // == CTOR
    // ===============================================================================

    /**
     * Standard CTOR.
     *
     * @param unitSwitch the unit management service
     * @param dfxUnitSystemSwitch the DFX unit system management service
     * @param globalTaskManager the global task manager
     * @param certificateManager the certificate manager
     * @param proxyService the proxy service
     */
    public OptionsDialogModel(UnitSwitch unitSwitch, UnitSystemSwitch dfxUnitSystemSwitch, IGlobalTaskManager globalTaskManager,
            ICertificateManager certificateManager, IProxyService proxyService) {
        this.m_globalTaskManager = globalTaskManager;
        this.m_certificateManager = certificateManager;
        // A copy of the manager's certificates taken at construction. It changes only through
        // refreshCertificates.
        this.m_certificates = FXCollections.observableArrayList(certificateManager.getCertificatesUnmodifiable());
        // Starts with no selection. removeCertificate passes the current value as is, null
        // included.
        this.m_selectedCertificateProperty = new SimpleObjectProperty<>(null);
        // The lambda defers reading the handler, so a handler set after construction still reaches
        // the proxy model.
        this.m_proxyOptionsModel = new ProxyOptionsModel(new ProxyConfiguration(), proxyService, globalTaskManager,
                () -> this.m_messageBoxHandler);

        // setup properties
        IUnitSystem[] l_availableUnitSystems = unitSwitch.getAvailableUnitSystems();
        this.m_unitList = FXCollections.observableArrayList(l_availableUnitSystems);

        // invalidated() runs on every change but not for the initial value passed here, so
        // constructing the model never writes anything back.
        this.m_globalUnitSystemProperty = new ObjectPropertyBase<IUnitSystem>(unitSwitch.getGlobalUnitSystem()) {
            @Override
            protected void invalidated() {
                // The global unit system is updated before the DFX one. The new value must not be
                // null, since getName() is called on it.
                unitSwitch.setGlobalUnitSystem(get());
                dfxUnitSystemSwitch.setDFXUnitSystem(get().getName());
            }

            @Override
            public String getName() {
                return "globalUnitSystem"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                // getBean and getName identify this property in change events and bindings.
                return OptionsDialogModel.this;
            }
        };

        // Setup project name view mode property
        this.m_projectNameViewmModes = FXCollections.observableArrayList(EnumSet.allOf(ProjectNameViewMode.class));
        // Read from the user settings once. Each later change is written back immediately, with no
        // separate apply or cancel step in this class. The same holds for the boolean and string
        // properties below.
        this.m_projectNameViewModeProperty = new ObjectPropertyBase<ProjectNameViewMode>(
                ProjectNameViewMode.fromString(ETPrefs.getUserSetting("ProjectNameViewMode"))) { //$NON-NLS-1$
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("ProjectNameViewMode", get().toString()); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "projectNameViewMode"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Setup auto update check property
        this.m_autoUpdateEtProperty = new BooleanPropertyBase(
                Boolean.valueOf(ETPrefs.getUserSetting("AutoUpdate", "True"))) { //$NON-NLS-1$ //$NON-NLS-2$
            // Boolean.valueOf reads only "true", in any letter case, as true; any other stored
            // text reads as false. Values are written back as "true" or "false", which read back
            // unchanged.
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("AutoUpdate", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "autoUpdateEt"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Setup transfer rate check property
        this.m_transferRateCheckProperty = new BooleanPropertyBase(
                Boolean.valueOf(ETPrefs.getUserSetting("AutoTranferrateCheck", "False"))) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("AutoTranferrateCheck", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "transferRateCheck"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Setup auto add device property
        this.m_autoAddDeviceProperty = new BooleanPropertyBase(
                Boolean.valueOf(ETPrefs.getUserSetting("AutoAddDevice", "True"))) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("AutoAddDevice", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "autoAddDevice"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Setup auto start scan property
        this.m_autoStartScanProperty = new BooleanPropertyBase(
                Boolean.valueOf(ETPrefs.getUserSetting("AutostartScan", "True"))) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("AutostartScan", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "autoStartScan"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Communication logging activated
        this.m_communicationLoggingActivatedProperty = new BooleanPropertyBase(
                Boolean.valueOf(ETPrefs.getUserSetting("Communication/Log/Active", "False"))) { //$NON-NLS-1$ //$NON-NLS-2$
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("Communication/Log/Active", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "communicationLoggingActivated"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };

        // Communication logging output file
        this.m_communicationLoggingOutfileProperty = new StringPropertyBase(
                ETPrefs.getUserSetting("Communication/Log/Outfile", "")) { //$NON-NLS-1$ //$NON-NLS-2$
            // String.valueOf turns a null value into the text "null", so clearing the property
            // stores that text rather than an empty setting.
            @Override
            protected void invalidated() {
                ETPrefs.setUserSetting("Communication/Log/Outfile", String.valueOf(get())); //$NON-NLS-1$
            }

            @Override
            public String getName() {
                return "communicationLoggingOutfile"; //$NON-NLS-1$
            }

            @Override
            public Object getBean() {
                return OptionsDialogModel.this;
            }
        };
    }

    // ===============================================================================
    // == Accessors
    // ===============================================================================

    /** @return the list of possible unit systems */
    public ObservableList<IUnitSystem> getUnitList() {
        return this.m_unitList;
    }

    /** @return automatic update of ET property */
    public BooleanProperty autoUpdateEtProperty() {
        return this.m_autoUpdateEtProperty;
    }

    /** @return transfer rate check property */
    public BooleanProperty transferRateCheckProperty() {
        return this.m_transferRateCheckProperty;
    }

    /** @return auto add device property */
    public BooleanProperty autoAddDeviceProperty() {
        return this.m_autoAddDeviceProperty;
    }

    /** @return auto start scan property */
    public BooleanProperty autoStartScanProperty() {
        return this.m_autoStartScanProperty;
    }

    /** @return communication logging activated property */
    public BooleanProperty communicationLoggingActivatedProperty() {
        return this.m_communicationLoggingActivatedProperty;
    }

    /** @return communication logging output file property */
    public StringProperty communicationLoggingOutfileProperty() {
        return this.m_communicationLoggingOutfileProperty;
    }

    /** @return the output file of the communication log */
    public String getCommunicationLoggingOutfile() {
        return this.m_communicationLoggingOutfileProperty.get();
    }

    /** @return unit system property */
    public ObjectProperty<IUnitSystem> globalUnitSystemProperty() {
        return this.m_globalUnitSystemProperty;
    }

    /** @return list of available project name viewing modes */
    public ObservableList<ProjectNameViewMode> getProjectNameViewModes() {
        return this.m_projectNameViewmModes;
    }

    /** @return the project name view mode settings property */
    public ObjectProperty<ProjectNameViewMode> projectNameViewModeProperty() {
        return this.m_projectNameViewModeProperty;
    }

    /** @return the certificate property */
    public ObjectProperty<ICertificate> selectedCertificateProperty() {
        return this.m_selectedCertificateProperty;
    }

    /** Removes the currently selected certificate */
    public void removeCertificate() {
        // The handler and the selected certificate are read at call time. refreshCertificates is
        // handed to the task to update the list. The same handler serves the task and the
        // agreement question.
        this.m_globalTaskManager.enqueue(new CertificateRemoveTask(this.m_messageBoxHandler, this.m_certificateManager,
                this.selectedCertificateProperty().get(), this::refreshCertificates, new CertificateRemoveHandler(this.m_messageBoxHandler)));
    }

    /**
     * Adds a new certificate
     *
     * @param msgBoxHandler handler for msg boxes
     * @param certificateCallback the certificate callback
     */
    public void addCertificate(IMessageBoxHandler msgBoxHandler, ICertificateAddCallback certificateCallback) {
        // Both arguments are required here, unlike removeCertificate, which uses the stored
        // handler.
        Objects.requireNonNull(msgBoxHandler, "msgBoxHandler must not be null"); //$NON-NLS-1$
        Objects.requireNonNull(certificateCallback, "certificateCallback must not be null"); //$NON-NLS-1$

        CertificateAddTask l_certificateAddTask = new CertificateAddTask(msgBoxHandler, certificateCallback, this.m_certificateManager,
                this::refreshCertificates);
        this.m_globalTaskManager.enqueue(l_certificateAddTask);
    }

    /** Refresh the list of available certificates */
    public void refreshCertificates() {
        // Listeners of the list see it empty between clear and addAll.
        this.m_certificates.clear();
        this.m_certificates.addAll(this.m_certificateManager.getCertificatesUnmodifiable());
    }

    /** @return the certificate list property */
    public ObservableList<ICertificate> getCertificates() {
        return this.m_certificates;
    }

    /** @param certificatePath the default certificate path */
    public void setInitialCertificatePath(String certificatePath) {
        // Stored as given, without validation.
        this.m_certificatePath = certificatePath;

    }

    /** @return the default certificate path */
    public String getInitialCertificatePath() {
        return this.m_certificatePath;
    }

    /** @return the proxy server settings model */
    public IProxyOptionsModel getProxySettingsModel() {
        return this.m_proxyOptionsModel;
    }

    /**
     * Sets the message box handler instance.
     *
     * @param messageboxHandler the message box handler
     */
    public void setMessageBoxHandler(IMessageBoxHandler messageboxHandler) {
        // Must be set before removeCertificate is used. The proxy model sees a new handler through
        // its supplier without being rebuilt.
        this.m_messageBoxHandler = messageboxHandler;
    }
}

// EOF
