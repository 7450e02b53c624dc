/*
 * Modal dialog that shows the name of the user level to be enabled and asks for that level's
 * password. The OK state follows whether the password field is non-empty. The handler shows it on
 * the FX thread and reads getResult only when it closes with OK.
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
 * A dialog that asks for the password of the userlevel to be enabled.
 */
public class VerifyEnableUserlevelPasswordDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(VerifyEnableUserlevelPasswordDialog.class);
  
  private final String m_userlevelName;
  
  @FXML Label targetUl;
  @FXML PasswordField passwordField;

  public VerifyEnableUserlevelPasswordDialog(final Window owner, final String userlevelName)
  {
    super(owner, true,
        false,
        RES.getString("verifyenableuserlevelpassword.dialog.title"),
        RES.getString("verifyenableuserlevelpassword.dialog.titlebar"));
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
      throw new RuntimeException("Cannot create VerifyEnableUserlevelPassword dialog", e);
    }
    
    // Fills in the label from the constructor argument; createContent is where the FXML fields are
    // bound.
    targetUl.setText(m_userlevelName);
    
    // With an empty password the dialog is not valid.
    validProperty().bind(passwordField.textProperty().isNotEmpty());
    
    return l_content;
  }
  
  /**
   * The userlevel password the user has input
   * in this dialog
   * @return The userlevel password
   */
  public String getResult()
  {
    // Returns the field's current text whichever button closed the dialog. The caller decides
    // whether to use it.
    return passwordField.getText();
  }

}
