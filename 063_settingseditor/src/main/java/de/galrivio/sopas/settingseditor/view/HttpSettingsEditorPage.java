/*
 * Edits the HTTP web server address and port. The IP field is bound two-way to the model's
 * address. The port is chosen with either a fixed-80 radio or a custom-port radio plus a text
 * field, and an integer binding turns that choice into the port that the model property follows
 * one way. A boolean binding over the IP field's validity, both radios and the port text decides
 * whether the page is valid. initialize only adds the focus behaviour for the custom port; bind
 * sets up everything else.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.fx.controls.ipaddress.IPAddressField;
import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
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

/**
 * Settings editor page for HTTP settings.
 */
public final class HttpSettingsEditorPage extends SettingsEditorPage implements Initializable {
    @FXML
    private IPAddressField ipAddress;
    @FXML
    private RadioButton checkPort80;
    @FXML
    private RadioButton checkCustomPort;
    @FXML
    private TextField customPort;

    private BooleanBinding m_validBinding;
    private IntegerBinding m_tcpPortBinding;

    protected HttpSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Focus moves to the port field when the custom radio is chosen. runLater defers the
        // request past the current event, by which time the disable binding set in bind has
        // enabled the field.
        checkCustomPort.selectedProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                Platform.runLater(customPort::requestFocus);
            }
        });
    }

    @Override
    void bind() {
        NumberValidator.applyNaturalNumbersFilter(customPort, 1, 65535);

        Observable[] l_validationProperties = {
                ipAddress.validProperty(),
                checkPort80.selectedProperty(), checkCustomPort.selectedProperty(), customPort.textProperty()};

        m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // With the custom radio chosen, an empty port text makes the page invalid; with
                // port 80 chosen the text is ignored. For example, custom selected with text ""
                // gives false even when the IP address is valid.
                boolean l_portValid = checkCustomPort.isSelected() ? !"".equals(customPort.getText()) : true;
                boolean l_valid = true;

                l_valid &= ipAddress.isValid();
                l_valid &= l_portValid;

                return l_valid;
            }
        }, l_validationProperties);

        m_tcpPortBinding = Bindings.createIntegerBinding(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Port 80 wins while its radio is selected; otherwise the custom text is parsed,
                // so "8080" gives 8080.
                if (checkPort80.isSelected()) {
                    return 80;
                }

                if (checkCustomPort.isSelected()) {
                    return Integer.parseInt(customPort.getText());
                }

                return null;
            }
        }, checkPort80.selectedProperty(), checkCustomPort.selectedProperty(), customPort.textProperty());

        // The radios and text are set from the model's stored port before the model port is bound
        // to m_tcpPortBinding below, because after that binding the model value comes from the
        // controls. A stored 80 selects the 80 radio; any other value, such as 443, selects the
        // custom radio and writes "443" into the field.
        switch (getModel().getHttpTcpSettingsModel().getWebserverPort()) {
        case 80:
            checkPort80.setSelected(true);
            break;
        default: 
            {
                checkCustomPort.setSelected(true);
                customPort.setText(
                    String.valueOf(
                        getModel().getHttpTcpSettingsModel().getWebserverPort()));
            }
        }

        // From here on, the model port follows the radios and text one way and cannot be set
        // directly.
        getModel().getHttpTcpSettingsModel().webserverPortProperty().bind(m_tcpPortBinding);

        ipAddress.ipAddressProperty().bindBidirectional(
                getModel().getHttpTcpSettingsModel().webserverAddressProperty());

        // The custom port field can be edited only while its radio is selected.
        customPort.disableProperty().bind(checkCustomPort.selectedProperty().not());

        validProperty().bind(m_validBinding);
    }

    @Override
    protected void activate(Wizard.Direction dir) {
        // Each time the page is activated, the IP field gets focus; the request is deferred so
        // that it runs after the current activation step.
        Platform.runLater(ipAddress::requestFocus);
    }
}
