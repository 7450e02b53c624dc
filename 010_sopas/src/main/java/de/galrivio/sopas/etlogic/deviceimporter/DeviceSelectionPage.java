/*
 * Lets the user pick one device from those listed in an SPC source file. The pick is handed to the
 * model, which then refills the parameterset list that the next page shows. The page takes part
 * only when the file is SPC and holds a device count other than one. It counts as valid only while
 * a row is selected. Each row shows name, version and location, separated by commas.
 */
package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.util.Callback;

/**
 * Wizard page for the deviceselection ListView from a sopas-file.
 * 
 */
class DeviceSelectionPage extends LoadWizardPage
{
  //wizard page content
  @FXML
  private ListView< ISpcDeviceInfo > listview;

  /**
   * List-Cell for the ListView containing all devices from SPC.
   * Necessary because the devices should be visible in a GUI "name", "version", "locationname".
   * 
   */
  private static class SpcDeviceInfoListCell extends ListCell< ISpcDeviceInfo >
  {
    @Override
    public void updateItem( ISpcDeviceInfo item, boolean empty )
    {
      // The base call must come first. Cells are reused, so an empty cell clears its text and
      // graphic.
      super.updateItem( item, empty );
      if( empty )
      {
        setText( null );
        setGraphic( null );
      }
      else
      {
        // Each filled row gets an id of "item-" followed by the device UID's string form.
        setId( new StringBuilder( "item-" ).append( item.getUID().toString() ).toString() );
        StringBuilder l_sb = new StringBuilder();

        l_sb.append( item.getDeviceName() );
        l_sb.append( ", " );
        l_sb.append( item.getDeviceVersion() );
        l_sb.append( ", " );
        l_sb.append( item.getLocationName() );

        setText( l_sb.toString() );
        setGraphic( null );
      }
    }
  }

  /**
   * See {@link LoadWizardPage#LoadWizardPage(LoadWizardModel)}.
   * 
   * @param model 
   */
  DeviceSelectionPage( LoadWizardModel model )
  {
    super( model );
  }

  @Override
  void bind()
  {
    // The page is skipped unless the file is SPC with a device count other than one. For example,
    // an SPC file with one device skips the page, while one with three devices shows it. The count
    // property is kept in step by the model's list listener.
    skipProperty().bind(
        getModel().sourcefileTypeProperty().isNotEqualTo( SourcefileType.SPC ).or(
            getModel().sourcefileTypeProperty().isEqualTo( SourcefileType.SPC ).and(
                getModel().spcDeviceItemsListLengthProperty().isEqualTo( 1 ) ) ) );

    listview.getSelectionModel().setSelectionMode( SelectionMode.SINGLE );
    // The view shows the model's own list, so later setSpcDeviceItems calls appear without
    // rebinding.
    listview.setItems( getModel().getSpcDeviceItems() );
    listview.setCellFactory( new Callback< ListView< ISpcDeviceInfo >, ListCell< ISpcDeviceInfo > >()
    {
      @Override
      public ListCell< ISpcDeviceInfo > call( ListView< ISpcDeviceInfo > list )
      {
        return new SpcDeviceInfoListCell();
      }
    } );

    // The wizard can move on only after a device is selected.
    validProperty().bind( listview.getSelectionModel().selectedItemProperty().isNotNull() );

    listview.getSelectionModel().selectedItemProperty().addListener(
        new ChangeListener< ISpcDeviceInfo >()
        {
          @Override
          public void changed( ObservableValue< ? extends ISpcDeviceInfo > arg0,
              ISpcDeviceInfo oldValue, ISpcDeviceInfo newValue )
          {
            // Setting the device also refills the model's parameterset items. A null selection
            // empties them.
            getModel().setDeviceInfoProperty( newValue );
          }
        } );

  }
}
