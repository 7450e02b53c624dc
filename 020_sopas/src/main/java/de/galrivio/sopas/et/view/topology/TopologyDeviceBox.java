package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

/**
 * Paints a single device including its sub devices inside of the topology pane.
 */
public class TopologyDeviceBox extends HBox {

	/**
	 * Marks a box without sub devices. The listener below keeps this style class in sync with the
	 * sub-device map.
	 */
	private static final String LEAF_DEVICE_BOX = "leaf-device-box";

	@FXML
	private HBox deviceContainer;

	private final TopologyFactory m_plateFactory;
	private final SubDeviceMap m_subDevices;

	private IETDevice m_device;
	private BasePlate m_plate;

	/**
	 * Constructs a new {@link TopologyDeviceBox}. By default, this is not a root device box.
	 * 
	 * @param plateFactory
	 *            to create the base plate and the sub-device map with.
	 */
	public TopologyDeviceBox(TopologyFactory plateFactory) {
		this(plateFactory, false);
	}

	/**
	 * Constructs a new {@link TopologyDeviceBox}.
	 * 
	 * @param plateFactory
	 *            to create the base plate and the sub-device map with.
	 * @param isRootDevice
	 *            set this to true, if the box to be created is a root device box.
	 */
	public TopologyDeviceBox(TopologyFactory plateFactory, boolean isRootDevice) {
		super();
		m_plateFactory = plateFactory;

		try {
			// Loading the FXML injects deviceContainer, which clearDevice and the style calls
			// below depend on.
			FXUtil.loadFXML(this, this);

			getStylesheets().add(TopologyDeviceBox.class.getResource("TopologyDeviceBox.css").toExternalForm());

			// A new box starts with a placeholder plate and no device.
			clearDevice();

			// The sub-device map is appended after the FXML content.
			m_subDevices = m_plateFactory.createSubDeviceMap();
			getChildren().add(m_subDevices);
			deviceContainer.getStyleClass().add(LEAF_DEVICE_BOX);
			if (isRootDevice) {
				deviceContainer.getStyleClass().add("root-device-box");
			}

			// The leaf style is re-added, at most once, when the sub map's children become empty,
			// and removed while any remain.
			m_subDevices.getChildren().addListener(new ListChangeListener<Node>() {

				@Override
				public void onChanged(javafx.collections.ListChangeListener.Change<? extends Node> change) {
					if (change.getList().isEmpty() && !deviceContainer.getStyleClass().contains(LEAF_DEVICE_BOX)) {
						deviceContainer.getStyleClass().add(LEAF_DEVICE_BOX);
					}
					if (!change.getList().isEmpty()) {
						deviceContainer.getStyleClass().remove(LEAF_DEVICE_BOX);
					}
				}

			});

		} catch (IOException l_exception) {
			throw new RuntimeException(l_exception);
		}
	}

	/**
	 * Displays a device.
	 * 
	 * @param device
	 *            to display.
	 */
	public void setDevice(IETDevice device) {
		if (device == null) {
			clearDevice();
			return;
		}

		deviceContainer.getChildren().clear();
		m_device = device;

		Node l_devicePlate = m_plateFactory.create(m_device);
		// create returns a BasePlate, so this cast holds.
		m_plate = (BasePlate) l_devicePlate;
		deviceContainer.getChildren().add(l_devicePlate);

		updateId();
	}

	/**
	 * Updates the FX id according to the current device.
	 */
	private void updateId() {
		// Example: a device id "abc" gives "topology-device-box-abc".
		final String l_deviceId = m_plateFactory.createFXDeviceId(m_device);
		setId("topology-device-box-" + l_deviceId);
	}

	/**
	 * @return true if this device box is empty.
	 */
	public boolean isEmpty() {
		// SubDeviceMap.remove discards a box only when it has neither a device nor sub devices.
		if (m_device == null && m_subDevices.isEmpty()) {
			return true;
		}

		return false;
	}

	/**
	 * @return if this device has any hub children.
	 */
	public boolean hasChildren() {
		return !m_subDevices.isEmpty();
	}

	/**
	 * @return the device.
	 */
	public IETDevice getDevice() {
		return m_device;
	}

	/**
	 * Adds a sub device to this one. The devices gets its parent hubs' address so that it can be found in a
	 * neighborhood tree.
	 * 
	 * @param device
	 *            to add.
	 * @param subAddresses
	 *            in the form of <code>[1, 2,...]</code>. This list describes the hierarchy under which the device has to
	 *            be found.
	 */
	public void add(IETDevice device, List<Integer> subAddresses) {
		m_subDevices.add(device, subAddresses);
	}

	/**
	 * Deletes a device from the topology.
	 * 
	 * @param device
	 *            to delete.
	 */
	public void remove(IETDevice device) {
		// Boxes without a device are left untouched. The removal is always passed down to the sub
		// devices.
		if (m_device != null && m_device.equals(device)) {
			clearDevice();
		}

		m_subDevices.remove(device);
	}

	/**
	 * Clears the device box and sets it up to display a placeholder.
	 */
	private void clearDevice() {
		// terminate empties the container and drops the device, so only the placeholder remains.
		terminate();
		deviceContainer.getChildren().add(m_plateFactory.createPlaceHolderPlate());
	}

	/**
	 * Terminates the device box and its children.
	 */
	public void terminate() {
		// Plates are terminated before the container is cleared. Other nodes are just removed.
		for (Node n : deviceContainer.getChildren()) {
			if (n instanceof BasePlate) {
				((BasePlate) n).terminate();
			}
		}
		deviceContainer.getChildren().clear();

		m_device = null;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "TopologyDeviceBox [m_device=" + m_device + "]";
	}

	/**
	 * @return the subDevices.
	 */
	public SubDeviceMap getSubDevices() {
		return m_subDevices;
	}

	/**
	 * @return the plate with device
	 */
	public BasePlate getPlate() {
		return m_plate;
	}
}
