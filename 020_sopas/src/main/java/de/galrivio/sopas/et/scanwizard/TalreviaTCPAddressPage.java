/*
 * Lets the user choose how TalreVia devices are found over TCP: by discovery, by a list of custom
 * IP addresses, or both. bind() ties the check boxes to the model's TalreVia component and shows
 * the model's address list through a sorted view, so the list and its select-all box act straight
 * on the model. addIP() and editIP() change that model list through IPAddressDialog, and
 * deleteIP() changes it directly; the ListView follows through the sorted view. The page is
 * skipped whenever the TalreVia component is not selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.IPConfigComparator;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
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
 * Scan wizard page for the TalreVia TCP IP addresses.
 */
public final class TalreviaTCPAddressPage extends ScanWizardPage {

	@FXML
	private CheckBox useDiscovery;
	
	@FXML
	private CheckBox useCustomIP;

	@FXML
	private Node paneCustomIP;

	@FXML
	private ListView<IPConfig> talreviaIPAddresses;
	
	@FXML
	private CheckBox selectAll;
	
	@FXML
	private Button addIpButton;
	
	@FXML
	private Button editIpButton;
	
	@FXML
	private Button deleteIpButton;

	/**
	 * Loaded once per class. It supplies the dialog titles under the keys addAddress and
	 * editAddress.
	 */
	private static final ResourceBundle RES = ResourceDriver.getResourceDriver(TalreviaTCPAddressPage.class).getTextResourceBundle();

	protected TalreviaTCPAddressPage(ScanWizardModel model) {
		super(model);
	}
	
	@Override
	void bind() {
		// The page works on the TalreVia component the model holds, not on a copy.
		TalreviaTCPComponent l_component = (TalreviaTCPComponent) getModel().getCommunicationComponent(TalreviaTCPComponent.class);
		
		// The check box takes the component's current value at bind time, and later clicks write
		// back to the component.
		useDiscovery.selectedProperty().bindBidirectional(l_component.useDiscovery());
		useCustomIP.selectedProperty().bindBidirectional(l_component.useCustomIp());
		paneCustomIP.disableProperty().bind(useCustomIP.selectedProperty().not());

		// Select-all is disabled while custom IPs are off or the address list is empty. For
		// example, with custom IPs on and zero addresses, it stays disabled until the first
		// address is added.
		selectAll.disableProperty().bind(useCustomIP.selectedProperty().not().or(getModel().getTalreviaTCPAddresses().sizeProperty().isEqualTo(0)));

		// List of Talrevia IP addresses
		talreviaIPAddresses.setCellFactory(FXUtil.createSelectableCellsFactory(talreviaIPAddresses));
		// The SortedList is a live sorted view over the model list, not a copy. Additions and
		// removals go to the model list and show up here re-sorted by IPConfigComparator.
		talreviaIPAddresses.setItems(new SortedList<>(getModel().getTalreviaTCPAddresses(), new IPConfigComparator()));
		selectAll.selectedProperty().bindBidirectional(getModel().getTalreviaTCPAddresses().selectAllProperty());
		
		// The page is skipped unless the TalreVia component was ticked on the component page.
		skipProperty().bind(l_component.selectedProperty().not());
		// Edit and delete need a selected entry, so when their handlers run from these buttons,
		// the selection is not null.
		editIpButton.disableProperty().bind(talreviaIPAddresses.getSelectionModel().selectedItemProperty().isNull());
		deleteIpButton.disableProperty().bind(talreviaIPAddresses.getSelectionModel().selectedItemProperty().isNull());
	}
	
	@FXML
	public void
	addIP() {
		Window l_window = talreviaIPAddresses.getScene().getWindow();
		
		// With a selection, a copy of it pre-fills the new entry; without one, the dialog starts
		// from an empty IPConfig.
		IPConfig l_selectedItem = talreviaIPAddresses.getSelectionModel().getSelectedItem();
		
		IPAddressDialog l_ipAddressDialog = new IPAddressDialog(
				  l_window,
				  RES.getString("addAddress"),
				  getModel().getTalreviaTCPAddresses(),
				  l_selectedItem == null ? new IPConfig() : l_selectedItem.clone(), // copy, so the selected entry stays unchanged
				  IPAddressDialog.OpeningMode.CREATE);
		if (l_ipAddressDialog.showModal() == DialogOption.OK) {
			// Selecting by object finds the new entry in the sorted view, wherever the comparator
			// placed it.
			talreviaIPAddresses.getSelectionModel().select(l_ipAddressDialog.getNewIpConfig());
		}
	}
	
	@FXML
	public void
	deleteIP() {
		IPConfig l_ipConfig = talreviaIPAddresses.getSelectionModel().getSelectedItem();
		// Removing from the model list also removes the row, through the sorted view.
		getModel().getTalreviaTCPAddresses().remove(l_ipConfig);
	}
	
	@FXML
	public void
	editIP() {
		Window l_window = talreviaIPAddresses.getScene().getWindow();
		
		IPConfig l_ipConfig = talreviaIPAddresses.getSelectionModel().getSelectedItem();
		
		// Unlike addIP(), this passes the selected IPConfig itself rather than a clone, and opens
		// the dialog in EDIT mode.
		IPAddressDialog l_ipAddressDialog = new IPAddressDialog(
				  l_window,
				  RES.getString("editAddress"),
				  getModel().getTalreviaTCPAddresses(),
				  l_ipConfig,
				  IPAddressDialog.OpeningMode.EDIT);
		
		if (l_ipAddressDialog.showModal() == DialogOption.OK) {
			talreviaIPAddresses.getSelectionModel().select(l_ipAddressDialog.getNewIpConfig());
		}
	}
	
	
}
