/*
 * Edits the IO-Link / SiLink connection. A combo box shows the model's available connection IDs
 * and is bound two-way to the selected one. Two timeout fields are number-filtered and bound
 * two-way to the model's connect and additional timeouts. A boolean binding marks the page valid
 * only when at least one connection is listed and both timeout fields are non-empty.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.ConnectionType;
import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.settingseditor.model.IOLinkSettingsModel;
import de.galrivio.sopas.settingseditor.model.OnOff;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.util.StringConverter;

/**
 * Settings editor page for IO-Link / SiLink settings.
 */
public final class IOLinkSettingsEditorPage extends SettingsEditorPage {
    @FXML
    private ComboBox<ConnectionId> comboSerialPorts;

    @FXML
    private ComboBox<OnOff> comboSiLink;

    @FXML
    protected TextField tfConnectTimeout;
    @FXML
    protected TextField tfAdditionalTimeout;

    /**
     * Built in bind(); it stays null until bind() has run, and getValidBinding returns it as is.
     */
    private BooleanBinding m_validBinding;

    protected IOLinkSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    protected final BooleanBinding getValidBinding() {
        return m_validBinding;
    }

    @Override
    void bind() {
        IOLinkSettingsModel l_model = getModel().getIOLinkSettingsModel();

        // The display text depends on the connection type. A SILINK_BOX entry shows as "SiLink 1
        // Master - S/N: " plus its connection string, and every other type shows as "SiLink 2
        // Master - Com Port: " plus its connection string.
        comboSerialPorts.setConverter(new StringConverter<ConnectionId>() {
            @Override
            public String toString(ConnectionId connectionID) {
                if (connectionID.getConnectionType() == ConnectionType.SILINK_BOX) {
                    return new StringBuilder("SiLink 1 Master - S/N: ").append(connectionID.getConnectionString())
                            .toString();
                } else {
                    return new StringBuilder("SiLink 2 Master - Com Port: ").append(connectionID.getConnectionString())
                            .toString();
                }
            }

            @Override
            public ConnectionId fromString(String string) {
                // Text is never converted back into a connection; values come only from the item
                // list.
                return null;
            }
        });

        // The combo uses the model's observable list itself, so entries added to or removed from
        // that list appear without rebinding.
        comboSerialPorts.setItems(l_model.getConnectionIDs());
        comboSerialPorts.valueProperty().bindBidirectional(l_model.connectionIDProperty());

        // Both timeout filters get a lower bound of 0 and an upper bound of Integer.MAX_VALUE.
        NumberValidator.applyNaturalNumbersFilter(tfConnectTimeout, 0, Integer.MAX_VALUE);
        tfConnectTimeout.textProperty().bindBidirectional(
                getModel().getIOLinkSettingsModel().connectTimeoutProperty(),
                new StringNumberConverter(2000));
        NumberValidator.applyNaturalNumbersFilter(tfAdditionalTimeout, 0, Integer.MAX_VALUE);

        tfAdditionalTimeout.textProperty().bindBidirectional(
                getModel().getIOLinkSettingsModel().additionalTimeoutProperty(),
                new StringNumberConverter(0));

        // The result is recomputed whenever either timeout text changes. For example, an empty
        // connection list or a cleared timeout field makes it false.
        m_validBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean l_valid = true;

                l_valid &= (comboSerialPorts.getItems().size() > 0);
                l_valid &= (tfConnectTimeout.getText() != null);
                l_valid &= !tfConnectTimeout.getText().equals("");
                l_valid &= (tfAdditionalTimeout.getText() != null);
                l_valid &= !tfAdditionalTimeout.getText().equals("");

                return l_valid;
            }
        }, tfConnectTimeout.textProperty(), tfAdditionalTimeout.textProperty());

        validProperty().bind(getValidBinding().and(m_validBinding));
    }
}
