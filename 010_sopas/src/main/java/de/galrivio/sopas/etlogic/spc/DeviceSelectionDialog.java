/*
 * Shows a dialog that lists the device entries of an spc so the user can pick one. createContent
 * loads the FXML layout, which sets the @FXML fields. It then binds the list to the supplied items
 * with single selection and a cell that shows name, version and location. The OK button stays
 * disabled while nothing is selected, and applyChanges writes the selected entry into the wizard
 * model.
 */
package de.galrivio.sopas.etlogic.spc;

import de.galrivio.sopas.etlogic.deviceimporter.LoadWizardModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.zero.api.spc.ISpcDeviceInfo;

import java.io.File;
import java.io.IOException;

import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.SelectionMode;
import javafx.stage.Window;

/**
 * Dialog class for selecting a device from an spc.
 * 
 */
public class DeviceSelectionDialog extends Dialog
{
  /**
   * Spc device info list cell
   */
  static class SpcDeviceInfoListCell extends ListCell<ISpcDeviceInfo>
  {
    @Override
    public void updateItem(ISpcDeviceInfo item, boolean empty)
    {
      // Cells are reused, so an empty cell must clear its text and graphic or it would keep
      // showing an earlier entry.
      super.updateItem(item, empty);

      if (empty)
      {
        setText(null);
        setGraphic(null);
      }
      else
      {
        // Each filled cell gets a node id built from the entry's UID, as "item-" followed by the
        // UID text.
        setId("item-" + item.getUID().toString());
        // For example, a device named A with version 1.0 at location L shows as "A, 1.0, L".
        StringBuilder l_sb = new StringBuilder();
        l_sb.append(item.getDeviceName());
        l_sb.append(", ");
        l_sb.append(item.getDeviceVersion());
        l_sb.append(", ");
        l_sb.append(item.getLocationName());
        setText(l_sb.toString());
        setGraphic(null);
      }
    }
  }
  
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeviceSelectionDialog.class);

  /**
   * The list is handed straight to setItems, so later changes to it show up in the view.
   */
  private final ObservableList<ISpcDeviceInfo> m_spcItems;

  private final LoadWizardModel m_model;

  @FXML
  Label deviceNameLabel;

  @FXML
  Label deviceLabel;

  @FXML
  ListView<ISpcDeviceInfo> listview;

  /**
   * Constructor.
   * 
   * @param owner the controlling window
   * @param spc spc file
   * @param spcItems spc device info items
   * @param model the results are stored in this model
   */
  public DeviceSelectionDialog(Window owner, File spc, ObservableList<ISpcDeviceInfo> spcItems, LoadWizardModel model)
  {
    super(owner, true, false, RES.getString("deviceimport.dialog.deviceselection.title"),
        RES.getString("deviceimport.dialog.deviceselection.titlebar"), 530, 390, 530, 390);
    m_spcItems = spcItems;
    m_model = model;
  }

  @Override
  @SuppressWarnings("squid:S3523")
  protected Node createContent()
  {
    Node l_content = null;
    try
    {
      // The IOException is wrapped in an unchecked exception because createContent declares none.
      l_content = FXUtil.loadFXML(this).getRoot();
    }
    catch (IOException e)
    {
      throw new RuntimeException("Cannot create deviceselection dialog", e);
    }

    // With single selection, getSelectedItem in applyChanges names the one chosen entry.
    listview.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
    listview.setItems(m_spcItems);
    listview.setCellFactory(list -> new SpcDeviceInfoListCell());

    // The binding keeps OK disabled while the selected item is null, so OK can only be pressed
    // with an entry chosen.
    getOKButton().disableProperty().bind(listview.getSelectionModel().selectedItemProperty().isNull());

    return l_content;
  }

  @Override
  protected boolean applyChanges()
  {
    m_model.setDeviceInfoProperty(listview.getSelectionModel().getSelectedItem());
    return true;
  }
}
