/*
 * Lets the user pick the communication interface. bind first selects the radio that matches the
 * model's current interface type, then ties the four radio buttons to that enum property. It also
 * fills the info label with the device name and hides every radio whose interface type is not in
 * the wizard configuration.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import java.text.MessageFormat;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;

/**
 * Component selection page.
 */
public final class CommComponentSelectorPage extends SettingsEditorPage {
    @FXML
    private Label labelAddInfos;
    @FXML
    private RadioButton radioEthernet;
    @FXML
    private RadioButton radioColaSerial;
    @FXML
    private RadioButton radioIOLink;
    @FXML
    private RadioButton radioUSB;

    protected CommComponentSelectorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    void bind() {
        // This runs before the toggles are bound, so the radio for the model's current value is
        // already selected when the binding starts.
        selectDefaultInterface();

        // The toggles are listed in the same order as the cases in selectDefaultInterface: TCP,
        // SERIAL, IOLINK, USB.
        FXUtil.bindEnumProperty(getModel().interfaceTypeProperty(), new Toggle[]{
                radioEthernet,
                radioColaSerial,
                radioIOLink,
                radioUSB});
        // The device name is read once here, so a later change to the name does not update the
        // label; the bundle's "label" pattern receives it as argument {0}.
        labelAddInfos.setText(MessageFormat.format(
                getResources().getString("label"),
                getModel().deviceNameProperty().get()));

        SettingsWizardConfiguration l_config = getModel().getConfiguration();
        // A radio stays visible only if the configuration lists its interface; for example, a
        // configuration with just TCP and USB hides the serial and IO-Link choices.
        FXUtil.setManagedAndVisible(radioEthernet, l_config.getInterfaces().contains(InterfaceType.TCP));
        FXUtil.setManagedAndVisible(radioColaSerial, l_config.getInterfaces().contains(InterfaceType.SERIAL));
        FXUtil.setManagedAndVisible(radioIOLink, l_config.getInterfaces().contains(InterfaceType.IOLINK));
        FXUtil.setManagedAndVisible(radioUSB, l_config.getInterfaces().contains(InterfaceType.USB));
    }

    private void selectDefaultInterface() {
        switch (getModel().interfaceTypeProperty().get()) {
        case TCP:
            radioEthernet.setSelected(true);
            break;
        case SERIAL:
            radioColaSerial.setSelected(true);
            break;
        case IOLINK:
            radioIOLink.setSelected(true);
            break;
        case USB:
            radioUSB.setSelected(true);
            break;
        }
    }
}
