/*
 * Edits a device's IP address assignment, either DHCP or a manual address, subnet mask and
 * gateway, and also shows the host adapter the device is reached through. The dialog works on a
 * shared IPConfigModel. createContent loads the FXML layout, loadData binds the controls to the
 * model and records the current settings in a per-device history, and applyChanges detaches the
 * bindings and asks the model to write the configuration. Two buttons fill the manual fields: one
 * computes an address reachable from the host, the other copies an entry picked in the history
 * dialog.
 */
package de.galrivio.sopas.et.ipconfig;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.ipconfig.IPConfigModel;
import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.etlogic.tasks.common.MessageBoxContent;
import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.utils.NetworkUtil;
import de.galrivio.sopas.utils.NoNetmaskException;
import de.galrivio.sopas.zero.apiimpl.scan.IPManager;

import java.io.IOException;
import java.net.InetAddress;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.stage.Window;

public final class IPConfigDialog extends Dialog {
    /** Access point to i18n */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(IPConfigDialog.class);

    private final static Logger LOG = Logger.getLogger(IPConfigDialog.class.getName());

    /** Node within user preferences where discovery results are stored */
    private static final String PREFS_PATH_AUTO_IP_HISTORY = "Communication/AutoIP/History";

    /**
     * Name of the connected device
     */
    @FXML
    TextField deviceName;

    /**
     * MAC address of connected device
     */
    @FXML
    TextField deviceMAC;

    /**
     * Select DHCP IP address assignment
     */
    @FXML
    RadioButton useDHCPSettings;

    /**
     * Select manual IP settings
     */
    @FXML
    RadioButton useManualSettings;

    /**
     * Manual IP address assignment
     */
    @FXML
    IPAddressField manualIPAddress;

    /**
     * Manual Subnet mask
     */
    @FXML
    IPAddressField manualSubnetMask;

    /**
     * Manual Gateway
     */
    @FXML
    IPAddressField manualGateway;

    /**
     * Name of the connected network adapter
     */
    @FXML
    TextField infoAdapterName;

    /**
     * Current IP address of host
     */
    @FXML
    IPAddressField infoIPAddress;

    /**
     * Current Subnet mask of host
     */
    @FXML
    IPAddressField infoSubnetMask;

    /**
     * Open IP config history
     */
    @FXML
    Button manualHistory;

    private final IPConfigModel m_model;

    /**
     * Stays null when the model has no device MAC address, since history is kept per MAC.
     */
    private IPHistory m_history;

    /**
     * Optional message shown once the dialog is on screen; null means none.
     */
    private final MessageBoxContent m_messageBoxContent;

    public IPConfigDialog(Window owner, IPConfigModel model) {
        this(owner, model, null);
    }

    /**
     * Constructor with model
     *
     * @param owner
     *            parent window
     */
    public IPConfigDialog(Window owner, IPConfigModel model, MessageBoxContent messageBoxContent) {
        super(owner, true, false, RES.getString("ip.settings.dialog.title"), RES.getString("ip.settings.dialog.titlebar"));

        m_model = model;
        m_messageBoxContent = messageBoxContent;
        // The history node below PREFS_PATH_AUTO_IP_HISTORY is keyed by MAC address, so no history
        // is read without one.
        if (enableHistory()) {
            m_history = new IPHistory(ETPrefs.getUserPrefs(PREFS_PATH_AUTO_IP_HISTORY), model.getDeviceMACAddress());
        }

    }

    private boolean enableHistory() {
        // True only when the model reports a MAC address.
        return (m_model.getDeviceMACAddress() != null) ? true : false;
    }

    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            // Loading the FXML fills the @FXML fields, so the bindings after it depend on this
            // running first.
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create the IP settings dialog", e);
        }

        // Bindings
        manualIPAddress.disableProperty().bind(useManualSettings.selectedProperty().not());
        manualSubnetMask.disableProperty().bind(useManualSettings.selectedProperty().not());
        manualGateway.disableProperty().bind(useManualSettings.selectedProperty().not());
        // Keeps the history button from opening the history dialog with a null history.
        if (!enableHistory()) {
            manualHistory.setDisable(true);
        }

        return l_content;
    }

    @Override
    protected void loadData() {
        super.loadData();

        deviceName.textProperty().bind(m_model.deviceLabelProperty());
        deviceMAC.textProperty().bind(m_model.deviceMACAddressProperty());
        infoIPAddress.ipAddressProperty().bind(m_model.hostAddressProperty());
        infoSubnetMask.ipAddressProperty().bind(m_model.hostNetmaskProperty());
        infoAdapterName.textProperty().bind(m_model.hostAdapterNameProperty());

        // Bidirectional, so values typed in or set by the automatic and history buttons reach the
        // model, and model values show in the fields.
        manualIPAddress.ipAddressProperty().bindBidirectional(m_model.ipAddressProperty());
        manualSubnetMask.ipAddressProperty().bindBidirectional(m_model.subnetMaskProperty());
        manualGateway.ipAddressProperty().bindBidirectional(m_model.gatewayProperty());

        FXUtil.bindEnumProperty(m_model.ipAssignmentProperty(), useDHCPSettings, useManualSettings);
        FXUtil.bindEnabled(m_model.dhcpSupportedProperty(), useDHCPSettings);

        // DHCP is always valid; manual settings need a valid address and mask, while the gateway
        // may be valid or left empty.
        validProperty().bind(
                Bindings.when(useManualSettings.selectedProperty())
                        .then(manualIPAddress.validProperty().and(manualSubnetMask.validProperty())
                                .and(manualGateway.validProperty().or(manualGateway.emptyProperty())))
                        .otherwise(true));

        // Each load with history enabled records the model's current discovery result as a history
        // entry and stores the history at once.
        if (enableHistory()) {
            storeHistoryEntry();
        }

        if (m_messageBoxContent != null) {
            showingProperty().addListener(new ChangeListener<Boolean>() {

                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                    if (newValue) {
                        // Deferred with runLater so the message box opens after the dialog is
                        // shown, with the dialog as its owner.
                        Platform.runLater(new Runnable() {
                            @Override
                            public void run() {
                                new FXMessageBoxHandler(IPConfigDialog.this).handle(m_messageBoxContent);
                            }
                        });
                    }
                }
            });

        }
    }

    @Override
    protected boolean applyChanges() {

        // Detaches the controls first so that changes the model makes while writing the
        // configuration no longer reach the dialog's controls.
        deviceName.textProperty().unbind();
        deviceMAC.textProperty().unbind();
        infoIPAddress.ipAddressProperty().unbind();
        infoSubnetMask.ipAddressProperty().unbind();
        infoAdapterName.textProperty().unbind();

        manualIPAddress.ipAddressProperty().unbindBidirectional(m_model.ipAddressProperty());
        manualSubnetMask.ipAddressProperty().unbindBidirectional(m_model.subnetMaskProperty());
        manualGateway.ipAddressProperty().unbindBidirectional(m_model.gatewayProperty());

        FXUtil.unbindEnabled(m_model.dhcpSupportedProperty(), useDHCPSettings);
        validProperty().unbind();

        // The method returns true once writeConfiguration returns.
        m_model.writeConfiguration();

        return true;
    }

    @FXML
    public void onAutomaticAction(ActionEvent e) {
        // Get IP manager
        IPManager l_ipManager = (IPManager) AppContext.getBean("IPManager");

        try {
            LOG.fine("Calculate matching IP address");
            // The host netmask defines the subnet in which the IP manager picks an address
            // reachable from the host.
            InetAddress l_hostNetmask = NetworkUtil.getNetmask(m_model.getHostAddress());

            manualIPAddress.setIpAddress(l_ipManager.calculateReachableInetAddress(m_model.getHostAddress(), l_hostNetmask));
            manualSubnetMask.setIpAddress(l_hostNetmask);
            // The gateway is cleared, which still passes validation because an empty gateway is
            // allowed.
            manualGateway.clear();
        } catch (NoNetmaskException e0) {
            // Shown when no netmask can be found for the host address.
            MessageBox.ErrorBuilder

            .create().owner(this)

                    .dialogTitle(RES.getString("automatic.dialog.title")).title(RES.getString("automatic.error.nonetmask.title"))

                    .message(RES.getString("automatic.error.nonetmask.message")).details(e0).build().showModal();

        } catch (IOException e1) {
            MessageBox.ErrorBuilder

            .create().owner(this)

                    .dialogTitle(RES.getString("automatic.dialog.title")).title(RES.getString("automatic.error.title"))

                    .details(e1).build().showModal();

        }
    }

    @FXML
    public void onHistoryAction(ActionEvent e) {
        // The history button is disabled without a MAC address, so m_history is set whenever this
        // handler runs.
        IPHistoryDialog l_dlg = new IPHistoryDialog(this, m_history);

        if (l_dlg.showModal() == DialogOption.OK) {
            // OK is disabled until a row is selected, so the entry is not null here.
            IPHistoryEntry l_entry = l_dlg.getSelectedEntry();

            if (l_entry.isDHCP()) {
                useDHCPSettings.setSelected(true);
            } else {
                useManualSettings.setSelected(true);
            }
            // For a DHCP entry all three addresses are null.
            manualIPAddress.setIpAddress(l_entry.getIpAddress());
            manualSubnetMask.setIpAddress(l_entry.getSubnetMask());
            manualGateway.setIpAddress(l_entry.getGateway());
        }
    }

    private void storeHistoryEntry() {
        // The entry takes its addresses from the discovery result unless the DHCP radio button is
        // selected; the history replaces any entry with the same settings, and store keeps only
        // the five newest.
        m_history.add(new IPHistoryEntry(m_model.getDiscoveryResult(), useDHCPSettings.isSelected()));
        m_history.store(ETPrefs.getUserPrefs(PREFS_PATH_AUTO_IP_HISTORY));
    }
}
