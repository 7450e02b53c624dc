/*
 * Shows one row per device from the given map: a label with the device name and location in column
 * 0, and a combo box of that device's parametersets in column 1 with the first one preselected.
 * The grid comes from FXML loading in createContent and is filled in loadData. On apply, the value
 * chosen in each combo box is flagged through setSelected(true), so the choice is recorded on the
 * parameterset objects themselves. getSelectedParametersets returns the same map that was passed
 * in.
 */
package de.galrivio.sopas.et.spc;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;
import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParameterset;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * Dialog to display all available parametersets as reported by device's parameterset interface.
 */
public class ParametersetSelectionDialog extends Dialog
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver( ParametersetSelectionDialog.class );

  /**
   * Map to display and select.
   */
  private Map<ISpcDeviceInfo, List<ISpcParameterset>> m_parametersetDevices;


  /**
   * Grid Pane defined in the FXML descriptor.
   */
  @FXML
  private GridPane parametersetDevicesGridPane;


  /**
   * Create the dialog.
   *
   * @param owner there the dialog belongs to
   * @param parametersetDevices a map of device info and a list of available parametersets
   */
  public ParametersetSelectionDialog( Window owner, Map<ISpcDeviceInfo, List<ISpcParameterset>> parametersetDevices )
  {
    super( owner, true, false, RES.getString( "parametersetselection.dialog.title" ),
           RES.getString( "parametersetselection.dialog.titlebar" ), 350, 450, 350, 450 );
    // The map is kept as given; loadData builds the rows from it and getSelectedParametersets
    // returns this same reference.
    m_parametersetDevices = parametersetDevices;
  }


  @Override
  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      // Loading the FXML for this dialog is what fills the @FXML field
      // parametersetDevicesGridPane, which loadData needs for adding rows.
      l_content = (Node) FXUtil.loadFXML( this ).getRoot();
    }
    catch ( IOException e )
    {
      // createContent declares no checked exception, so a load failure is rethrown unchecked with
      // its cause attached.
      throw new RuntimeException( "Cannot create ParametersetSelection dialog", e );
    }
    return l_content;
  }


  @Override
  protected void loadData()
  {
    // Starts at -1 and is incremented at the top of each pass, so the first entry lands in row 0,
    // the second in row 1, following the map's iteration order.
    int i = -1;
    for ( Map.Entry<ISpcDeviceInfo, List<ISpcParameterset>> d : m_parametersetDevices.entrySet() )
    {
      i++;
      List<ISpcParameterset> l_value = d.getValue();
      // add label
      Label l_label = new Label( d.getKey().getDeviceName() + " (" + d.getKey().getLocationName() + ")" );
      parametersetDevicesGridPane.add( l_label, 0, i );

      // combo box with available parametersets
      ComboBox<ISpcParameterset> l_cmbBox = new ComboBox<>();
      // The preselection below reads get(0), so each device's list needs at least one entry.
      l_cmbBox.getItems().addAll( l_value );
      // Cells in the open drop-down show the parameterset id; empty or null cells have their text
      // cleared because JavaFX reuses cells.
      l_cmbBox.setCellFactory( new Callback<ListView<ISpcParameterset>, ListCell<ISpcParameterset>>()
      {

        @Override
        public ListCell<ISpcParameterset> call( ListView<ISpcParameterset> param )
        {
          return new ListCell<ISpcParameterset>()
          {
            @Override
            protected void updateItem( ISpcParameterset item, boolean empty )
            {
              super.updateItem( item, empty );
              if ( empty || item == null )
              {
                setText( null );
              }
              else
              {
                setText( item.getId() );
              }
            }
          };
        }
      } );

      // The converter supplies the text shown for the current value in the closed combo box, again
      // the id.
      l_cmbBox.setConverter( new StringConverter<ISpcParameterset>()
      {

        @Override
        public String toString( ISpcParameterset parameterset )
        {
          return parameterset.getId();
        }


        @Override
        public ISpcParameterset fromString( String string )
        {
          return null;
        }
      } );

      // per default the first parameterset is selected
      l_cmbBox.setValue( l_value.get( 0 ) );
      parametersetDevicesGridPane.add( l_cmbBox, 1, i );
    }
  }


  @Override
  protected boolean applyChanges()
  {
    // get all ComboBox in the GridPane
    List<ComboBox<ISpcParameterset>> l_cmbBoxes = (List) parametersetDevicesGridPane.getChildren().stream().filter( ComboBox.class::isInstance ).map( ComboBox.class::cast ).collect( Collectors.toList() );
    // Labels were filtered out above, so this visits one combo box per device and flags the
    // parameterset currently chosen in it.
    for ( ComboBox<ISpcParameterset> c : l_cmbBoxes )
    {
      c.getValue().setSelected( true );
    }
    // Always returns true; no choice is rejected here.
    return true;
  }


  /**
   * Get the selected parametersets per device.
   *
   * @return the selected parametersets
   */
  public Map<ISpcDeviceInfo, List<ISpcParameterset>> getSelectedParametersets()
  {
    // Same map object the constructor received, not a filtered copy; the chosen entries carry the
    // selected flag set in applyChanges.
    return m_parametersetDevices;
  }
}
