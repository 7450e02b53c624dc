package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.scene.Parent;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;

/**
 * A floating menu bar for switching layouts.
 *
 */
public class DeviceLayoutBar {

    static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DeviceLayoutBar.class);
    static final Logger LOGGER = Logger.getLogger(DeviceLayoutBar.class.getName());

    private final ToolBar m_layoutBar;

    @FXML
    ToggleButton layoutOneButton;
    @FXML
    ToggleButton layoutTwoButton;
    @FXML
    ToggleButton layoutThreeButton;
    @FXML
    ToggleButton layoutFourButton;

    @FXML
    ToggleGroup layoutGroup;

    // Constructors
    /**
     * Creates a device layout bar.
     */
    public DeviceLayoutBar() {
        try {
            // The FXML also injects the toggle buttons and group, so they must be loaded before
            // initializeLayoutBar uses them.
            Parent l_root = FXUtil.loadFXML(DeviceLayoutBar.class.getResource("layoutBar.fxml"), this).getRoot();
            // The toolbar is taken by its index as the first child of the loaded root
            m_layoutBar = (ToolBar) l_root.getChildrenUnmodifiable().get(0);
            initializeLayoutBar();
            // getResource gives null for a missing stylesheet, which makes toExternalForm throw
            // NullPointerException.
            m_layoutBar.getStylesheets().addAll(DeviceLayoutBar.class.getResource("layoutBar.css").toExternalForm());
        } catch (IOException l_e) {
            // Both load and stylesheet failures end here as unchecked exceptions.
            throw new RuntimeException("Failed to load DeviceLayoutBar.", l_e);
        }
    }

    // Helpers

    /**
     * Initialize the menu bar
     */
    private void initializeLayoutBar() {

        // Assign IDs
        this.layoutOneButton.setUserData(new Integer(0));
        // The user data values 0 to 3 identify which layout a button stands for, in button order.
        this.layoutTwoButton.setUserData(new Integer(1));
        this.layoutThreeButton.setUserData(new Integer(2));
        this.layoutFourButton.setUserData(new Integer(3));
    }

    // Getters
    /**
     * Returns the layout bar.
     */
    public final ToolBar getLayoutBar() {
        // Returns the ToolBar taken from the loaded FXML, not its parent root.
        return m_layoutBar;
    }

}
