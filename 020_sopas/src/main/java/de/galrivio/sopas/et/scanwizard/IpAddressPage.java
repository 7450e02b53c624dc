/*
 * Wizard page listing the scan targets held in the model's IP configuration list, with a
 * select-all box and buttons that add, edit and delete entries through IPAddressDialog. The list
 * view shows a sorted view of that list, while all changes go to the model list, so new entries
 * appear in comparator order. Marking the page as skipped empties the list.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.IPConfigComparator;
import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.transformation.SortedList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Window;

public final class IpAddressPage extends ScanWizardPage
{
	@FXML 
	private ListView<IPConfig> listIPAddresses;
	
	@FXML 
	private CheckBox selectAll;
	
	@FXML
	private Button addIpButton;
	
	@FXML
	private Button editIpButton;
	
	@FXML 
	private Button deleteIpButton;
	
	@FXML
	private Label onlyAutoIPLabel;
	
	private static final ResourceBundle RES = ResourceDriver.getResourceDriver(IpAddressPage.class).getTextResourceBundle();

	
	IpAddressPage(ScanWizardModel model) 
	{
		super(model);
	}

	@Override
	void bind() 
	{
		listIPAddresses.setCellFactory(FXUtil.createSelectableCellsFactory(listIPAddresses));
		// SortedList is a read-only view ordered by IPConfigComparator; additions and removals
		// made on the model list show up here in sorted order.
		listIPAddresses.setItems(new SortedList<>(getModel().getIPConfigs(), new IPConfigComparator()));
		selectAll.selectedProperty().bindBidirectional(getModel().getIPConfigs().selectAllProperty());
		// With an empty list there is nothing to select, so the box is disabled.
		selectAll.disableProperty().bind(getModel().getIPConfigs().sizeProperty().isEqualTo(0));
		
		// Edit and delete need a selected row, so when triggered by these buttons their handlers
		// see a non-null item.
		editIpButton.disableProperty().bind(listIPAddresses.getSelectionModel().selectedItemProperty().isNull());
		deleteIpButton.disableProperty().bind(listIPAddresses.getSelectionModel().selectedItemProperty().isNull());

		skipProperty().addListener(new ChangeListener<Boolean>()
		{
			@Override
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) 
			{
				// Skipping the page drops every configured address; the null check guards the
				// unboxing.
				if  (newValue != null && newValue.booleanValue())
				{
					getModel().getIPConfigs().clear();
				}
			}	
		});
	}
	
	@FXML
	public void addIP()
	{
		Window window = listIPAddresses.getScene().getWindow();
		IPConfig selectedItem = listIPAddresses.getSelectionModel().getSelectedItem();
		// Add opens in CREATE mode but seeds the form with a clone of the selected entry, or with
		// an empty IPConfig when nothing is selected, so the dialog starts from existing values.
		IPAddressDialog ipAddressDialog = new IPAddressDialog(window, RES.getString("addAddress"), getModel().getIPConfigs(), selectedItem == null ? new IPConfig() : selectedItem.clone(), IPAddressDialog.OpeningMode.CREATE);
		if (ipAddressDialog.showModal() == DialogOption.OK)
		{
			// The returned config is the instance just added to the model, so the sorted view can
			// find and select it.
			listIPAddresses.getSelectionModel().select(ipAddressDialog.getNewIpConfig());
		}
	}
	
	@FXML
	public void deleteIP()
	{
		IPConfig ipConfig = listIPAddresses.getSelectionModel().getSelectedItem();
		getModel().getIPConfigs().remove(ipConfig);
	}
	
	@FXML 
	public void editIP()
	{
		Window window = listIPAddresses.getScene().getWindow();
		IPConfig ipConfig = listIPAddresses.getSelectionModel().getSelectedItem();
		// The selected entry itself is passed; the dialog edits its clone and, on OK, puts the
		// clone at the original's position.
		IPAddressDialog ipAddressDialog = new IPAddressDialog(window, RES.getString("editAddress"), getModel().getIPConfigs(), ipConfig, IPAddressDialog.OpeningMode.EDIT);
		if (ipAddressDialog.showModal() == DialogOption.OK)
		{
			listIPAddresses.getSelectionModel().select(ipAddressDialog.getNewIpConfig());
		}
	}
}
