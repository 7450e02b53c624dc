package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.et.view.plate.IDeviceDragConsumer;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * Produces UI elements (device plates, device boxes and sub device maps) for the topology view.
 */
public class TopologyFactory {

	private final ConnectionMatcher m_connectionMatcher;
	private final IDevicePlateIdCreator m_idCreator;
	private final RearrangeResultHandler m_resultHandler;
	private final IDeviceDragConsumer m_dragConsumer;

	/**
	 * Constructs a new {@link TopologyFactory}.
	 * 
	 * @param dragConsumer
	 *            to handle selection clicks on device plates.
	 * @param connectionMatcher
	 *            for checking if the connections in two or more device plates match.
	 * @param idCreator
	 *            for creating FX ids for devices.
	 * @param resultHandler
	 *            to manipulate the apps state after a manual configuration or rearrange.
	 */
	public TopologyFactory(final IDeviceDragConsumer dragConsumer, final ConnectionMatcher connectionMatcher, final IDevicePlateIdCreator idCreator,
			final RearrangeResultHandler resultHandler) {
		m_dragConsumer = dragConsumer;
		m_connectionMatcher = connectionMatcher;
		m_idCreator = idCreator;
		m_resultHandler = resultHandler;
	}

	/**
	 * Creates a new device plate for a given device.
	 * 
	 * @param device
	 *            to create the plate for.
	 * @return the created device plate.
	 */
	public BasePlate create(IETDevice device) {
		// The plate id reuses the same FX device id as its box, so both ids share one suffix.
		TopologyPlate l_devicePlate = new TopologyPlate(device, m_connectionMatcher, m_resultHandler);
		l_devicePlate.setId("device-plate-" + createFXDeviceId(device));
		// A click on the plate is handled with the drag consumer for this device.
		l_devicePlate.setOnMouseClicked(new SelectionHandler(m_dragConsumer, device));
		return l_devicePlate;
	}

	/**
	 * @return a new {@link SubDeviceMap}.
	 */
	public SubDeviceMap createSubDeviceMap() {
		// Passing this factory lets maps and boxes create their nested maps and boxes with the
		// same collaborators.
		return new SubDeviceMap(this);
	}

	/**
	 * @return a new {@link TopologyDeviceBox}.
	 */
	public TopologyDeviceBox createDeviceBox() {
		return new TopologyDeviceBox(this);
	}

	/**
	 * @return a new root {@link TopologyDeviceBox}.
	 */
	public TopologyDeviceBox createRootDeviceBox() {
		// A root box additionally gets the "root-device-box" style class.
		return new TopologyDeviceBox(this, true);
	}

	/**
	 * @return a new placeholder plate.
	 */
	public BasePlate createPlaceHolderPlate() {
		return new HubPlaceHolderPlate();
	}

	/**
	 * @param device
	 *            to create the FX id for.
	 * @return the FX id for the given device.
	 */
	public String createFXDeviceId(IETDevice device) {
		// Plate and box ids both come from here, so they stay consistent.
		return m_idCreator.createFXDeviceId(device);
	}
}
