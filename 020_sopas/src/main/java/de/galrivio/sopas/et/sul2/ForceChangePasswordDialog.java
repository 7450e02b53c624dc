package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.etlogic.auth.sul2.ForceChangePasswordModel;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.fx.controls.pwstrengthmeter.PasswordStrengthMeter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.concurrent.Callable;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.stage.Window;

/**
 * This dialog asks for a new password for a userlevel. The new password must be confirmed.<br>
 * For devices that support it, additionally the checkbox for explicitly suppressing the dialog is
 * shown.
 */
public class ForceChangePasswordDialog extends Dialog {
    
    /** The Resource object. */
    private static final ResourceDriver RES =
            ResourceDriver.getResourceDriver(ForceChangePasswordDialog.class);
    
    /** The name of the userlevel that is to be set a new password. */
    private final String m_userlevelName;
    
    /** The device for which the dialog state is checked. */
    private final IETDevice m_device;

    /** Label for target userlevel name. */
    @FXML
    Label targetUl;
    
    /** Field for entering his new password. */
    @FXML
    PasswordField newPasswordField;
    
    /** Password strength indicator. */
    @FXML
    PasswordStrengthMeter pwStrengthMeter;

    /** Field for verifying his new password. */
    @FXML
    PasswordField confirmNewPasswordField;
    
    /**
     * Flag indicating that dialog state will be suppressed to avoid to display the dialog
     * repeatedly.
     */
    @FXML
    CheckBox suppressForceChangePassword;
    
    /** Label for checkbox. */
    @FXML
    Label suppressForceChangePasswordLabel;
    
    
    /**
     * Instantiates a new {@link ForceChangePasswordDialog} object.
     *
     * @param owner
     *            window owning this dialog
     * @param device
     *            device for which the DialogState is checked
     * @param userlevelName
     *            the userlevel name to display
     */
    public ForceChangePasswordDialog(final Window owner, final IETDevice device,
            final String userlevelName) {
        // Opens the dialog titled from the resource bundle with a fixed preferred size of 490 by
        // 250.
        super(owner, true, true, RES.getString("forcechangepassword.dialog.title"),
                RES.getString("forcechangepassword.dialog.titlebar"), null, null, 490, 250);
        m_device = device;
        m_userlevelName = userlevelName;
    }
    
    /**
     * Loads the content of the dialog.
     * 
     * {@inheritDoc}
     */
    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            // Loading the FXML fills the @FXML fields, so it must happen before any of them is
            // used below. A load failure is rethrown unchecked because this override cannot
            // declare IOException.
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create ForceChangePassword dialog", e);
        }
        
        targetUl.setText(m_userlevelName);
        
        // While suppression is selected, both password fields are disabled. Text already typed
        // stays but is ignored by getResult.
        newPasswordField.disableProperty().bind(suppressForceChangePassword.selectedProperty());
        confirmNewPasswordField.disableProperty().bind(suppressForceChangePassword.selectedProperty());
                
        // The checkbox and its label are shown and take layout space only while the device
        // supports switching the dialog state.
        FXUtil.bindManagedAndVisible(m_device.switchChangeDefaultPasswordDialogStateSupportedProperty(),
                suppressForceChangePassword, suppressForceChangePasswordLabel);
        
        // Input is valid when both fields are non-empty and equal, or when suppression is
        // selected. For example, "abc"/"abc" is valid, while "abc"/"abd" and ""/"" are not.
        // Listing all three properties as dependencies makes the binding recompute on any change.
        final BooleanBinding l_inputValid = Bindings.createBooleanBinding(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if ((!newPasswordField.getText().isEmpty()
                    && !confirmNewPasswordField.getText().isEmpty()
                    && newPasswordField.getText().equals(confirmNewPasswordField.getText()))
                    || suppressForceChangePassword.isSelected()) {
                    return true;
                }
                return false;
            }
        }, newPasswordField.textProperty(), confirmNewPasswordField.textProperty(), suppressForceChangePassword.selectedProperty());
        // The dialog's validity follows this binding for as long as the content exists.
        validProperty().bind(l_inputValid);
        
        // Only the new password is rated. The confirmation field does not affect the meter.
        pwStrengthMeter.passwordProperty().bind(newPasswordField.textProperty());
        
        return l_content;
    }
    
    /**
     * Returns the new password.
     *
     * @return the {@link ForceChangePasswordModel} containing the new password or the information
     *         that the dialog shall be suppressed in the future.
     */
    public ForceChangePasswordModel getResult() {
        // Suppression wins over any typed password, and the model then carries only the flag,
        // which is always true here.
        if (suppressForceChangePassword.isSelected()) {
            return new ForceChangePasswordModel(suppressForceChangePassword.isSelected());
        } else {
            return new ForceChangePasswordModel(newPasswordField.getText());
        }
    }

}
