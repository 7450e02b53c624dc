/*
 * Lets the user pick the Ethernet protocol: COLA, COLA2 or HTTP. The three radio buttons are bound
 * to the model's protocol enum property. Each radio and its descriptive label are shown only when
 * the wizard configuration offers that protocol.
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

public class CommProtocolSelectorPage extends SettingsEditorPage {
    @FXML
    private ToggleGroup ethernetProtocolGroup;
    @FXML
    private RadioButton radioCola;
    @FXML
    private Label labelCola1;
    @FXML
    private RadioButton radioCola2;
    @FXML
    private Label labelCola2;
    @FXML
    private RadioButton radioHttp;
    @FXML
    private Label labelHttp;

    public CommProtocolSelectorPage(SettingsEditorModel model) {
        super(model);
    }

    @Override
    void bind() {
        // The toggle order COLA, COLA2, HTTP matches the order of the visibility checks below.
        FXUtil.bindEnumProperty(getModel().ethernetProtocolTypeProperty(), new Toggle[]{
                radioCola,
                radioCola2,
                radioHttp});

        FXUtil.setManagedAndVisible(radioCola, getModel().getConfiguration().getEthernetProtocols().contains(EthernetProtocol.COLA));
        // The label copies the visibility just set on its radio, so each label line must stay
        // after its radio's line or it would read a stale value.
        FXUtil.setManagedAndVisible(labelCola1, radioCola.isVisible());

        FXUtil.setManagedAndVisible(radioCola2, getModel().getConfiguration().getEthernetProtocols().contains(EthernetProtocol.COLA2));
        FXUtil.setManagedAndVisible(labelCola2, radioCola2.isVisible());

        FXUtil.setManagedAndVisible(radioHttp, getModel().getConfiguration().getEthernetProtocols().contains(EthernetProtocol.HTTP));
        FXUtil.setManagedAndVisible(labelHttp, radioHttp.isVisible());
    }
}
