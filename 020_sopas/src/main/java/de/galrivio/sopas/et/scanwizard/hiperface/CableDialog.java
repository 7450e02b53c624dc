/*
 * A dialog that lists three groups of device type patterns and shows connector type designations
 * and part numbers as fixed text beside each group. createContent loads the FXML layout and sets
 * the button texts. loadData then copies the static constants into the injected labels and list
 * views. The constants pair up by prefix: each *_TYPE string goes to a type label and the matching
 * *_PART_NUMBER string goes to the label next to it.
 */
package de.galrivio.sopas.et.scanwizard.hiperface;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Window;

/**
 * Dialog window that displays connectors AND all possible devices which are
 * connected to each connector (at specific versions).
 */
public class CableDialog extends Dialog
{
    @FXML
    private Label headerTop;
    
    @FXML
    private Label headerMiddle;
    
    @FXML
    private Label headerBottom;
    
    @FXML
    private ListView<String> topTypesList;
    
    @FXML
    private ListView<String> centerTypesList;
    
    @FXML
    private ListView<String> bottomTypesList;
    
    @FXML
    private Label connectorM128PINTypeLabel;
    
    @FXML
    private Label connectorM1212PINTypeLabel;
    
    @FXML
    private Label topM23Type;
    
    @FXML
    private Label topMSType;
    
    @FXML
    private Label connectorM12PartNoLabel;
    
    @FXML
    private Label connectorM1212PINPartLabel;
    
    @FXML
    private Label topM23Part;
    
    @FXML
    private Label topMSPart;//2067176
    
    @FXML
    private Label centerconnectorM12TypeLabel;
    
    @FXML
    private Label centerM23Type;
    
    @FXML
    private Label centerConnectorM12PartNoLabel;
    
    @FXML
    private Label centerM23Part;
    
    @FXML
    private Label bottomConnectorM12TypeLabel;
   
    @FXML
    private Label bottomM23Type;
    
    @FXML
    private Label bottomConnectorM12PartNoLabel;
    
    @FXML
    private Label bottomM23Part;
    
    
  
    

    /**
     * The LEFT_* header and list fill the top section, MIDDLE_* fills the center and RIGHT_* fills
     * the bottom.
     */
    private static final String LEFT_DEVICES_HEADER = "DFS60 / DFV60 / DFS2x / VFS60";

    /**
     * These lists are static, so every dialog instance hands the same list object to its ListView;
     * changing one changes what all open dialogs show.
     */
    private static final ObservableList<String> LEFT_TYPES
            = FXCollections.observableArrayList("DFS60x-xxPxxxxxx", "DFS60x-xxMxxxxxx",
                                                "DFV60A-xxPxxxxxx", "DFS2xA-xxPxxxxxxxx", 
                                                "VFS60A-xxPxxxxxx");

    private static final String MIDDLE_DEVICES_HEADER = "AFS60 / AFM60 / AHS36 / AHM36";

    private static final ObservableList<String> MIDDLE_TYPES
            = FXCollections.observableArrayList("AFx60x-xxPxxxxxxx", "AHx36A-xxPxxxxxxx (only M12)");

    private static final String RIGHT_DEVICES_HEADER = "AFM60 SSI+Inc. / SSI+Sin/Cos";

    private static final ObservableList<String> RIGHT_TYPES
            = FXCollections.observableArrayList("AFM60x-xxRxxxxxxx", "AFM60x-xxSxxxxxxx");

    private static final String LEFT_M12_CONNECTOR_TYPE = "DSL-2D08-GOM5AC3";
    private static final String LEFT_M12_12PINCONNECTOR_TYPE = "DSL-2D12-G0M5AC4";

    private static final String CENTER_M12_CONNECTOR_TYPE = "DSL-2D08-GOM5AC2";

    private static final String RIGHT_M23_CONNECTOR_TYPE = "DSL-3D08-GOM5AC4";
    
    private static final String MS_CONNECTOR_TYPE = "DSL-4D08-G0M5AC2";
    

    private static final String LEFT_M23_CONNECTOR_TYPE = "DSL-3D08-GOM5AC3";

    private static final String CENTER_M23_CONNECTOR_TYPE = "DSL-3D08-GOM5AC2";

    /**
     * Each part number goes beside the type constant with the same prefix, for example
     * LEFT_M12_CONNECTOR_PART_NUMBER next to LEFT_M12_CONNECTOR_TYPE.
     */
    private static final String LEFT_M12_CONNECTOR_PART_NUMBER = "2046579";
    
    private static final String LEFT_M12_12PINCONNECTOR_PART_NUMBER = "2088790";
    
    private static final String MS_CONNECTOR_PART_NUMBER = "2067176";

    private static final String CENTER_M12_CONNECTOR_PART_NUMBER = "2048439";

    private static final String RIGHT_M23_CONNECTOR_PART_NUMBER = "2059270";

    private static final String LEFT_M23_CONNECTOR_PART_NUMBER = "2046580";

    private static final String CENTER_M23_CONNECTOR_PART_NUMBER = "2048440";

    /**
     * The bundle bound to this class supplies the dialog title and the OK and Cancel texts.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(CableDialog.class);

    /**
     * Creates new dialog
     *
     * @param p_owner
     * @param p_title
     */
    public CableDialog(Window p_owner, String p_title)
    {
        // Both the caller's title and the localized title from the bundle are passed to the base
        // dialog.
        super(p_owner, true, false, p_title, RES.getString("dialog.title"), 930, 650, 930, 650);
    }
    
    // Fill the headers, device type lists and connector labels
    @Override
    protected void loadData() 
    {
    	super.loadData();
    	
    	// The injected fields used here are only set once createContent has loaded the FXML;
    	// called earlier, the first access throws a NullPointerException.
    	headerTop.textProperty().set(LEFT_DEVICES_HEADER);
        topTypesList.setItems(LEFT_TYPES);
        headerMiddle.textProperty().set(MIDDLE_DEVICES_HEADER);
        centerTypesList.setItems(MIDDLE_TYPES);
        headerBottom.textProperty().set(RIGHT_DEVICES_HEADER);
        bottomTypesList.setItems(RIGHT_TYPES);
        // The top section gets four type/part pairs, while the center and bottom sections get two
        // each.
        connectorM128PINTypeLabel.setText(LEFT_M12_CONNECTOR_TYPE);
        connectorM1212PINTypeLabel.setText(LEFT_M12_12PINCONNECTOR_TYPE);
        topM23Type.setText(LEFT_M23_CONNECTOR_TYPE);
        topMSType.setText(MS_CONNECTOR_TYPE);
        connectorM12PartNoLabel.setText(LEFT_M12_CONNECTOR_PART_NUMBER);
        connectorM1212PINPartLabel.setText(LEFT_M12_12PINCONNECTOR_PART_NUMBER);
        topM23Part.setText(LEFT_M23_CONNECTOR_PART_NUMBER);
        topMSPart.setText(MS_CONNECTOR_PART_NUMBER);
        centerconnectorM12TypeLabel.setText(CENTER_M12_CONNECTOR_TYPE);
        centerM23Type.setText(CENTER_M23_CONNECTOR_TYPE);
        centerConnectorM12PartNoLabel.setText(CENTER_M12_CONNECTOR_PART_NUMBER);
        centerM23Part.setText(CENTER_M23_CONNECTOR_PART_NUMBER);
        // The bottom M12 labels reuse the LEFT_M12_12PIN type and part number, so editing those
        // constants changes both the top and bottom sections.
        bottomConnectorM12TypeLabel.setText(LEFT_M12_12PINCONNECTOR_TYPE);
        bottomM23Type.setText(RIGHT_M23_CONNECTOR_TYPE);
        bottomConnectorM12PartNoLabel.setText(LEFT_M12_12PINCONNECTOR_PART_NUMBER);
        bottomM23Part.setText(RIGHT_M23_CONNECTOR_PART_NUMBER);
        
    }

    /**
     * Load the dialog content from FXML and set the button texts
     *
     * @return the root node of the loaded content
     */
    @Override
    protected Node createContent()
    {
        try
        {
            // Loading with this dialog as the argument is what fills the @FXML fields that
            // loadData later writes to.
            final FXMLLoader l_loader = FXUtil.loadFXML(this);

            setOKButtonText(RES.getString("dialog.okbutton.text"));
            setCancelButtonText(RES.getString("dialog.cancelbutton.text"));

            return l_loader.getRoot();
        }
        catch (IOException l_ioEx)
        {
            // createContent declares no checked exception, so a missing or unreadable layout is
            // rethrown unchecked and stops the dialog's content from being built.
            throw new RuntimeException(l_ioEx);
        }
    }
}
