package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.layout.VBox;

/**
 * Holds the sub devices for a topology device. Those are internally stored in a {@link TreeMap} and laid out on this
 * class's FXML pane (a {@link VBox}).
 */
public class SubDeviceMap extends VBox {

	/**
	 * Index of the top-level address in a sub-address list.
	 */
	private static final int FIRST = 0;

	private final TopologyFactory m_plateFactory;
	/**
	 * Keys are kept ascending, and the boxes in this pane's children keep the same order as the
	 * keys.
	 */
	private final TreeMap<Integer /* hub sub address */, TopologyDeviceBox> m_subDevices;

	/**
	 * Constructs a new {@link SubDeviceMap}.
	 * 
	 * @param plateFactory
	 *            to create devices with.
	 */
	public SubDeviceMap(TopologyFactory plateFactory) {
		super();
		m_plateFactory = plateFactory;
		try {
			// This object is both the FXML root and its controller. An IOException is rethrown
			// unchecked, so construction fails.
			FXUtil.loadFXML(this, this);
		} catch (IOException l_exception) {
			throw new RuntimeException(l_exception);
		}

		m_subDevices = new TreeMap<Integer, TopologyDeviceBox>();
	}

	/**
	 * Adds a sub device. The devices gets its parent hubs' address so that it can be found in a neighborhood tree.
	 * 
	 * @param device
	 *            to add.
	 * @param subAddresses
	 *            in the form of <code>[1, 2,...]</code>. This list describes the hierarchy under which the device has to
	 *            be found.
	 */
	public void add(IETDevice device, List<Integer> subAddresses) {
		// An empty address list adds nothing.
		if (subAddresses.size() == 0) {
			return;
		}

		// A single address places the device directly in the box for that address, creating the
		// box if needed. Longer lists descend one level per element.
		if (subAddresses.size() == 1) {
			TopologyDeviceBox l_topologyDevice = getSubDevice(subAddresses.get(FIRST));
			l_topologyDevice.setDevice(device);
		} else {
			addDeepSubDevice(device, subAddresses);
		}
	}

	/**
	 * Return the sub device next to the given address. If it is not present, the device is created.
	 * 
	 * @param subAddress
	 *            to get the sub device for.
	 * @return the next sub device for the given address.
	 */
	private TopologyDeviceBox getSubDevice(Integer subAddress) {
		// An existing box is reused, so adding again with the same address replaces the device in
		// that one box.
		if (m_subDevices.containsKey(subAddress)) {
			return m_subDevices.get(subAddress);
		}

		// The index must be computed before the put. Afterwards the ceiling entry would be the new
		// box itself, which is not yet a child. Example: with keys 1 and 5, adding 3 finds ceiling
		// 5 at child index 1 and inserts there.
		final int l_insertIndex = findIndex(subAddress);

		TopologyDeviceBox l_topologyDevice = m_plateFactory.createDeviceBox();
		m_subDevices.put(subAddress, l_topologyDevice);

		// An index of -1 (ceiling box not among the children) or one equal to the size appends at
		// the end.
		if (l_insertIndex >= 0 && l_insertIndex < getChildren().size()) {
			addThreadSafe(getChildren(), l_insertIndex, l_topologyDevice);
		} else {
			// Runs on the FX thread and waits, so the box is shown before it is returned.
			FXUtil.runLaterAndWait(() -> getChildren().add(l_topologyDevice));
		}

		return l_topologyDevice;
	}

	/**
	 * Finds the index of the {@link TopologyDeviceBox} for insertion into this {@link SubDeviceMap} as FXML pane.
	 * BTW: The {@link TreeMap}'s ceilingEntry() method returns the entry with the lowest key in the tree, which is
	 * greater than or equal to the given key.
	 * 
	 * @param subAddress
	 *            to get the index for.
	 * @return the index of the {@link TopologyDeviceBox} for insertion into this {@link SubDeviceMap} as FXML pane.
	 */
	private int findIndex(Integer subAddress) {
		// Null when every existing key is smaller than subAddress.
		Map.Entry<Integer, TopologyDeviceBox> l_ceilingEntry = m_subDevices.ceilingEntry(subAddress);

		if (l_ceilingEntry == null) {
			return getChildren().size();
		}

		return getChildren().indexOf(l_ceilingEntry.getValue());
	}

	/**
	 * Adds the given element thread safely to the given list.
	 * 
	 * @param list
	 *            to add to in a thread safe manner.
	 * @param index
	 *            to add at.
	 * @param element
	 *            to add.
	 * @param <T>
	 *            type of list/element.
	 */
	private <T> void addThreadSafe(List<T> list, int index, T element) {
		// The list change runs on the FX application thread and blocks the caller until it is
		// done.
		FXUtil.runLaterAndWait(() -> list.add(index, element));
	}

	/**
	 * Adds a device deep into the sub device hierarchy.
	 * 
	 * @param device
	 *            to add.
	 * @param subAddresses
	 *            to find the device location with.
	 */
	private void addDeepSubDevice(IETDevice device, List<Integer> subAddresses) {
		// Example: [2, 4] gets or creates the box at key 2, and that box's own map then receives
		// [4].
		TopologyDeviceBox l_subDevice = getSubDevice(subAddresses.get(FIRST));
		l_subDevice.add(device, subAddresses.subList(1, subAddresses.size()));
	}

	/**
	 * Deletes a device from the sub device map.
	 * 
	 * @param device
	 *            to delete.
	 */
	public void remove(IETDevice device) {
		// Removal recurses into every box first, so nested levels are pruned before this level
		// checks isEmpty.
		for (TopologyDeviceBox l_deviceBox : m_subDevices.values()) {
			l_deviceBox.remove(device);
		}

		// Empty boxes are collected first because removing from m_subDevices while iterating its
		// values would throw ConcurrentModificationException.
		List<TopologyDeviceBox> l_devicesToRemove = new ArrayList<TopologyDeviceBox>();
		for (TopologyDeviceBox l_deviceBox : m_subDevices.values()) {
			if (l_deviceBox.isEmpty()) {
				l_devicesToRemove.add(l_deviceBox);
			}
		}

		for (TopologyDeviceBox l_deviceBox : l_devicesToRemove) {
			FXUtil.runLaterAndWait(() -> getChildren().remove(l_deviceBox));
			m_subDevices.remove(findKeyFor(l_deviceBox));
			l_deviceBox.terminate();
		}
	}

	/**
	 * @param deviceBox
	 *            to find the key for.
	 * @return the key for the given {@link TopologyDeviceBox}.
	 */
	private Integer findKeyFor(TopologyDeviceBox deviceBox) {
		// Linear search by value, since the map is keyed by address. Returns null when the box is
		// not in the map.
		for (Map.Entry<Integer, TopologyDeviceBox> l_subDeviceEntry : m_subDevices.entrySet()) {
			if (deviceBox.equals(l_subDeviceEntry.getValue())) {
				return l_subDeviceEntry.getKey();
			}
		}

		return null;
	}

	/**
	 * @return true if this map is empty.
	 */
	public boolean isEmpty() {
		return m_subDevices.isEmpty();
	}

	/**
	 * @return the subDevices.
	 */
	public TreeMap<Integer, TopologyDeviceBox> getSubDevices() {
		return m_subDevices;
	}

}
