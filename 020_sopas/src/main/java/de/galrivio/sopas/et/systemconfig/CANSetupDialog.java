/*
 * Dialog that lists the CAN devices reported by the controller's SerialNumberEvent variable, one
 * row each with the serial number, an editable node ID field and a beep button, and on apply sends
 * InitializeCLV for each row and then GetSubDevices. Each device action opens its own connection
 * through createControllerConnection and disconnects it in a finally block. The
 * serial-number-to-field map is the state shared between loadData and applyChanges, so loadData
 * has to fill it before applyChanges runs.
 */
package de.galrivio.sopas.et.systemconfig;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.etlogic.modelcontext.ETSlotModelContext;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Window;

/**
 * The CAN setup dialog is used to initialize DFX-1 slots with the correct CAN-Node-IDs.
 * To do so the controllers "InitializeCLV" methods is used.
 * After this by calling the "GetSubDevices" method the CAN network is rescanned.
 *
 */
public final class CANSetupDialog extends Dialog {

	private static final Logger LOG = Logger.getLogger(CANSetupDialog.class.getName());

	private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CANSetupDialog.class);

	private final IETSystem m_system;

	@FXML
	private GridPane canDevicesGridPane;

	/**
	 * Keyed by serial number, so two rows with the same serial number leave only the later row's
	 * field in the map. HashMap order also makes the order of the InitializeCLV calls on apply
	 * unspecified.
	 */
	private Map<String, TextField> m_serialNumberToTextField;

	/**
	 * Instantiates a new CAN setup dialog.
	 *
	 * @param 	owner the owner {@link Window}
	 * @param 	system the controller {@link IETSystem}
	 */
	public CANSetupDialog(Window owner, IETSystem system) {
		super(owner, true, true, RES.getString("can.setup.dialog.title"));

		m_system = system;
	}

	@Override
	protected Node createContent() {

		try {
			FXMLLoader l_loader = FXUtil.loadFXML(this);
			return (Node) l_loader.getRoot();

		} catch (IOException ex) {
			// createContent cannot throw checked exceptions, so a failed FXML load is rethrown
			// unchecked.
			throw new RuntimeException(ex);
		}
	}

	@Override
	protected void loadData() {

		// Starts as null so the finally block disconnects only when a connection object was
		// created, including when connect itself fails.
		IConnection l_connection = null;

		try {

			l_connection = createControllerConnection();
			l_connection.connect();

			IDADevice l_device = l_connection.getRootDevice();

			IDANode l_value = l_device.getVariable("SerialNumberEvent").read();
			int l_size = l_value.getArrayLength();
			// Created before the size check, so a controller that reports no devices leaves an
			// empty map and apply sends only GetSubDevices.
			m_serialNumberToTextField = new HashMap<>();

			if (l_size != 0) {

				for (int i = 0; i < l_size; i++) {

					// Child paths combine the array index and the field name, for example
					// "0/SerialNumber" and "0/NodeID" for the first entry.
					String l_serialNumber = l_value.getChild(i + "/SerialNumber").getString();
					int l_nodeId = l_value.getChild(i + "/NodeID").getNumber().intValue();

					Label l_lblSerialNumber = new Label(l_serialNumber);
					// Row i holds the serial number label in column 0, the node ID field in column
					// 1 and the beep button in column 2.
					canDevicesGridPane.add(l_lblSerialNumber,0, i);

					TextField l_txtNodeId = new TextField(String.valueOf(l_nodeId));
					canDevicesGridPane.add(l_txtNodeId, 1, i);

					m_serialNumberToTextField.put(l_serialNumber, l_txtNodeId);

					Button l_beepButton = new Button("", new ImageView(CANSetupDialog.class.getResource("beep_normal.png").toExternalForm()));
					l_beepButton.setTooltip(new Tooltip(RES.getString("can.setup.beep.button.tooltip")));
					// The handler captures the node ID read at load time, not the current text of
					// the field, so edits are not used when beeping.
					l_beepButton.setOnAction(event -> doBeep(l_serialNumber,l_nodeId));

					canDevicesGridPane.add(l_beepButton, 2, i);
				}

			} else {
				canDevicesGridPane.add(new Label(RES.getString("can.setup.no.devices.found")), 0, 0);
			}

		} catch (IOException | DAException ex) {
			LOG.severe("Cannot read the CAN devices from the controller: " +ex);
			canDevicesGridPane.add(new Label(RES.getString("can.setup.no.devices.found.error")), 0, 0);
		} finally {
			if (l_connection != null) {
				try {
					l_connection.disconnect();
				} catch (IOException ex) {
					LOG.warning("Error on disconnecting the controller: " +ex);
				}
			}
		}
	}

	private void doBeep(String serialNumber, int nodeId) {

		IConnection l_connection = null;

		try {

			l_connection = createControllerConnection();
			l_connection.connect();

			IDADevice l_device = l_connection.getRootDevice();

			// Sends InitializeCLV with option 2, whereas applyChanges sends option 1; errors from
			// the call itself are logged inside callInitCLV.
			callInitCLV(l_device, serialNumber, String.valueOf(nodeId), 2);


		} catch (IOException ex) {
			LOG.severe("Error on connecting the controller: " +ex);
		} finally {
			if (l_connection != null) {
				try {
					l_connection.disconnect();
				} catch (IOException ex) {
					LOG.warning("Error on disconnecting the controller: " +ex);
				}
			}
		}
	}

	private IConnection createControllerConnection() {

		// The controller must be an ETSlotModelContext; its core device feeds the description
		// provider and its settings feed the connection. The returned connection is not yet
		// connected.
		ICoreDevice l_coreDevice = ((ETSlotModelContext) m_system.getController()).getCoreDevice();
		Settings l_settings = ((ETSlotModelContext) m_system.getController()).getSettings();

		CANSetupDescriptionProvider l_descriptionProvider = new CANSetupDescriptionProvider(l_coreDevice);
		IConnection l_connection = new ConnectionFactory(l_descriptionProvider)
				.createConnection(l_settings, false, false);

		return l_connection;
	}

	@Override
	protected boolean applyChanges() {

		IConnection l_connection = null;

		try {

			l_connection = createControllerConnection();
			l_connection.connect();

			IDADevice l_device = l_connection.getRootDevice();

			// Each field's text is parsed in callInitCLV, which catches its own errors, so one bad
			// entry is logged and the remaining devices are still initialized.
			m_serialNumberToTextField.entrySet().forEach(entry -> {
				callInitCLV(l_device,entry.getKey(),entry.getValue().getText(), 1);
			});

			// Rescans the CAN network on the same connection after all InitializeCLV calls.
			IDAMethod l_method = l_device.getMethod("GetSubDevices");
			l_method.invoke(l_method.createArgs());

		} catch (IOException | DAException ex) {
			LOG.severe("Cannot connect to the controller: " + ex);
		} finally {
			if (l_connection != null) {
				try {
					l_connection.disconnect();
				} catch (IOException ex) {
					LOG.warning("Error on disconnecting the controller: " +ex);
				}
			}
		}

		// Returns true whether or not the controller calls succeeded; failures only reach the log.
		return true;
	}

	private void callInitCLV(IDADevice device, String strSerialNumber, String nodeID, int option) {

		try {

			IDAMethod l_method = device.getMethod("InitializeCLV");
			IDANode l_args = l_method.createArgs();
			// Text such as "12" becomes 12; empty or non-numeric text throws
			// NumberFormatException, which skips the invoke for this device.
			l_args.getChild("NodeID").setNumber(Long.parseLong(nodeID));
			long l_serialNumber;
			// serial numbers starting with "77" are parsed as hexadecimal
			if (strSerialNumber.startsWith("77")) {
				// For example "77AB" gives 0x77AB = 30635 and "7712" gives 30482, while "1234"
				// takes the decimal branch and gives 1234.
				l_serialNumber = Long.parseLong(strSerialNumber, 16);				
			} else {
				l_serialNumber = Long.parseLong(strSerialNumber);
			}
			l_args.getChild("SerialNumber").setNumber(l_serialNumber);
			l_args.getChild("Option").setNumber((long) option);
			l_method.invoke(l_args);
		
		} catch (Exception ex) {
			LOG.severe("Error on initializing the device with serial number " + strSerialNumber + ": " + ex);
		}

	}
}
