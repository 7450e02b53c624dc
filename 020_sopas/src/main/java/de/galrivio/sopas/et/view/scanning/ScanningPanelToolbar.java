/*
 * Builds a button bar for a ScanningPanel and passes each button click to the panel method of the
 * same purpose. The constructor loads the FXML, then binds each button's disabled state to a panel
 * property, so the buttons enable and disable themselves without further calls.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

/**
 * Toolbar for the scanning panel.
 */
public class ScanningPanelToolbar extends AnchorPane {
    
    private final ScanningPanel m_scanplatesPane;
    
    @FXML private Button addToProject;
    @FXML private Button findMe;
    @FXML private Button expandAllButton;
    @FXML private Button collapseAllButton;

    public ScanningPanelToolbar(ScanningPanel scanplatesPane) {
        try {
            // The @FXML buttons are read by the bindings just below, so loading must come first.
            // An IOException aborts construction as an unchecked exception.
            FXUtil.loadFXML(this, this);
        } catch (IOException l_ex) {
            throw new RuntimeException(l_ex);
        }
        m_scanplatesPane = scanplatesPane;
        
        // Add is disabled while the panel reports that nothing addable is selected.
        addToProject.disableProperty().bind(m_scanplatesPane.noAddableItemsSelectedProperty());
        // Find-me is enabled only while the panel's beep property is true.
        findMe.disableProperty().bind(m_scanplatesPane.beepEnabledProperty().not());
        // Expanding and collapsing are both disabled while the panel has zero items.
        expandAllButton.disableProperty().bind(m_scanplatesPane.totalItemsCountProperty().isEqualTo(0));
        collapseAllButton.disableProperty().bind(m_scanplatesPane.totalItemsCountProperty().isEqualTo(0));
    }
    
    @FXML 
    public void addToProject(ActionEvent event) {
        m_scanplatesPane.addSelectedDevices();
    }
    
    @FXML 
    public void onExpandAll(ActionEvent event) {
        m_scanplatesPane.onExpandAll();
    }

    @FXML 
    public void onCollapseAll(ActionEvent event) {
        m_scanplatesPane.onCollapseAll();
    }
    
    @FXML 
    public void onManage(ActionEvent event) {
        m_scanplatesPane.onManageSettings();
    }
    
    @FXML 
    public void findMe(ActionEvent event) {
        m_scanplatesPane.findMe();
    }

}
