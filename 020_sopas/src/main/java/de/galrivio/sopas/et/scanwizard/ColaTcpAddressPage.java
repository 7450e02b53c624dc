/*
 * Lets the user pick TCP addresses automatically, from a list of IP configurations the user
 * maintains, or both. bind ties the auto and custom checkboxes to the model's ColaTCPComponent and
 * derives enabling, skip and validity from them and from the model's address list. The @FXML
 * handlers addIP, editIP and deleteIP open an IPAddressDialog on that list or remove from it. The
 * view shows a sorted wrapper of the list, so highlighting a row and checking an entry are
 * separate selections.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.IPConfigComparator;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.ColaTCPComponent;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ResourceBundle;

import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ListView;
import javafx.stage.Window;

/**
 * Wizard page that allows to select the addresses the client shall connect to.
 * 
 *
 */
public final class ColaTcpAddressPage extends ScanWizardPage
{

  // auto ip.

  @FXML
  private CheckBox useAutoIP;

  // custom ip.

  @FXML
  private CheckBox useCustomIP;

  @FXML
  private Node paneCustomIP;

  @FXML
  private ListView<IPConfig> colaIPAddresses;

  @FXML
  private CheckBox selectAll;

  @FXML
  private Button addIpButton;

  @FXML
  private Button editIpButton;

  @FXML
  private Button deleteIpButton;
  
  @FXML
  private CheckBox useAutoIPCola2;
  
  @FXML
  private CheckBox scanAddressesCola;

  @FXML
  private CheckBox scanAddressesCola2;

  // load strings.
  private static final ResourceBundle RES = ResourceDriver.getResourceDriver(ColaTcpAddressPage.class)
      .getTextResourceBundle();

  /**
   * Constructor.
   * 
   * @param model ScanWizard model.
   */
  protected ColaTcpAddressPage(ScanWizardModel model)
  {
    super(model);
  }

  @Override
  void bind()
  {
    // setup auto ip binding.

    ColaTCPComponent l_component = getModel().getCommunicationComponent(ColaTCPComponent.class);

    useAutoIP.selectedProperty().bindBidirectional(l_component.useAutoIpProperty());
    useCustomIP.selectedProperty().bindBidirectional(l_component.useCustomIp());

    paneCustomIP.disableProperty().bind(useCustomIP.selectedProperty().not());
    // For example, with custom IP checked but no entries (size 0), select-all stays disabled.
    selectAll.disableProperty().bind(useCustomIP.selectedProperty().not()
        .or(getModel().getColaTCPAddresses().sizeProperty().isEqualTo(0)));

    colaIPAddresses.setCellFactory(FXUtil.<IPConfig> createSelectableCellsFactory(colaIPAddresses));
    // A SortedList is a read-only view ordered by IPConfigComparator; changes to the model's list
    // show up in it, while the model's list keeps its own order.
    colaIPAddresses.setItems(new SortedList<>(getModel().getColaTCPAddresses(), new IPConfigComparator()));

    selectAll.selectedProperty().bindBidirectional(getModel().getColaTCPAddresses().selectAllProperty());

    skipProperty().bind(l_component.selectedProperty().not());

    // Edit and delete depend on the highlighted row, not on which entries are checked.
    editIpButton.disableProperty().bind(colaIPAddresses.getSelectionModel().selectedItemProperty().isNull());
    deleteIpButton.disableProperty().bind(colaIPAddresses.getSelectionModel().selectedItemProperty().isNull());

    // With auto off and custom on, the page is invalid until at least one entry is checked.
    validProperty()
        .bind(useAutoIP.selectedProperty().or(useCustomIP.selectedProperty()
            .and(getModel().getColaTCPAddresses().selectedCountProperty().greaterThanOrEqualTo(1))));
  }

  @FXML
  public void addIP()
  {
    Window l_window = colaIPAddresses.getScene().getWindow();
    // A highlighted entry only seeds the dialog, through its clone; with none highlighted a new
    // IPConfig is used.
    IPConfig l_selectedItem = colaIPAddresses.getSelectionModel().getSelectedItem();

    IPAddressDialog l_ipAddressDialog = new IPAddressDialog(l_window, RES.getString("addAddress"),
        getModel().getColaTCPAddresses(), l_selectedItem == null ? new IPConfig() : l_selectedItem.clone(),
        IPAddressDialog.OpeningMode.CREATE);

    // On OK the view highlights the config the dialog reports as new; on any other answer nothing
    // changes here.
    if (l_ipAddressDialog.showModal() == DialogOption.OK)
    {
      // select the new IP
      colaIPAddresses.getSelectionModel().select(l_ipAddressDialog.getNewIpConfig());
    }
  }

  @FXML
  public void deleteIP()
  {
    IPConfig l_ipConfig = colaIPAddresses.getSelectionModel().getSelectedItem();
    // Removal goes through the model's list, since the view's SortedList cannot be changed; the
    // row then drops out of the view.
    getModel().getColaTCPAddresses().remove(l_ipConfig);
  }

  @FXML
  public void editIP()
  {
    Window l_window = colaIPAddresses.getScene().getWindow();
    IPConfig l_ipConfig = colaIPAddresses.getSelectionModel().getSelectedItem();

    // Unlike addIP, the highlighted entry itself, not a clone, is passed, in EDIT mode.
    IPAddressDialog l_ipAddressDialog = new IPAddressDialog(l_window, RES.getString("editAddress"),
        getModel().getColaTCPAddresses(), l_ipConfig, IPAddressDialog.OpeningMode.EDIT);

    if (l_ipAddressDialog.showModal() == DialogOption.OK)
    {
      // select the edited IP

      colaIPAddresses.getSelectionModel().select(l_ipAddressDialog.getNewIpConfig());
    }
  }
}
