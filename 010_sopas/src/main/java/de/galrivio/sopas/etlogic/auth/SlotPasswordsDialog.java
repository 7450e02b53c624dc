/*
 * Asks for one password per slot whose login failed, inside a modal dialog showing the system and
 * target user level. createContent loads the layout and then, for each unsuccessful
 * SlotLoginResult, adds a label and a password field to two parallel columns. It also creates a
 * SlotCredentials bound to that field. The dialog becomes valid only when every added field holds
 * text, and getSlotCredentials then exposes the collected credentials.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

public class SlotPasswordsDialog extends Dialog {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SlotPasswordsDialog.class);

    @FXML
    Label systemNameLabel;

    @FXML
    Label userlevelLabel;

    @FXML
    VBox slotLabels;

    @FXML
    VBox passwordFields;

    private final IETSystem m_system;
    /**
     * Every entry must be a SlotLoginResult, because createContent casts each one.
     */
    private final List<LoginResult> m_loginResults;

    /**
     * Built by createContent, so it is null until the content has been created.
     */
    private List<SlotCredentials> m_slotCredentials;
    private String m_targetUserLevelString;

    public SlotPasswordsDialog(Window owner, IETSystem system, String targetUserLevelString, List<LoginResult> loginResults) {
        super(owner, true, false, RES.getString("login.dialog.title"), RES.getString("login.system.titlebar"));
        m_system = system;
        m_targetUserLevelString = targetUserLevelString;
        m_loginResults = loginResults;
    }

    @Override
    public Node createContent() {
        Node l_content = null;
        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create login dialog", e);
        }

        setOKButtonText(RES.getString("login.dialog.title"));
        systemNameLabel.setText(m_system.getLabel());

        userlevelLabel.setText(m_targetUserLevelString);

        m_slotCredentials = new ArrayList<>();

        // Starts as a constant true. Each failed slot ANDs in its field's non-empty test, so with
        // no failed slots the dialog is always valid.
        BooleanBinding l_binding = Bindings.createBooleanBinding(() -> true);

        // Counts only added rows, so ids stay consecutive: the results failed, ok, failed give
        // slotLabel0 and slotLabel1.
        int i = 0;
        for (LoginResult l_result : m_loginResults) {
            SlotLoginResult l_slotLoginResult = (SlotLoginResult) l_result;
            if (l_slotLoginResult.isSuccessful()) {
                continue;
            }

            Label l_label = new Label(l_slotLoginResult.getSlot().getLabel());
            l_label.setId("slotLabel" + i);
            // Label and field share a fixed height of 21 so that rows in the two VBoxes line up.
            l_label.setMinHeight(21);
            l_label.setMaxHeight(21);
            slotLabels.getChildren().add(l_label);

            PasswordField l_passwordField = new PasswordField();
            l_passwordField.setId("slotPassword" + i);
            l_passwordField.setMinHeight(21);
            l_passwordField.setMaxHeight(21);
            passwordFields.getChildren().add(l_passwordField);

            SlotCredentials l_slotCredentials = new SlotCredentials(l_slotLoginResult.getSlot(), l_slotLoginResult.getUserLevel());
            // The binding keeps the credentials' password equal to the field's text.
            l_slotCredentials.passwordProperty().bind(l_passwordField.textProperty());
            m_slotCredentials.add(l_slotCredentials);

            l_binding = l_binding.and(l_passwordField.textProperty().isNotEmpty());

            i++;
        }

        this.validProperty().bind(l_binding);

        return l_content;
    }

    public List<SlotCredentials> getSlotCredentials() {
        return m_slotCredentials;
    }
}
