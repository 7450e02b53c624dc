/*
 * Collects a serial number, a user level and a password for a target device, and on apply exports
 * the given device into a .sopas file for that target. createContent loads the FXML, hands the
 * device to the user level combo and shows the device name. applyChanges builds a TargetDevice and
 * asks for a save location through a file chooser that starts in the last used device folder. It
 * then stores that folder back in the user settings and queues a ProtectedDeviceExportTask on the
 * global task manager. Export failures appear later as a warning box owned by the same window.
 */
package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.auth.UserLevelComboBox;
import de.galrivio.sopas.etlogic.spc.ProtectedDeviceExportTask;
import de.galrivio.sopas.etlogic.spc.TargetDevice;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.stage.FileChooser;
import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.File;
import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Window;

/**
 * Dialog to export a connected SPC-Device into a secured SPC file (*.sopas).
 *
 */
public class ProtectedDeviceExportDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver( ProtectedDeviceExportDialog.class );

  /**
   * Device to export.
   */
  private final IETDevice m_device;

  /**
   * Owner window.
   */
  private final Window m_owner;

  /**
   * TextField serial number defined in the FXML descriptor.
   */
  @FXML
  TextField serialnumberField;

  /**
   * PasswordField defined in the FXML descriptor.
   */
  @FXML
  PasswordField passwordField;

  /**
   * Combobox user level defined in the FXML descriptor.
   */
  @FXML
  UserLevelComboBox userlevelCombo;

  /**
   * Label Device Name defined in the FXML descriptor.
   */
  @FXML
  Label deviceNameLabel;

  /**
   * Label User Level defined in the FXML descriptor.
   */
  @FXML
  Label userlevelLabel;

  /**
   * Label Password defined in the FXML descriptor.
   */
  @FXML
  Label passwordLabel;

  /**
   * Label Device defined in the FXML descriptor.
   */
  @FXML
  Label deviceLabel;


  /**
   * Create the dialog.
   *
   * @param owner there the dialog belongs to
   * @param device the SPC-Device to export into the SPC file
   */
  public ProtectedDeviceExportDialog( Window owner, IETDevice device )
  {
    super( owner, true, false, RES.getString( "protecteddeviceexport.dialog.title" ),
           RES.getString( "protecteddeviceexport.dialog.titlebar" ), 380, 270, 380, 270 );
    m_device = device;
      // Kept for the save dialog and the failure warning box, both opened from applyChanges.
      m_owner = owner;
    }



    @Override
    protected Node createContent()
    {
      Node l_content = null;
      try
      {
        // FXML loading injects the @FXML fields used just below, so they cannot be used before
        // this line.
        l_content = (Node) FXUtil.loadFXML( this ).getRoot();
      }
      catch ( IOException e )
      {
        throw new RuntimeException( "Cannot create protecteddeviceexport dialog", e );
      }

      // The combo is given the device before index 0 is selected, so the first user level is
      // preset.
      userlevelCombo.setDevice( m_device );
      userlevelCombo.getSelectionModel().select( 0 );
      deviceNameLabel.setText( m_device.getCoreDevice().getIdent().getName() );

      // The OK button reuses the dialog title text.
      setOKButtonText( RES.getString( "protecteddeviceexport.dialog.title" ) );

      return l_content;
    }


    @Override protected boolean applyChanges()
    {
      // The selected user level is passed on as its decimal string, for example 4 becomes "4"; the
      // serial number and password are taken as typed.
      TargetDevice l_targetDevice = new TargetDevice( serialnumberField.getText(), String.valueOf( userlevelCombo.
          getSelectionModel().
          getSelectedItem().intValue() ), passwordField.getText() );

      // Without a device nothing is exported, and the method still returns true.
      if ( m_device == null )
        return true;

      // open file chooser
      FileChooser l_fileChooser = (FileChooser) AppContext.getBean( "FileChooser" );
      l_fileChooser.setTitle( RES.getString( "protecteddeviceexport.chooser.title" ) );
      l_fileChooser.getExtensionFilters().add( new javafx.stage.FileChooser.ExtensionFilter( RES
          .getString( "filechooser.spc.description" ), "*.sopas" ) );

      // Last used device folder, falling back to the user's documents folder when nothing is
      // stored.
      String l_devicePath = ETPrefs.getUserSetting( "Path/Devices", ETFolders.getUserDocumentsFolder().getPath() );
      if ( l_devicePath != null )
      {
        File l_lastFolder = new File( l_devicePath );
        // A stored folder that no longer exists is ignored, leaving the chooser's own start
        // directory.
        if ( l_lastFolder.exists() )
        {
          l_fileChooser.setInitialDirectory( l_lastFolder );
        }
      }

      // Proposed file name is name_location.sopas; for example, a device Scanner at location Hall
      // gives Scanner_Hall.sopas.
      StringBuffer l_fileName = new StringBuffer();
      l_fileName.append( m_device.getCoreDevice().getIdent().getName() );
      l_fileName.append( "_" );
      l_fileName.append( m_device.getCoreDevice().getLocationName() );
      l_fileName.append( ".sopas" );

      l_fileChooser.setInitialFileName( l_fileName.toString() );
      File l_spc = l_fileChooser.showSaveDialog( this.m_owner );

      // Cancelling the save dialog exports nothing but still returns true.
      if ( l_spc == null )
        return true;

      // Remembers the folder of the chosen file so the next export starts there.
      String l_selectedPath = l_spc.getParentFile().getAbsolutePath();
      ETPrefs.setUserSetting( "Path/Devices", l_selectedPath );

      ProtectedDeviceExportTask l_task = new ProtectedDeviceExportTask( m_device, new FXResultHandler<Void>()
      {
        @Override
        protected void doHandleException( Exception exception, boolean isCancelled )
        {
          // Shows the exception message in a warning box owned by the owner window.
          MessageBox.WarningBuilder.create().owner( m_owner )
              .title( RES.getString( "protecteddeviceexport.failed" ) )
              .message( exception.getMessage() ).build().showModal();
        }
      }, l_spc, l_targetDevice );

      // The export is only queued here; the file is written by the task, not by this method.
      AppContext.getBean( "GlobalTaskManager", IGlobalTaskManager.class )
          .enqueue( l_task );

      // Every path through this method returns true.
      return true;
    }
  }
