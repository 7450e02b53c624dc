package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.PasswordField;
import javafx.stage.Window;

/**
 *
 * Dialog to enter a project password.
 *
 */
public class ProjectLoginDialog extends Dialog
{

  private static final ResourceDriver RES = ResourceDriver.getResourceDriver( ProjectLoginDialog.class );
  
  /**
   * PasswordField defined in the FXML descriptor.
   */
  @FXML
  PasswordField passwordField;
  
  
  /**
   * Create the dialog.
   *
   * @param owner the owner window
   */
  public ProjectLoginDialog( Window owner )
  {
    // Modal dialog with a fixed 360x150 size, since minimum and maximum are equal.
    super( owner, true, false, RES.getString("projectlogin.dialog.title"), 
      RES.getString("projectlogin.dialog.titlebar"), 360, 150, 360, 150 );
  }



  @Override
  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      l_content = (Node) FXUtil.loadFXML( this ).getRoot();
    }
    catch ( IOException e )
    {
      throw new RuntimeException( "Cannot create ProjectLogin dialog", e );
    }
    // passwordField only exists after the FXML has loaded. The dialog counts as valid only while
    // the entered text is non-empty.
    this.validProperty().bind( passwordField.textProperty().isNotEqualTo( "" ) );
    return l_content;
  }
  
  
  /**
   * Returns the password entered by the user.
   * 
   * @return password
   */
  public String getPassword()
  {
    // This reads the field directly, so it reflects whatever is in the field when it is called,
    // whether or not the dialog was confirmed.
    return passwordField.getText();
  }
}
