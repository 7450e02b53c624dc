/*
 * Lets the user pick one parameterset of the device chosen in the model. The list is the model's
 * parameterset items, which setDeviceInfoProperty refills on each device change. The page takes
 * part only for SPC files whose selected device has more than one parameterset. It counts as valid
 * only while a row is selected. Each row shows the parameterset id.
 */
package de.galrivio.sopas.etlogic.deviceimporter;

import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.util.Callback;

/**
 * Wizard page for the ListView showing all available parametersets of the selected device
 * 
 */
class ParametersetSelectionPage extends LoadWizardPage
{
  //wizard page content
  @FXML
  private ListView< ISpcParameterset > listview;
  @FXML
  private Label labelDescription;

  /**
   * List-Cell for the ListView containing all parametersets from selected device.
   * 
   */
  private static class SpcParametersetListCell extends ListCell< ISpcParameterset >
  {
    @Override
    public void updateItem( ISpcParameterset item, boolean empty )
    {
      // The base call must come first. Reused cells that become empty clear their text and
      // graphic.
      super.updateItem( item, empty );
      if( empty )
      {
        setText( null );
        setGraphic( null );
      }
      else
      {
        // Each filled row gets an id of "item-" followed by the parameterset id, which is also its
        // displayed text.
        setId( new StringBuilder( "item-" ).append( item.getId() ).toString() );
        StringBuilder l_sb = new StringBuilder();
        l_sb.append( item.getId() );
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
  ParametersetSelectionPage( LoadWizardModel model )
  {
    super( model );
  }

  @Override
  void bind()
  {
    // The text comes from the bundle that the base constructor took from the FXML loader.
    labelDescription.setText( m_resources.getString( "parametersetselectionpage.parameterset.description" ) );
    // The page is skipped for non-SPC files, for SPC with no device selected, and for SPC whose
    // device has at most one parameterset. For example, SPC with a device holding 2 sets shows the
    // page, while 1 set or 0 sets skips it. Being bindings, these conditions re-evaluate when the
    // device selection changes.
    skipProperty().bind(
        getModel().sourcefileTypeProperty().isNotEqualTo( SourcefileType.SPC )
            .or( getModel().sourcefileTypeProperty().isEqualTo( SourcefileType.SPC ).and( getModel().deviceinfoProperty().isNull() ) )
            .or( getModel().sourcefileTypeProperty().isEqualTo( SourcefileType.SPC ).and( getModel().deviceinfoProperty().isNotNull()
            .and( getModel().spcParametersetitemsListlengthProperty().lessThanOrEqualTo( 1 ) ) ) ) );
    listview.getSelectionModel().setSelectionMode( SelectionMode.SINGLE );
    // The view shows the model's own list, so refills after a device change appear without
    // rebinding.
    listview.setItems( getModel().getSpcParametersetItems() );
    listview.setCellFactory( new Callback< ListView< ISpcParameterset >, ListCell< ISpcParameterset > >()
    {
      @Override
      public ListCell< ISpcParameterset > call( ListView< ISpcParameterset > list )
      {
        return new SpcParametersetListCell();
      }
    } );

    // The wizard can move on only after a parameterset is selected.
    validProperty().bind( listview.getSelectionModel().selectedItemProperty().isNotNull() );

    listview.getSelectionModel().selectedItemProperty().addListener(
        new ChangeListener< ISpcParameterset >()
        {
          @Override
          public void changed( ObservableValue< ? extends ISpcParameterset > arg0,
              ISpcParameterset oldValue, ISpcParameterset newValue )
          {
            // A cleared selection stores null in the model.
            getModel().setParametersetProperty( newValue );
          }
        } );
  }
}
