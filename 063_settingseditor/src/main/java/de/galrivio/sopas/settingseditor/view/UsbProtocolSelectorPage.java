/*
 * Binds the model's protocol property to radio buttons injected from FXML. It shows only the
 * protocols that the configuration lists, and hides each button's label together with the button.
 * bind() needs the FXML fields to be injected already.
 */
package de.galrivio.sopas.settingseditor.view;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * Selects the protocol spoken over USB. Only CoLa and CoLa 2 run over USB, so HTTP is never offered here.
 */
public class UsbProtocolSelectorPage extends SettingsEditorPage {
    @FXML
    private ToggleGroup usbProtocolGroup;
    @FXML
    private RadioButton radioCola;
    @FXML
    private Label labelCola1;
    @FXML
    private RadioButton radioCola2;
    @FXML
    private Label labelCola2;

    public UsbProtocolSelectorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    void bind() {
        // The binding needs one toggle per protocol; the HTTP toggle is never shown.
        FXUtil.bindEnumProperty(getModel().ethernetProtocolTypeProperty(), new Toggle[]{
                radioCola,
                radioCola2,
                new RadioButton()});

        // The button is shown only if the configured protocol list contains COLA; the same check
        // for COLA2 follows.
        FXUtil.setManagedAndVisible(radioCola, getModel().getConfiguration().getEthernetProtocols().contains(EthernetProtocol.COLA));
        // The label follows the visible state just set on its button, so this line must come after
        // the button's line.
        FXUtil.setManagedAndVisible(labelCola1, radioCola.isVisible());

        FXUtil.setManagedAndVisible(radioCola2, getModel().getConfiguration().getEthernetProtocols().contains(EthernetProtocol.COLA2));
        FXUtil.setManagedAndVisible(labelCola2, radioCola2.isVisible());
    }
}
