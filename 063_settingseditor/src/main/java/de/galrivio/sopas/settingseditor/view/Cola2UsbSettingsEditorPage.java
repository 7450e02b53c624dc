/*
 * Editor page for CoLa 2 over USB that, after the shared CoLa 2 bindings, ties a device path
 * field, two short-packet-termination check boxes and two transfer timeout fields to the
 * Cola2UsbSettingsModel. Each control is bound both ways, so edits go straight into the model. The
 * page counts as valid when the base timeout check passes and the device path text is non-empty.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.validation.NumberValidator;
import de.galrivio.sopas.settingseditor.model.Cola2SettingsModel;
import de.galrivio.sopas.settingseditor.model.Cola2UsbSettingsModel;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

public final class Cola2UsbSettingsEditorPage extends Cola2SettingsEditorPage {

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





    protected Cola2UsbSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    /**
     * super.bind() must come first, since getValidBinding is read at the end and only the base
     * bind() creates that binding.
     */
    @Override
    void bind() {

        // Superbindings.
        super.bind();

        // Re-obtain the settingmodel variant for better readability below.
        Cola2UsbSettingsModel l_model = getModel().getCola2UsbSettingsModel();

        // Bind usb-specific entities.
        tfUsbDevicePath.textProperty().bindBidirectional(l_model.usbDevicePathProperty());

        cbInputPipeShortPacketTermination.selectedProperty().bindBidirectional(l_model.usbInputPipeShortPacketTerminateProperty());

        // A lower bound of -1 lets the field accept -1 as well as any non-negative number, unlike
        // the base timeouts, which start at 0.
        NumberValidator.applyNaturalNumbersFilter(tfInputPipeTransferTimeout, -1, Integer.MAX_VALUE);
        tfInputPipeTransferTimeout.textProperty().bindBidirectional(l_model.usbInputPipeTransferTimeoutProperty(),
                new StringNumberConverter(-1));

        cbOutputPipeShortPacketTermination.selectedProperty().bindBidirectional(
                l_model.usbOutputPipeShortPacketTerminateProperty());

        // Same range as the input pipe timeout, but this converter is given 1000 where the input
        // pipe one is given -1.
        NumberValidator.applyNaturalNumbersFilter(tfOutputPipeTransferTimeout, -1, Integer.MAX_VALUE);
        tfOutputPipeTransferTimeout.textProperty().bindBidirectional(l_model.usbOutputPipeTransferTimeoutProperty(),
                new StringNumberConverter(1000));

        // The page is valid if usb and super are valid.
        validProperty().bind(getValidBinding().and(tfUsbDevicePath.textProperty().isNotEmpty()));
    }

    @Override
    protected Cola2SettingsModel getCola2SettingsModel() {

        return getModel().getCola2UsbSettingsModel();
    }
}
