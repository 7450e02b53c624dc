/*
 * Edits the TCP ports and the timeouts used for TalreVia scans. bind() ties the standard-port and
 * custom-port check boxes and the three timeout fields to the model's TalreVia component, with
 * StringNumberConverter translating the timeout text to and from numbers. It shows the model's
 * port list directly. addPort(), editPort() and deletePort() change that list, the first two
 * through a modal PortEditDialog. Like the address page, this page is skipped when the TalreVia
 * component is not selected.
 */
package de.galrivio.sopas.et.scanwizard;

import de.galrivio.sopas.etlogic.scanwizard.ScanWizardModel;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.etlogic.scanwizard.commcomponents.TalreviaTCPComponent;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.ResourceBundle;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Window;

/**
 * Scan wizard page for the TalreVia TCP ports and timeouts.
 */
public final class TalreviaTCPExtendedPage extends ScanWizardPage {

	private static final ResourceBundle RES = ResourceDriver.getResourceDriver(TalreviaTCPExtendedPage.class).getTextResourceBundle();
	
	@FXML
	private VBox portsTalreviaVBox;
	
	@FXML
	private CheckBox checkPort3000;
	
	@FXML
	private CheckBox checkCustomPort;
	
	@FXML
	private Node customPortPane;
	
	@FXML
	private ListView<TcpPort> listTcpPorts;
	
	@FXML
	private Label lblScanTimeout;
	
	@FXML
	private Label lblConnectTimeout;
	
	@FXML
	private Label lblAdditionalTimeout;
	
	@FXML
	private Label lblSessionTimeout;
	
	@FXML
	private TextField tfScanTimeout;
	
	@FXML
	private TextField tfConnectTimeout;
	
	@FXML
	private TextField tfAdditionalTimeout;
	
	@FXML
	private CheckBox selectAll;
	
	@FXML
	private Button addPortButton;
	
	@FXML
	private Button editPortButton;
	
	@FXML
	private Button deletePortButton;

	protected TalreviaTCPExtendedPage(ScanWizardModel model) {
		super(model);
	}
	
	@Override
	void bind() {
		TalreviaTCPComponent l_component = (TalreviaTCPComponent) getModel().getCommunicationComponent(TalreviaTCPComponent.class);
		
		// The page is skipped unless the TalreVia component is ticked.
		skipProperty().bind(l_component.selectedProperty().not());
		customPortPane.disableProperty().bind(checkCustomPort.selectedProperty().not());
		// Select-all needs custom ports switched on and at least one port in the list. For
		// example, with custom ports on and an empty list, it stays disabled.
		selectAll.disableProperty().bind(checkCustomPort.selectedProperty().not().or(getModel().getTalreviaPorts().sizeProperty().isEqualTo(0)));
		
		// The check box takes the component's value when bound, then writes each later change back
		// to it.
		checkPort3000.selectedProperty().bindBidirectional(l_component.useStandardPort());
		checkCustomPort.selectedProperty().bindBidirectional(l_component.useCustomPorts());
		// Only adding is tied to the custom-port box. Edit and delete depend on the list selection
		// alone.
		addPortButton.disableProperty().bind(checkCustomPort.selectedProperty().not());
		
		listTcpPorts.setCellFactory(FXUtil.createSelectableCellsFactory(listTcpPorts));
		// The model's list is used directly and unsorted, so ports appear in the order the list
		// holds them.
		listTcpPorts.setItems(getModel().getTalreviaPorts());
		
		// Each timeout field shows the component's number as text, and the converter turns typed
		// text back into a number for the component.
		tfScanTimeout.textProperty().bindBidirectional(l_component.scanTimeoutProperty(), new StringNumberConverter());
		tfConnectTimeout.textProperty().bindBidirectional(l_component.connectTimeoutProperty(), new StringNumberConverter());
		tfAdditionalTimeout.textProperty().bindBidirectional(l_component.additionalTimeoutProperty(), new StringNumberConverter());
		
		selectAll.selectedProperty().bindBidirectional(getModel().getTalreviaPorts().selectAllProperty());
		
		deletePortButton.disableProperty().bind(listTcpPorts.getSelectionModel().selectedItemProperty().isNull());
		editPortButton.disableProperty().bind(listTcpPorts.getSelectionModel().selectedItemProperty().isNull());
	}
	
	@FXML
	public void
	addPort() {
		Window l_window = listTcpPorts.getScene().getWindow();
		
		BooleanProperty l_propC = new SimpleBooleanProperty();
		// Bound rather than copied, so the flag handed to the dialog keeps following the
		// custom-port box while the dialog is open.
		l_propC.bind(checkCustomPort.selectedProperty());
		
		// A second flag that starts false and is tied to nothing on this page.
		BooleanProperty l_propC2 = new SimpleBooleanProperty(false);
		
		// The port list is passed as two separate arguments. showModal() blocks until the dialog
		// closes, and its result is not checked here.
		new PortEditDialog(l_window, RES.getString("addPort"), getModel().getTalreviaPorts(), l_propC, getModel().getTalreviaPorts(), l_propC2, new TcpPort()).showModal();
	}
	
	@FXML
	public void
	deletePort() {
		// Guards against an empty selection when the method runs with no row selected.
		if (listTcpPorts.getSelectionModel().getSelectedItem() != null) {
			TcpPort l_port = listTcpPorts.getSelectionModel().getSelectedItem();
			getModel().getTalreviaPorts().remove(l_port);
		}
	}
	
	@FXML
	public void
	editPort() {
		Window l_window = listTcpPorts.getScene().getWindow();
		// The selected port itself, not a copy, is handed to the dialog.
		TcpPort l_port = listTcpPorts.getSelectionModel().getSelectedItem();
		
		BooleanProperty l_propC = new SimpleBooleanProperty();
		l_propC.bind(checkCustomPort.selectedProperty());
		
		// Starts false, the default of SimpleBooleanProperty, matching the explicit false in
		// addPort().
		BooleanProperty l_propC2 = new SimpleBooleanProperty();
		
		new PortEditDialog(l_window, RES.getString("editPort"), getModel().getTalreviaPorts(), l_propC, getModel().getTalreviaPorts(), l_propC2, l_port).showModal();
	}
}
