/*
 * Shows a device plate with a menu button listing a "no connection" entry followed by one entry
 * per connection that the connection matcher reports for the device. Each matched entry is keyed
 * by its connection key in three maps (menu item, separator, visibility changer) that are filled
 * together in addMatchedDevice and emptied together in remove. The constructor loads the FXML,
 * builds the device plate, adds the initial matches and only then subscribes to the matcher.
 * update() rebuilds every entry, update(added, removed) applies a delta, and terminate()
 * unsubscribes and tears all entries down.
 */
package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.et.view.plate.BasePlate;
import de.galrivio.sopas.et.view.plate.DevicePlate;
import de.galrivio.sopas.et.view.plate.DevicePlateFactory;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.etlogic.tasks.rearranger.RearrangeResultHandler;
import de.galrivio.sopas.etlogic.view.topology.ConnectionMatcher;
import de.galrivio.sopas.etlogic.view.topology.IConnectionMatcherListener;
import de.galrivio.sopas.etlogic.view.topology.IMatch;
import de.galrivio.sopas.etlogic.view.topology.NoConnectionMatch;
import de.galrivio.sopas.framework.device.view.ConnectionKey;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.StackPane;

/**
 * Plate showing a device together with a menu of the connections matched for it.
 */
public class TopologyPlate extends BasePlate implements IConnectionMatcherListener {

    /**
     * Injected by FXUtil.loadFXML, so it is null until the constructor has loaded the FXML.
     */
    @FXML
    private MenuButton connectionsMenu;

    private final ConnectionMatcher m_connectionMatcher;

    /**
     * These three maps share one key set per matched connection; removeAll walks only the keys of
     * m_connectionItems, relying on that.
     */
    private final HashMap<ConnectionKey, SeparatorMenuItem> m_separators;
    private final HashMap<ConnectionKey, ScannedDeviceMenuItem> m_connectionItems;
    private final HashMap<ConnectionKey, VisibilityChanger> m_visibilityChangers;
    private final DevicePlate m_devicePlate;
    private final ToggleGroup m_connectionsToggleGrp;
    private final ScannedDeviceMenuItem m_noConnection;
    private final RearrangeResultHandler m_resultHandler;
    /**
     * Null until setOldToggle is called.
     */
    private Toggle m_oldToggle;

    /**
     * Observes the visibility of the separator item and adds / removes that item on demand.
     */
    private class VisibilityChanger implements ChangeListener<Boolean>{

        private final SeparatorMenuItem m_separator;
        private final IMatch m_match;
        private final BooleanBinding m_visibilityBinding;

        private VisibilityChanger(SeparatorMenuItem separator, IMatch match){
            m_separator = separator;
            m_match = match;
            // getDevice() reads m_devicePlate, so a changer can only be built after the
            // constructor has created the device plate.
            m_visibilityBinding = match.createVisibleBinding(getDevice());
            m_visibilityBinding.addListener(this);
        }

        /**
         * Must be called before this item is removed!
         */
        private void terminate(){
            if(m_visibilityBinding != null){
                m_visibilityBinding.removeListener(this);
            }
        }

        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean newValue, Boolean oldValue) {
            if(!newValue){
                // Runs on the FX thread and waits, placing the separator at the index of its
                // connection item so it ends up directly above that item.
                FXUtil.runLaterAndWait(() -> {
                    ScannedDeviceMenuItem l_correspondingConnectionItem = m_connectionItems.get(m_match.getConnectionKey());
                    int l_insertIndex = connectionsMenu.getItems().indexOf(l_correspondingConnectionItem);
                    // indexOf gives -1 when the connection item is not in the menu, for example
                    // after it was removed; nothing is inserted then.
                    if(l_insertIndex < 0 || l_insertIndex >= connectionsMenu.getItems().size()){
                        return;
                    }
                    connectionsMenu.getItems().add(l_insertIndex, m_separator);
                });
            }else{
                FXUtil.runLaterAndWait(() -> connectionsMenu.getItems().remove(m_separator));
            }
        }

        /**
         * Reads the binding's current value; addMatchedDevice uses it to decide whether the
         * separator starts in the menu.
         */
        public boolean isVisible(){
            return m_visibilityBinding.get();
        }
    }

    /**
     * Creates a new topology plate for the given device.
     */
    public TopologyPlate(
        final IETDevice device,
        final ConnectionMatcher connectionMatcher,
        final RearrangeResultHandler resultHandler
    ) {
        m_connectionMatcher = connectionMatcher;
        m_resultHandler = resultHandler;
        m_separators = new HashMap<>();
        m_connectionItems = new HashMap<>();
        m_visibilityChangers = new HashMap<>();

        try {
            // Must come first: it injects connectionsMenu, which every later step uses.
            FXUtil.loadFXML(this);

            m_devicePlate = DevicePlateFactory.createDevicePlate(device);

            getStylesheets().add(TopologyPlate.class.getResource("TopologyPlate.css").toExternalForm());
            // Raw cast so the device's selection property can be bound both ways; the plate and
            // the device then share one selection state.
            selectedProperty().bindBidirectional((Property) device.selectedProperty());

            m_connectionsToggleGrp = new ToggleGroup();

            // Added before any match, so it is always the first menu item; sharing the toggle
            // group lets it exclude the matched entries.
            m_noConnection = new ScannedDeviceMenuItem(device, new NoConnectionMatch(), m_connectionsToggleGrp, resultHandler, this);
            m_noConnection.setId("noConnection");
            m_noConnection.setOnAction(new ChangeCommunicationSettingsHandler(device, new NoConnectionMatch(), resultHandler, this));
            connectionsMenu.getItems().add(m_noConnection);

            // The menu button is placed on the right of the device plate's mapping pane rather
            // than in this plate's own layout.
            m_devicePlate.getMappingPane().setRight(connectionsMenu);

            // Zero anchors on all sides stretch the device plate over the whole of this
            // AnchorPane.
            AnchorPane.setTopAnchor(m_devicePlate, 0.0);
            AnchorPane.setRightAnchor(m_devicePlate, 0.0);
            AnchorPane.setBottomAnchor(m_devicePlate, 0.0);
            AnchorPane.setLeftAnchor(m_devicePlate, 0.0);

            getChildren().add(m_devicePlate);

            // The initial entries are built before the listener is registered.
            updateMatchedConnections();
            m_connectionMatcher.addListener(this);
            // As an event filter it sees the press in the capturing phase, before the menu
            // button's own handlers.
            connectionsMenu.addEventFilter(MouseEvent.MOUSE_PRESSED,
                    new PreconditionsChecker(getDevice(), this, m_connectionsToggleGrp));
        } catch (final IOException l_exception) {
            // Loading the FXML can fail with IOException; the constructor rethrows it unchecked.
            throw new RuntimeException(l_exception);
        }

        setFocusTraversable(true);

        m_devicePlate.addEventFilter(MouseEvent.MOUSE_CLICKED, new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                // Clicks on any target other than a StackPane pull keyboard focus to this plate.
                if(!(event.getTarget() instanceof StackPane)){
                    TopologyPlate.this.requestFocus();
                }
            }
        });
    }

    private void updateMatchedConnections(){
        m_connectionMatcher.match(getDevice()).forEach(this::addMatch);
    }

    private IETDevice getDevice() {
        return m_devicePlate.getDevice();
    }

    /**
     * Adds the matched device to the connections menu if the match applies.
     */
    private void addMatch(IMatch match){
        // The match itself decides whether addMatchedDevice is called, receiving it as a callback.
        match.ifMatches(this::addMatchedDevice);
    }

    private void addMatchedDevice(IMatch match){
        ScannedDeviceMenuItem l_scannedDevice = new ScannedDeviceMenuItem(getDevice(), match, m_connectionsToggleGrp, m_resultHandler, this);
        SeparatorMenuItem l_separator = new SeparatorMenuItem();
        VisibilityChanger l_visibilityChanger = new VisibilityChanger(l_separator, match);
        m_connectionItems.put(match.getConnectionKey(), l_scannedDevice);
        m_separators.put(match.getConnectionKey(), l_separator);
        m_visibilityChangers.put(match.getConnectionKey(), l_visibilityChanger);
        // The separator is added before the connection item, so when shown it sits just above that
        // item.
        if(l_visibilityChanger.isVisible()){
            connectionsMenu.getItems().add(l_separator);
        }
        connectionsMenu.getItems().add(l_scannedDevice);
    }

    public ToggleGroup getToggleGrp(){
        return m_connectionsToggleGrp;
    }

    /**
     * Full rebuild: every matched entry is removed and the matcher is asked again for all
     * connections of this device.
     */
    public void update(){
        removeAll();
        updateMatchedConnections();
    }

    public void update(List<IScannedDevice> addedDevices, List<IScannedDevice> removedDevices){
        // Removals run before additions; devices without a connection key are skipped by remove.
        // Each added device is matched singly against this plate's device.
        removedDevices.forEach(device -> remove(device.getConnectionKey()));
        addedDevices.forEach(device -> addMatch(m_connectionMatcher.match(getDevice(), device)));
    }

    /**
     * Wipes all connections / separators from the view.
     */
    private void removeAll(){
        // The keys are copied first because remove() deletes from m_connectionItems, which would
        // break iteration over its own key set.
        Set<ConnectionKey> l_keysToRemove = new HashSet<>();
        for (final ConnectionKey l_key : m_connectionItems.keySet()) {
            l_keysToRemove.add(l_key);
        }
        for(final ConnectionKey l_connectionKey : l_keysToRemove){
            remove(l_connectionKey);
        }
    }

    /**
     * A null key is ignored; an unknown key is a no-op because each step below checks for a
     * missing entry.
     */
    private void remove(ConnectionKey connectionKey){
        if(connectionKey == null){
            return;
        }

        removeConnection(connectionKey);
        removeSeparator(connectionKey);
        VisibilityChanger l_changerToRemove = m_visibilityChangers.remove(connectionKey);
        if(l_changerToRemove != null){
            // Detaches the changer from its binding so the discarded separator gets no further
            // updates.
            l_changerToRemove.terminate();
        }
    }

    private void removeSeparator(ConnectionKey connectionKey){
        MenuItem l_menuItem = m_separators.remove(connectionKey);
        if(l_menuItem != null){
            connectionsMenu.getItems().remove(l_menuItem);
        }
    }

    private void removeConnection(ConnectionKey connectionKey){
        ScannedDeviceMenuItem l_menuItem = m_connectionItems.remove(connectionKey);
        if(l_menuItem != null){
            // The item is terminated before it leaves the menu.
            l_menuItem.terminate();
            connectionsMenu.getItems().remove(l_menuItem);
        }
    }

    @Override
    public void terminate() {
        selectedProperty().unbind();
        // Unsubscribed before the entries are torn down.
        m_connectionMatcher.removeListener(this);

        removeAll();

        // The no-connection entry is in none of the maps, so removeAll does not reach it; it is
        // terminated here before the menu is cleared.
        m_noConnection.terminate();
        connectionsMenu.getItems().clear();

        m_devicePlate.terminate();
        setOnMouseClicked(null);
    }

    /**
     * Sets the toggle the user selected before the current one.
     *
     * @param toggle is the old toggle button of a topologyPlate (null by default)
     */
    public void setOldToggle(Toggle toggle) {
        // Only stored here; this class never reads it itself.
        m_oldToggle = toggle;
    }

    /**
     * Returns the toggle the user selected previously.
     * @return is the old toggle selected by user (null by default)
     */
    public Toggle getOldToggle() {
        return m_oldToggle;
    }

    public DevicePlate getDevicePlate() {
        return m_devicePlate;
    }
}
