/*
 * Editor page for CoLa 2 over TCP that adds an IP address field and a choice between port 2122 and
 * a custom port to the shared CoLa 2 bindings. bind() builds a validity check, which needs a valid
 * IP and, when the custom port is chosen, non-empty port text, plus an integer binding that turns
 * the selected radio button into a port number. It first selects the button matching the model's
 * stored port, then binds the model's tcpPort one way to the computed port. The page is valid only
 * when both the base check and the TCP check pass.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.settingseditor.model.Cola2SettingsModel;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.IntegerBinding;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

public final class Cola2TcpSettingsEditorPage extends Cola2SettingsEditorPage implements Initializable {

    @FXML
    private IPAddressField ipAddress;
    @FXML
    private RadioButton checkPort2122;
    @FXML
    private RadioButton checkCustomPort;
    @FXML
    private TextField customPort;

    /**
     * Separate from the base class's private field of the same name; this one holds only the IP
     * and port checks, and the base check is reached through getValidBinding.
     */
    private BooleanBinding m_validBinding;
    private IntegerBinding m_tcpPortBinding;

    protected Cola2TcpSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {

        // Moves focus to the custom port field once it is chosen; runLater defers the request
        // until the current event has been processed.
        checkCustomPort.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue)
                Platform.runLater(customPort::requestFocus);
        });
    }

    /**
     * super.bind() runs first so the base validity binding exists when getValidBinding is read at
     * the end.
     */
    @Override
    void bind() {
        // Base bindings.
        super.bind();

        // Custom port range check.
        NumberValidator.applyNaturalNumbersFilter(customPort, 1, 65535);

        Observable[] l_validationProperties =
                new Observable[] { ipAddress.validProperty(), checkPort2122.selectedProperty(), checkCustomPort.selectedProperty(),
                        customPort.textProperty() };

        m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {

                boolean l_portValid;

                // Custom text is checked only for the custom choice; with 2122 selected, any
                // leftover custom text is ignored.
                if (checkCustomPort.isSelected()) {
                    l_portValid = !"".equals(customPort.getText());
                } else {
                    l_portValid = true;
                }

                boolean l_valid = true;
                l_valid &= ipAddress.isValid();
                l_valid &= l_portValid;

                return l_valid;
            }
        }, l_validationProperties);

        m_tcpPortBinding = Bindings.createIntegerBinding(new Callable<Integer>() {

            @Override
            public Integer call() throws Exception {

                if (checkPort2122.isSelected()) {
                    return 2122;
                } else if (checkCustomPort.isSelected()) {
                    // The number filter limits the custom text to 1..65535, so non-empty text
                    // parses to a valid TCP port.
                    return Integer.parseInt(customPort.getText());
                }
                return null; // Should not happen.
            }

        }, checkPort2122.selectedProperty(), checkCustomPort.selectedProperty(), customPort.textProperty());

        // Runs before tcpPort is bound, because after binding the port is recomputed from these
        // controls; e.g. a stored port 4000 selects the custom button and writes "4000", so the
        // binding yields 4000 again.
        switch (getModel().getCola2TcpSettingsModel().getTcpPort()) {
            case 2122:
                checkPort2122.setSelected(true);
                break;
            default:
                checkCustomPort.setSelected(true);
                customPort.setText(String.valueOf(getModel().getCola2TcpSettingsModel().getTcpPort()));
        }

        // One-way binding: from here the model port only follows the radio buttons and custom
        // text, and JavaFX rejects a direct set on a bound property.
        getModel().getCola2TcpSettingsModel().tcpPortProperty().bind(m_tcpPortBinding);

        ipAddress.ipAddressProperty().bindBidirectional(getModel().getCola2TcpSettingsModel().ipAddressProperty());

        // The custom port text can be edited only while its radio button is selected.
        customPort.disableProperty().bind(checkCustomPort.selectedProperty().not());

        validProperty().bind(getValidBinding().and(m_validBinding));
    }

    @Override
    protected Cola2SettingsModel getCola2SettingsModel() {
        return getModel().getCola2TcpSettingsModel();
    }

    /**
     * Focus on the IP field is requested via runLater so it happens after the current event has
     * been handled.
     */
    protected void activate(Wizard.Direction dir) {
        Platform.runLater(ipAddress::requestFocus);
    }
}
