/*
 * Builds a proxy settings tab whose controls mirror an IProxyOptionsModel. The checkboxes are
 * bound two-way to the model's boolean properties, while the server address, port and exclusion
 * texts are copied into their fields once at construction and written back only when a field loses
 * focus. Whether the controls are enabled follows the custom-proxy and system-proxy checkboxes
 * through one-way bindings. The port value is checked on focus loss: a bad value clears the model
 * port and marks the field with the "error" style class.
 */
package de.galrivio.sopas.et.dialog.options;

import de.galrivio.sopas.et.dialog.options.model.IProxyOptionsModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.resources.ResourceDriver;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;

/**
 * The tab responsible for proxy configuration.
 */
class ProxySettingsTab extends Tab {
    /** Logger instance of ET. */
    private static final Logger LOG = Logger.getLogger(ProxySettingsTab.class.getName());

    /** Resources of this class. */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ProxySettingsTab.class);

    /** The node ID of this tab. */
    private static final String FX_ID = "proxyTab";

    /** The style class added for any error-styled component. */
    private static final String ERROR_STYLECLASS = "error";

    //@formatter:off
    @FXML CheckBox ckbxCustomProxy;
    @FXML Label labelGlobalproxyconfiguration;
    @FXML Label labelProxyType;
    @FXML CheckBox ckbxProxyHttp;
    @FXML CheckBox ckbxProxyHttps;
    @FXML Label labelProxyServer;
    @FXML TextField txtProxyServerAddress;
    /**
     * The port text is not bound to the model; it is synchronized only by
     * onProxyServerPortFocusChanged, so the model lags the field until focus leaves it.
     */
    @FXML TextField txtProxyServerPort;
    @FXML CheckBox ckbxSystemProxy;
    @FXML Label labelSystemproxy;
    @FXML CheckBox ckbxAddressExclusions;
    @FXML Label labelAddressExcludes;
    @FXML TextArea txtareaAddressExclusions;
    //@formatter:on

    // ===============================================================================
    // == Members/State
    // ===============================================================================

    /** The proxy server settings model. */
    private final IProxyOptionsModel m_model;

    // ===============================================================================
    // == Initialization
    // ===============================================================================

    /** Standard CTOR. */
    public ProxySettingsTab(IProxyOptionsModel model) {
        // The tab title comes from the resource key, not from a literal string.
        super(RES.getString("proxysettingstab.title")); //$NON-NLS-1$

        //
        // Store state
        //
        m_model = Objects.requireNonNull(model, "model must not be null"); //$NON-NLS-1$

        //
        // Load UI resources
        //
        try {
            // The enablement and model bindings below dereference the @FXML controls, so this load
            // has to run before them.
            setContent(FXUtil.loadFXML(this).getRoot());
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so a failed layout load makes
            // construction itself fail rather than leaving a tab with no content.
            throw new RuntimeException("Unable to create content of ProxySettingsTab", e); //$NON-NLS-1$
        }

        //
        // Style
        //
        setId(FX_ID);

        //
        // Handle enablement of controls
        //

        // Proxy-global settings enablement
        labelGlobalproxyconfiguration.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        // Each control in the custom-proxy group is disabled exactly while the custom-proxy
        // checkbox is unchecked.
        labelProxyType.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        ckbxProxyHttp.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        ckbxProxyHttps.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());

        // Proxy-specific settings enablement
        labelProxyServer.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        txtProxyServerAddress.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        txtProxyServerPort.disableProperty().bind(ckbxCustomProxy.selectedProperty().not());
        // Typing into the port field is filtered with the bounds 0 and 65535; the focus-loss
        // handler still rejects 0 on its own.
        NumberValidator.applyNaturalNumbersFilter(txtProxyServerPort, 0, 65535);

        // Handle proxy address exclusions
        ckbxAddressExclusions.disableProperty()
                .bind(ckbxCustomProxy.selectedProperty().not().and(ckbxSystemProxy.selectedProperty().not()));
        // The exclusion controls are disabled only when both proxy checkboxes are unchecked; with
        // only the system proxy checked they stay enabled.
        labelAddressExcludes.disableProperty()
                .bind(ckbxCustomProxy.selectedProperty().not().and(ckbxSystemProxy.selectedProperty().not()));
        txtareaAddressExclusions.disableProperty()
                .bind(ckbxCustomProxy.selectedProperty().not().and(ckbxSystemProxy.selectedProperty().not()));

        // System proxy settings enablement
        labelSystemproxy.disableProperty().bind(ckbxSystemProxy.selectedProperty().not());

        //
        // Handle loading of existing proxy data
        //

        // Proxy-global settings
        ckbxCustomProxy.selectedProperty().bindBidirectional(model.useCustomProxyProperty());
        // bindBidirectional first gives the checkbox the model's current value, so the model's
        // loaded state wins over the FXML default.
        ckbxProxyHttp.selectedProperty().bindBidirectional(model.useCustomProxyTypeHttpProperty());
        ckbxProxyHttps.selectedProperty().bindBidirectional(model.useCustomProxyTypeHttpsProperty());

        // Proxy-specific settings
        Optional.ofNullable(model.customProxyServerAddressProperty().get()).ifPresent(txtProxyServerAddress::setText);
        // A null port leaves the field as loaded, and a port of 0 or less shows as empty text. For
        // example, 8080 becomes "8080" and 0 becomes "".
        Optional.ofNullable(model.customProxyServerPortProperty().get())
                .ifPresent(p -> txtProxyServerPort.setText(p.intValue() <= 0 ? "" : String.valueOf(p)));

        // System proxy settings
        ckbxSystemProxy.selectedProperty().bindBidirectional(model.useSystemProxyProperty());

        // Proxy address exclusions
        ckbxAddressExclusions.selectedProperty().bindBidirectional(model.useAddressExclusionsProperty());
        // The exclusion text is copied once here; later model changes do not reach the text area,
        // and edits reach the model only on focus loss.
        Optional.ofNullable(model.proxyAddressExlusionsProperty().get()).ifPresent(txtareaAddressExclusions::setText);

        //
        // Handle data validation on lost field focus
        //
        txtProxyServerAddress.focusedProperty()
                .addListener((observable, oldValue, newValue) -> onProxyServerHostFocusChanged(observable, oldValue, newValue));
        // Each text control gets a focus listener; the listeners act only on the transition from
        // focused to unfocused.
        txtProxyServerPort.focusedProperty()
                .addListener((observable, oldValue, newValue) -> onProxyServerPortFocusChanged(observable, oldValue, newValue));
        txtareaAddressExclusions.focusedProperty()
                .addListener((observable, oldValue, newValue) -> onNoProxyListFocusChanged(observable, oldValue, newValue));
    }

    private void onNoProxyListFocusChanged(ObservableValue<? extends Boolean> observable, boolean oldValue, boolean newValue) {
        // oldValue true and newValue false means focus was just lost; gaining focus is ignored.
        if (oldValue && !newValue) {
            // On lost focus, store current text to model
            this.m_model.proxyAddressExlusionsProperty().set(this.txtareaAddressExclusions.getText().trim());
        }
    }

    private void onProxyServerHostFocusChanged(ObservableValue<? extends Boolean> observable, boolean oldValue, boolean newValue) {
        // Unlike the exclusion list, the address is stored exactly as typed, without trimming.
        if (oldValue && !newValue) {
            // On lost focus, store current text to model
            this.m_model.customProxyServerAddressProperty().set(this.txtProxyServerAddress.getText());
        }
    }

    private void onProxyServerPortFocusChanged(ObservableValue<? extends Boolean> observable, boolean oldValue, boolean newValue) {
        if (oldValue && !newValue) {
            // On lost focus, validate current text and store it to model
            String l_proxyPort = this.txtProxyServerPort.getText();
            // Empty or whitespace-only text is a valid "no port" state: the model port is set to
            // null and any error styling is cleared.
            if (l_proxyPort == null || l_proxyPort.trim().isEmpty()) {
                this.m_model.customProxyServerPortProperty().set(null);
                this.txtProxyServerPort.getStyleClass().remove(ERROR_STYLECLASS);
            } else {
                try {
                    // Integer.valueOf does not trim, so text such as " 80" throws and takes the
                    // error path below.
                    Integer l_portNumber = Integer.valueOf(l_proxyPort);
                    // Only 1 to 65535 is accepted; 0 or 70000 clears the model port and marks the
                    // field as an error.
                    if (l_portNumber > 0 && l_portNumber <= 65535) {
                        // The text is rewritten in canonical form, so for example "080" becomes
                        // "80" before 80 is stored.
                        this.txtProxyServerPort.setText(String.valueOf(l_portNumber));
                        this.m_model.customProxyServerPortProperty().set(l_portNumber);
                        this.txtProxyServerPort.getStyleClass().remove(ERROR_STYLECLASS);
                    } else {
                        this.m_model.customProxyServerPortProperty().set(null);
                        applyErrorStyling(this.txtProxyServerPort);
                    }
                } catch (NumberFormatException e) {
                    // A short message is logged at WARNING, and the full stack trace only at
                    // FINEST.
                    LOG.log(Level.WARNING, new StringBuilder("Failed to parse proxy server port: ").append(e.getMessage()) //$NON-NLS-1$
                            .toString());
                    LOG.log(Level.FINEST, "Failed to parse proxy server port.", e); //$NON-NLS-1$
                    this.m_model.customProxyServerPortProperty().set(null);
                    applyErrorStyling(this.txtProxyServerPort);
                }
            }
        }
    }

    /**
     * The class is added only if it is absent, because the remove calls above drop just one
     * occurrence; a duplicate entry would keep the error look after a fix.
     */
    private void applyErrorStyling(Node node) {
        if (!node.getStyleClass().contains(ERROR_STYLECLASS)) {
            node.getStyleClass().add(ERROR_STYLECLASS);
        }
    }
}

// EOF
