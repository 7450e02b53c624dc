/*
 * Modal dialog that asks for the user-level administrator password and shows the name of the user
 * level concerned. It is valid only while the password field holds text.
 * VerifyUserlevelAdminstratorPasswordDialogHandler opens it on the FX thread and calls getResult
 * only after OK.
 */
package de.galrivio.sopas.et.sul2;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.stage.Window;

/**
 * A dialog that asks for user level's administrator password.
 */
public class VerifyUserlevelAdministratorPasswordDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(VerifyUserlevelAdministratorPasswordDialog.class);
  
  private final String m_userlevelName;
  
  @FXML Label targetUl;
  @FXML PasswordField passwordField;

  public VerifyUserlevelAdministratorPasswordDialog(final Window owner, final String userlevelName)
  {
    super(owner, true,
        false,
        RES.getString("verifyuserleveladministratorpassword.dialog.title"),
        RES.getString("verifyuserleveladministratorpassword.dialog.titlebar"));
    m_userlevelName = userlevelName;
  }

  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      l_content = FXUtil.loadFXML(this).getRoot();
    }
    catch (IOException e)
    {
      throw new RuntimeException("Cannot create VerifyUserlevelAdministratorPassword dialog", e);
    }
    
    // The label shows the name passed to the constructor. It is set only after the FXML has been
    // loaded, because the field is null before that.
    targetUl.setText(m_userlevelName);
    
    // The dialog becomes valid as soon as one character is typed.
    validProperty().bind(passwordField.textProperty().isNotEmpty());
    
    return l_content;
  }
  
  /**
   * The user level administrator password the user has input
   * in this dialog
   * @return The user level administrator password
   */
  public String getResult()
  {
    // Plain field text, not checked here. The password is checked by the task that asked for it.
    return passwordField.getText();
  }

}
