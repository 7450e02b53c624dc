/*
 * Shows a modal dialog that collects a device password change and queues it as a background task.
 * createContent loads the FXML layout and then wires the user-level combo, the Enter-key shortcut
 * and two bindings. One binding drives the dialog's valid state from the text fields and the
 * combo. The other disables the old-password field when the chosen level equals the device's
 * current level. loadData may preselect a level and a current-level password from user settings,
 * and applyChanges passes the field values to the device's task factory and enqueues the resulting
 * task on the global task manager.
 */
package de.galrivio.sopas.etlogic.auth;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.fx.controls.pwstrengthmeter.PasswordStrengthMeter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.concurrent.Callable;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Window;

public class PasswordChangeDialog extends Dialog {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(PasswordChangeDialog.class);

    /**
     * Device whose password is changed; the bindings and applyChanges call methods on it directly,
     * so they need it non-null.
     */
    private final IETDevice m_device;

    private BooleanBinding m_validUserInputBinding;
    private BooleanBinding m_oldPasswordFieldBinding;

    @FXML
    PasswordField currentUserlevelPasswordField;

    @FXML
    UserLevelComboBox userlevelCombo;

    @FXML
    PasswordField oldPasswordField;

    @FXML
    PasswordField newPasswordField;

    @FXML
    PasswordStrengthMeter pwStrengthMeter;

    @FXML
    PasswordField retypeNewPasswordField;

    @FXML
    Label deviceNameLabel;

    @FXML
    Label currentUserlevelPasswordLabel;

    @FXML
    Label userlevelLabel;

    @FXML
    Label oldPasswordLabel;

    @FXML
    Label newPasswordLabel;

    @FXML
    Label retypeNewPasswordLabel;

    @FXML
    Label deviceLabel;

    @FXML
    private AnchorPane root;

    /**
     * Creates a device password change dialog instance
     * 
     * @param owner Owner window of this modal dialog
     * @param device Device
     */
    public PasswordChangeDialog(Window owner, IETDevice device) {
        super(owner, true, false, RES.getString("passwordchange.dialog.title"), RES.getString("passwordchange.dialog.titlebar"));
        m_device = device;
    }

    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            // Loading the FXML first injects the @FXML fields, and every step below uses them.
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create password change dialog", e);
        }

        setOKButtonText(RES.getString("passwordchange.dialog.title"));

        if (m_device != null) {
            userlevelCombo.setDevice(m_device);
        }

        // The listener removes itself on the first change, so the combo only gets focus when the
        // dialog first appears.
        showingProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    userlevelCombo.requestFocus();
                }
                showingProperty().removeListener(this);
            }
        });

        if (m_device != null) {
            deviceNameLabel.setText(m_device.getLabel());
        }

        // The filter sees Enter before the focused control does. Every Enter event type is
        // consumed, so no field or button handles it, and only KEY_PRESSED triggers the OK action,
        // so one keystroke fires it once.
        addEventFilter(KeyEvent.ANY, event -> {
            if (event.getCode() == KeyCode.ENTER) {
                event.consume();
                if (event.getEventType() == KeyEvent.KEY_PRESSED) {
                    onOKAction(null);
                }
            }
        });

        // Input is valid when all of these hold: the current-level password is filled or the
        // device's level is ordered at or below OPERATOR; the new password is non-empty and equals
        // the retyped one; and the combo editor has text. Example: with a device at OPERATOR, new
        // 'abc', retyped 'abc' and non-empty combo text, the result is true even though the
        // current-level field is empty.
        m_validUserInputBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean l_currentUserlevelPasswordFieldCriteriaFullfilled = (getCurrentUserlevelPassword() != null && !getCurrentUserlevelPassword().isEmpty())
                    || m_device.getUserLevel().compareTo(DAUserLevel.OPERATOR) <= 0;
                boolean l_newPasswordNotEmpty = getNewPassword() != null && !getNewPassword().isEmpty();
                boolean l_oldAndNewPasswordEqual = getNewPassword().equals(getRetypedNewPassword());
                boolean l_validCombo = userlevelCombo.isValid();

                if (l_currentUserlevelPasswordFieldCriteriaFullfilled && l_newPasswordNotEmpty && (l_oldAndNewPasswordEqual & l_validCombo)) {
                    return true;
                }

                return false;
            }

        }, currentUserlevelPasswordField.textProperty(), newPasswordField.textProperty(), retypeNewPasswordField.textProperty(), userlevelCombo.validProperty());
        validProperty().bind(m_validUserInputBinding);

        // True when the selected level equals the device's current level. The old-password field
        // is then disabled, because applyChanges uses the current-level password as the old one in
        // that case.
        m_oldPasswordFieldBinding = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {

                if (m_device.getUserLevel().equals(userlevelCombo.getUserLevel())) {
                    return true;
                }

                return false;
            }
        }, userlevelCombo.getSelectionModel().selectedItemProperty());
        oldPasswordField.disableProperty().bind(m_oldPasswordFieldBinding);

        // The strength meter follows every keystroke in the new-password field.
        pwStrengthMeter.passwordProperty().bind(newPasswordField.textProperty());

        return l_content;
    }

    @Override
    protected void loadData() {
        // Nothing is preset when SuggestUserLevel is missing. A level string that the converter,
        // built here without a device, cannot parse also leaves the fields untouched.
        String l_userLevelStr = ETPrefs.getUserSetting("SuggestUserLevel");
        String l_presetPassword = ETPrefs.getUserSetting("SuggestPassword");
        if (l_userLevelStr == null) {
            return;
        }
        DAUserLevel l_level = new DAUserLevelConverter(null).fromString(l_userLevelStr);
        if (l_level != null) {
            this.userlevelCombo.getSelectionModel().select(l_level);
            this.currentUserlevelPasswordField.setText(l_presetPassword);
        }
    }

    @Override
    protected boolean applyChanges() {

        // When the target level is the device's own level, the current-level password is used as
        // the old one, matching the disabled old-password field.
        String l_oldPassword = getOldPassword();
        if (m_device.getUserLevel().equals(userlevelCombo.getUserLevel())) {
            l_oldPassword = getCurrentUserlevelPassword();
        }

        // The task receives the device's current level with its password, then the target level,
        // its old password and the new password. The method returns true right after enqueueing,
        // so the result of the change is not known here.
        AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class).enqueue(m_device.getTaskFactory().createChangePasswordTask(m_device.getMessageBoxHandler(),
            m_device.getUserLevel(), getCurrentUserlevelPassword(), getUserLevel(), l_oldPassword, getNewPassword()));

        return true;
    }

    public DAUserLevel getUserLevel() {
        return userlevelCombo.getUserLevel();
    }

    public String getCurrentUserlevelPassword() {
        return currentUserlevelPasswordField.getText();
    }

    public String getOldPassword() {
        return oldPasswordField.getText();
    }

    public String getNewPassword() {
        return newPasswordField.getText();
    }

    public String getRetypedNewPassword() {
        return retypeNewPasswordField.getText();
    }

}
