package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.VBox;

/**
 * Manages the root device boxes of all topologies, keyed by their communication settings, and
 * the boxes of offline devices. Devices are added, removed and updated using the
 * {@link TopologyViewSetup setup}.
 */
public class TopologyRoot extends VBox {

    private final Map<String, TopologyDeviceBox> m_devices;
    private final Map<IETDevice, TopologyDeviceBox> m_offlineDevices;
    private final Map<IETDevice, ConnectionKeyObserver> m_observedMappings;

    private TopologyViewSetup m_setup;

    public TopologyRoot(){
        m_devices = new HashMap<>();
        m_offlineDevices = new HashMap<>();
        m_observedMappings = new HashMap<>();
        setSpacing(5.0);
    }

    /**
     * Sets the setup that should be used for commands like create device.
     */
    public void setSetup(TopologyViewSetup setup){
        // setSetup must be called before the first add, because the add paths dereference m_setup.
        if(setup == null){
            throw new NullPointerException("Setup is not allowed to be null");
        }
        this.m_setup = setup;
    }

    /**
     * Removes the device from the view and stops observing its connection key.
     * @param device Device to be removed.
     */
    public void remove(IETDevice device){
        // Removal is tried in both the offline and the online boxes, because the device may sit in
        // either.
        ConnectionKeyObserver l_connectionKeyObserver = m_observedMappings.remove(device);
        device.connectionKeyProperty().removeListener(l_connectionKeyObserver);
        removeOfflineDevice(device);
        removeOnline(device);
    }

    private void removeOfflineDevice(IETDevice device){
        if(m_offlineDevices.containsKey(device)){
            FXUtil.runLaterAndWait(() -> getChildren().remove(m_offlineDevices.get(device)));
            TopologyDeviceBox l_deviceBox = m_offlineDevices.remove(device);
            l_deviceBox.terminate();
        }
    }

    private void removeOnline(IETDevice device){
        for(TopologyDeviceBox l_deviceBox : m_devices.values()){
            l_deviceBox.remove(device);
        }
        // if any of the devices has no more devices connected to them, just remove them from view.
        List<TopologyDeviceBox> l_devicesToRemove = new ArrayList<>();
        for(TopologyDeviceBox l_deviceBox : m_devices.values()){
            if(l_deviceBox.isEmpty()){
                l_devicesToRemove.add(l_deviceBox);
            }
        }
        for(TopologyDeviceBox l_deviceBox : l_devicesToRemove){
            FXUtil.runLaterAndWait(() -> getChildren().remove(l_deviceBox));
            m_devices.remove(findKeyFor(l_deviceBox));
            l_deviceBox.terminate();
        }
    }

    private String findKeyFor(TopologyDeviceBox deviceBox){
        for(Map.Entry<String, TopologyDeviceBox> l_deviceEntry : m_devices.entrySet()){
            if(deviceBox.equals(l_deviceEntry.getValue())){
                return l_deviceEntry.getKey();
            }
        }
        return null;
    }

    public void add(IETDevice device){
        addInternal(device);
        Settings l_settings = device.getSettings();
        if(l_settings == null){
            return;
        }
        // addInternal has already created the root box, so this only looks it up.
        TopologyDeviceBox l_rootDevice = getRootDevice(l_settings);
        if(l_rootDevice != null && l_rootDevice.hasChildren()){
            // make sure that root devices with children are always placed above the root
            // devices without any children.
            moveToEndOfTopologies(l_rootDevice);
        }
    }

    private void moveToEndOfTopologies(TopologyDeviceBox rootDeviceNode){
        int l_firstNonHubDeviceIndex = findIndexOfFirstNonHubDevice();
        int l_currentIndexOfDeviceNode = getChildren().indexOf(rootDeviceNode);
        // The box stays put if it is already at or above the first childless box, or if no
        // childless box exists. Example: in [A(hub), B, C, D(hub)], index 1 is the first childless
        // box and D sits at 3, giving [A, D, B, C]. Removing D first does not shift index 1, since
        // 1 is below 3.
        if(l_currentIndexOfDeviceNode <= l_firstNonHubDeviceIndex ||
                l_firstNonHubDeviceIndex >= getChildren().size()){
            return;
        }
        FXUtil.runLaterAndWait(() -> getChildren().remove(rootDeviceNode));
        FXUtil.runLaterAndWait(() -> getChildren().add(l_firstNonHubDeviceIndex, rootDeviceNode));
    }

    private int findIndexOfFirstNonHubDevice(){
        ObservableList<Node> l_children = getChildren();
        for(int l_index = 0; l_index < l_children.size(); l_index++){
            Node l_child = l_children.get(l_index);
            if(l_child instanceof TopologyDeviceBox &&
                    !((TopologyDeviceBox) l_child).hasChildren()){
                return l_index;
            }
        }
        // When every box has children, the result is the list size.
        return getChildren().size();
    }

    private void addInternal(IETDevice device){
        ConnectionKeyObserver l_connectionKeyObserver = new ConnectionKeyObserver(device, this);
        m_observedMappings.put(device, l_connectionKeyObserver);
        device.connectionKeyProperty().addListener(l_connectionKeyObserver);
        Settings l_communicationSettings = device.getSettings();
        if(l_communicationSettings == null){
            addOffline(device);
            return;
        }
        addOnline(device, l_communicationSettings);
    }

    private void addOffline(IETDevice device){
        createOfflineDevice(device);
    }

    private void createOfflineDevice(IETDevice device){
        TopologyFactory l_factory = m_setup.getOfflineTopologyFactory();
        TopologyDeviceBox l_deviceBox = l_factory.createRootDeviceBox();
        l_deviceBox.setDevice(device);
        m_offlineDevices.put(device, l_deviceBox);
        FXUtil.runLaterAndWait(() -> getChildren().add(l_deviceBox));
    }

    private void addOnline(IETDevice device, Settings communicationSettings){
        TopologyDeviceBox l_rootDeviceNode = getRootDevice(communicationSettings);
        List<Integer> l_hubAddress = device.getHubAddress();
        // An empty hub address means the device is the root itself. Otherwise it is placed under
        // the root along that hub path.
        if(l_hubAddress.isEmpty()){
            l_rootDeviceNode.setDevice(device);
        }else{
            l_rootDeviceNode.add(device, l_hubAddress);
        }
    }

    private TopologyDeviceBox getRootDevice(Settings communicationSettings){
        String l_key = null;
        if(communicationSettings instanceof ColaTCPSettings){
            ColaTCPSettings l_settings = (ColaTCPSettings) communicationSettings;
            l_key = l_settings.getIpAddress() + ":" + l_settings.getPort();
        }else{
            l_key = communicationSettings.toString();
        }
        if(m_devices.containsKey(l_key)){
            return m_devices.get(l_key);
        }
        // This has a side effect: a missing root box is created and shown here.
        return addNewRootDevice(communicationSettings);
    }

    private TopologyDeviceBox addNewRootDevice(Settings communicationSettings){
        TopologyFactory l_topologyFactory = m_setup.getTopologyFactory(communicationSettings);
        TopologyDeviceBox l_ethernetRoot = l_topologyFactory.createRootDeviceBox();
        String l_key = null;
        if(communicationSettings instanceof ColaTCPSettings){
            ColaTCPSettings l_settings = (ColaTCPSettings) communicationSettings;
            l_key = l_settings.getIpAddress() + ":" + l_settings.getPort();
        }else{
            l_key = communicationSettings.toString();
        }
        m_devices.put(l_key, l_ethernetRoot);
        FXUtil.runLaterAndWait(() -> getChildren().add(l_ethernetRoot));
        return l_ethernetRoot;
    }

    /**
     * Re-adds the device to the view after its connection key changed. <br>
     *
     * The old index of its root box and whether that box had children are remembered, then the
     * device gets removed. <br>
     * If the new hub address is empty, the device is added again and, if its root box had and has
     * no children, moved back to its old index. <br>
     * Otherwise the device is added like a new device.
     *
     * @param device Device whose connection key changed.
     */
    public void update(IETDevice device){
        // The old index and children state are captured before remove, because removal may drop
        // the root box.
        int l_oldIndex = findIndexOfRootDevice(device);
        boolean l_hadChildrenBeforeChange = false;
        TopologyDeviceBox l_deviceBox = findDeviceBox(device);
        if(l_deviceBox != null){
            l_hadChildrenBeforeChange = l_deviceBox.hasChildren();
        }
        remove(device);
        if(device.getHubAddress().isEmpty()){
            // addInternal is used instead of add so the hub reordering is skipped, and the
            // position is then restored instead.
            addInternal(device);
            restoreOldDevicePosition(device, l_oldIndex, l_hadChildrenBeforeChange);
        }else{
            add(device);
        }
    }

    private int findIndexOfRootDevice(IETDevice device){
        TopologyDeviceBox l_rootDevice = findDeviceBox(device);
        if(l_rootDevice == null){
            return getChildren().size();
        }
        return getChildren().indexOf(l_rootDevice);
    }

    /**
     * Searches the online and offline root device boxes for the box showing the given device.
     * @param device Device to search.
     * @return Matching device box (if found) or null (if not).
     */
    private TopologyDeviceBox findDeviceBox(IETDevice device){
        for(TopologyDeviceBox l_deviceBox : m_devices.values()){
            if(device.equals(l_deviceBox.getDevice())){
                return l_deviceBox;
            }
        }
        for(TopologyDeviceBox l_deviceBox : m_offlineDevices.values()){
            if(device.equals(l_deviceBox.getDevice())){
                return l_deviceBox;
            }
        }
        return null;
    }

    /**
     * Moves the root box of the given device back to its old index.
     * @param device Newly added device.
     * @param oldIndex Old index of the root box before the change
     * @param hadChildrenBeforeChange Whether the root box had children before the change.
     */
    private void restoreOldDevicePosition(IETDevice device, int oldIndex, boolean hadChildrenBeforeChange){
        // A device without a box had an old index equal to the former size, so it always returns
        // here.
        if(oldIndex >= getChildren().size()){
            // index is futile, the view has fewer elements now than before
            return;
        }
        TopologyDeviceBox l_rootDevice = findDeviceBox(device);
        // Only boxes that were childless before and after the change go back to their old slot.
        // Boxes with children keep the order set by add.
        if(l_rootDevice == null ||
                l_rootDevice.hasChildren() ||
                hadChildrenBeforeChange){
            return;
        }
        FXUtil.runLaterAndWait(() -> getChildren().remove(l_rootDevice));
        FXUtil.runLaterAndWait(() -> getChildren().add(oldIndex, l_rootDevice));
    }

    public Map<String, TopologyDeviceBox> getDevices(){
        return m_devices;
    }
}
