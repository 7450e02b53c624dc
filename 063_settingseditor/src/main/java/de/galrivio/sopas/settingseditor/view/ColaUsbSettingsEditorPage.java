/*
 * Binds the COLA USB page's controls to the USB settings model. The device path field and both
 * short-packet check boxes are bound two-way. Each transfer-timeout field gets a number filter and
 * is bound two-way through a StringNumberConverter. Page validity combines the inherited COLA
 * checks with a non-empty device path, and getColaSettingsModel points the shared COLA page logic
 * at the USB model.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.settingseditor.model.ColaSettingsModel;
import de.galrivio.sopas.settingseditor.model.ColaUsbSettingsModel;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

/**
 * Settings editor page for COLA USB settings.
 */
public final class ColaUsbSettingsEditorPage extends ColaSettingsEditorPage {
    @FXML
    private TextField tfUsbDevicePath;

    @FXML
    private CheckBox cbInputPipeShortPacketTermination;
    @FXML
    private TextField tfInputPipeTransferTimeout;

    @FXML
    private CheckBox cbOutputPipeShortPacketTermination;
    @FXML
    private TextField tfOutputPipeTransferTimeout;

    protected ColaUsbSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    void bind() {
        // The parent's bindings run first, and the validity set at the end of this method is built
        // on top of getValidBinding().
        super.bind();
        ColaUsbSettingsModel l_model = getModel().getColaUsbSettingsModel();
        tfUsbDevicePath.textProperty().bindBidirectional(l_model
                .usbDevicePathProperty());
        cbInputPipeShortPacketTermination.selectedProperty().bindBidirectional(
                l_model.usbInputPipeShortPacketTerminateProperty());
        // The filter gets a lower bound of -1 and an upper bound of Integer.MAX_VALUE; the output
        // timeout field below gets the same bounds.
        NumberValidator.applyNaturalNumbersFilter(tfInputPipeTransferTimeout, -1, Integer.MAX_VALUE);
        tfInputPipeTransferTimeout.textProperty().bindBidirectional(
                l_model.usbInputPipeTransferTimeoutProperty(),
                new StringNumberConverter(-1));

        cbOutputPipeShortPacketTermination.selectedProperty().bindBidirectional(
                l_model.usbOutputPipeShortPacketTerminateProperty());
        NumberValidator.applyNaturalNumbersFilter(tfOutputPipeTransferTimeout, -1, Integer.MAX_VALUE);
        tfOutputPipeTransferTimeout.textProperty().bindBidirectional(
                l_model.usbOutputPipeTransferTimeoutProperty(),
                new StringNumberConverter(1000));

        // The page is valid only while the inherited COLA checks hold and the device path is not
        // empty, so clearing the path field makes the page invalid at once.
        validProperty().bind(
                getValidBinding().and(
                        tfUsbDevicePath.textProperty().isNotEmpty()));
    }

    @Override
    protected ColaSettingsModel getColaSettingsModel() {
        // Returning the USB model lets the inherited COLA page code read and write the USB variant
        // of the COLA settings.
        return getModel().getColaUsbSettingsModel();
    }
}
