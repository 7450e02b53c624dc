/*
 * Editor page for CoLa over a serial line that, after the shared CoLa bindings, binds serial port,
 * baud rate, data bits, parity, stop bits and an on/off setting to the ColaSerialSettingsModel.
 * The port list comes from the model, while each other combo box is set up from its enum type with
 * the localizer bundle and then bound both ways. Validity is just the base check, since the serial
 * fields add no condition of their own.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXEnumUtil;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.settingseditor.model.ColaSerialSettingsModel;
import de.galrivio.sopas.settingseditor.model.ColaSettingsModel;
import de.galrivio.sopas.settingseditor.model.OnOff;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;

public final class ColaSerialSettingsEditorPage extends ColaSettingsEditorPage {

    @FXML
    private ComboBox<String> comboSerialPorts;
    @FXML
    private ComboBox<Baudrate> comboBaudrates;
    @FXML
    private ComboBox<Databits> comboDatabits;
    @FXML
    private ComboBox<Parity> comboParity;
    @FXML
    private ComboBox<Stopbits> comboStopbits;
    @FXML
    private ComboBox<OnOff> comboSiLink;

    protected ColaSerialSettingsEditorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    void bind() {

        // Runs first so that the base validity binding exists when getValidBinding is read at the
        // end.
        super.bind();

        ColaSerialSettingsModel l_model = getModel().getColaSerialSettingsModel();

        // The drop-down shows the model's own observable port list, so changes to that list appear
        // in the combo box.
        comboSerialPorts.setItems(l_model.getSerialPorts());
        // Picking a port writes to serialPortProperty, and a change in the model selects it here.
        comboSerialPorts.valueProperty().bindBidirectional(l_model.serialPortProperty());

        FXEnumUtil.bindComboBoxToEnum(Baudrate.class, comboBaudrates, getSettingsLocalizerBundle());
        comboBaudrates.valueProperty().bindBidirectional(l_model.baudrateProperty());

        FXEnumUtil.bindComboBoxToEnum(Databits.class, comboDatabits, getSettingsLocalizerBundle());
        comboDatabits.valueProperty().bindBidirectional(l_model.databitsProperty());

        FXEnumUtil.bindComboBoxToEnum(Parity.class, comboParity, getSettingsLocalizerBundle());
        comboParity.valueProperty().bindBidirectional(l_model.parityProperty());

        FXEnumUtil.bindComboBoxToEnum(Stopbits.class, comboStopbits, getSettingsLocalizerBundle());
        comboStopbits.valueProperty().bindBidirectional(l_model.stopbitsProperty());

        FXEnumUtil.bindComboBoxToEnum(OnOff.class, comboSiLink, getSettingsLocalizerBundle());
        comboSiLink.valueProperty().bindBidirectional(l_model.siLinkWeakupProperty());

        // No serial-specific condition is added; the base binding already covers the hub address
        // and both timeout texts.
        validProperty().bind(getValidBinding());
    }

    @Override
    protected ColaSettingsModel getColaSettingsModel() {

        return getModel().getColaSerialSettingsModel();
    }
}
