/*
 * Wizard-page counterpart of the credentials dialog. The base constructor loads the FXML, so
 * bind() is where the injected controls get their initial state and listeners. The mode toggle,
 * password field and level combo each push their values into the shared LoadWizardModel. No level
 * is preselected after the value listener is attached, so the model's level is set only when the
 * user changes the combo or switches to user-defined mode.
 */
package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.etlogic.auth.UserLevelComboBox;
import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.PasswordField;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SingleSelectionModel;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;

/**
 * 
 * Wizard-page for selecting the current device-level or a user-defined
 * and to enter the user-password for this level.
 *
 */
public class CredentialsPage extends LoadWizardPage
{
  /**
   * Passed to the combo in bind() as the source of the offered user levels.
   */
  private IETDevice m_device;

  //wizard page content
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

  /**
   * Creates new credentials wizard page.
   * 
   * @param model
   * @param device Device to get the userlevels from for the UserLevelComboBox-content
   */
  CredentialsPage( final LoadWizardModel model, final IETDevice device )
  {
    super( model );
    m_device = device;
  }

  @Override
  void bind()
  {
    userlevelCombo.setDevice( m_device );
    // The toggle listener is added after this selection, so the starting mode is not written into
    // the model.
    currentlevelButton.setSelected( true );
    userdefinedButton.setSelected( false );
    // Password entry is enabled only while the user-defined button is selected.
    passwordField.disableProperty().bind( userdefinedButton.selectedProperty().not() );

    currentlevelButton.setUserData( "currentLevel" );
    userdefinedButton.setUserData( "userdefinedLevel" );
    userlevelGroup.selectedToggleProperty().addListener( new ChangeListener< Toggle >()
    {
      @Override
      public void changed( ObservableValue< ? extends Toggle > ov, Toggle oldToggle,
          Toggle newToggle )
      {
        if( userlevelGroup.getSelectedToggle() != null )
        {
          // The user-data strings set above identify which button was chosen.
          if( "userdefinedLevel".equals( userlevelGroup.getSelectedToggle().getUserData() ) )
          {
            getModel().customCredentialsProperty().set( true );
            // The level is copied immediately because the combo's value listener fires only on
            // later changes.
            getModel().userlevelProperty().set( userlevelCombo.getUserLevel() );
          }
          else
          {
            getModel().customCredentialsProperty().set( false );
          }
        }
      }
    } );

    passwordField.textProperty().addListener( new ChangeListener< String >()
    {
      @Override
      public void changed( ObservableValue< ? extends String > observable, String oldValue,
          String newValue )
      {
        // The model always holds the complete current field text.
        getModel().pwdProperty().set( newValue );
      }
    } );
    (  ( SingleSelectionModel )userlevelCombo.selectionModelProperty().get() ).select( 0 );
    userlevelCombo.disableProperty().bind( userdefinedButton.selectedProperty().not() );
    userlevelCombo.valueProperty().addListener( new ChangeListener< DAUserLevel >()
    {
      @Override
      public void changed( ObservableValue< ? extends DAUserLevel > ov, DAUserLevel oldValue,
          DAUserLevel newValue )
      {
        // Only changes made after bind() are forwarded.
        getModel().userlevelProperty().set( newValue );
      }
    } );
  }
}
