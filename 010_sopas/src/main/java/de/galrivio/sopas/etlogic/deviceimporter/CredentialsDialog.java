/*
 * Loads the dialog's controls from FXML and wires them to the shared LoadWizardModel, so the
 * chosen login mode, user level and password reach the model as the user edits them. Choosing the
 * current level sets customCredentials to false. Choosing the user-defined level sets it to true
 * and enables the password field and level combo box. All wiring happens in createContent, after
 * the FXML fields have been injected.
 */
package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.UserLevelComboBox;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Window;

/**
 *
 * Simple-Dialog for selecting the current device-level or a user-defined
 * level and to enter the user-password for this level.
 */
public class CredentialsDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver( CredentialsDialog.class );
  private IETDevice m_device;
  private LoadWizardModel m_model;

  //dialog content
  @FXML
  private RadioButton currentlevelButton;
  @FXML
  private RadioButton userdefinedButton;
  @FXML
  private PasswordField passwordField;
  @FXML
  private UserLevelComboBox userlevelCombo;
  @FXML
  private ToggleGroup userlevelGroup;


  public CredentialsDialog( Window owner, IETDevice device, LoadWizardModel model )
  {
    super( owner, true, false, RES.getString( "credentials.dialog.title" ), RES.getString( "credentials.dialog.titlebar" ) );
    m_device = device;
    m_model = model;
  }

  @Override
  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      // Loading the FXML injects the @FXML fields, so every use of them below must come after this
      // call; an IOException becomes an unchecked exception.
      l_content = (Node) FXUtil.loadFXML( this ).getRoot();
    }
    catch( IOException e )
    {
      throw new RuntimeException( "Cannot create deviceselection dialog", e );
    }
    userlevelCombo.setDevice( m_device );
    // The dialog starts in current-level mode. The toggle listener is not registered yet, so this
    // selection does not write customCredentials into the model.
    currentlevelButton.setSelected( true );
    userdefinedButton.setSelected( false );
    // Password entry is possible only in user-defined mode, and the binding re-enables or disables
    // the field on each switch.
    passwordField.disableProperty().bind( userdefinedButton.selectedProperty().not() );

    // The toggle listener compares these user-data strings to tell the two buttons apart.
    currentlevelButton.setUserData( "currentLevel" );
    userdefinedButton.setUserData( "userdefinedLevel" );
    userlevelGroup.selectedToggleProperty().addListener( new ChangeListener< Toggle >()
    {
      @Override
      public void changed( ObservableValue< ? extends Toggle > ov, Toggle oldToggle,
          Toggle newToggle )
      {
        // The selected toggle can be null when a button is deselected without another being
        // chosen; such changes leave the model untouched.
        if( userlevelGroup.getSelectedToggle() != null )
        {
          if( "userdefinedLevel".equals( userlevelGroup.getSelectedToggle().getUserData() ) )
          {
            // Switching to user-defined copies the combo's current level into the model at once,
            // because the value listener reports only later changes.
            m_model.customCredentialsProperty().set( true );
            m_model.userlevelProperty().set( userlevelCombo.getUserLevel() );
          }
          else
          {
            m_model.customCredentialsProperty().set( false );
          }
        }
      }
    } );

    passwordField.textProperty().addListener( new ChangeListener< String >()
    {
      @Override
      public void changed( ObservableValue ov, String oldValue, String newValue )
      {
        // Each edit replaces the model's password with the full field text.
        m_model.pwdProperty().set( newValue );
      }
    } );
    (  ( SingleSelectionModel )userlevelCombo.selectionModelProperty().get() ).select( 0 );
    userlevelCombo.disableProperty().bind( userdefinedButton.selectedProperty().not() );
    userlevelCombo.valueProperty().addListener( new ChangeListener< DAUserLevel >()
    {
      @Override
      public void changed( ObservableValue ov, DAUserLevel oldValue, DAUserLevel newValue )
      {
        // Level changes reach the model even while the combo is disabled, for example the
        // programmatic selection below.
        m_model.userlevelProperty().set( newValue );
      }
    } );
    // This selection happens after the value listener exists, so the model receives MAINTENANCE if
    // it differs from the value chosen by select(0).
    userlevelCombo.getSelectionModel().select( DAUserLevel.MAINTENANCE );
    return l_content;
  }

}
