/*
 * Builds the device compare tool bar from FXML and ties its buttons to the same
 * DeviceCompareMenuAndToolBarModel that the menu bar uses. initialize binds each button's disabled
 * state to the negated model flag and keeps the edit toggle in step with edit mode, while the
 * handlers forward to the model. The tool bar offers only expand, collapse, copy of the selection,
 * refresh and the edit toggle.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.tasks.common.FXMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;
import javafx.stage.Window;

/**
 * Device compare tool bar, implemented with FXML.
 */
public class DeviceCompareToolBar extends ToolBar implements Initializable
{
    private static final Logger LOG = Logger.getLogger(DeviceCompareToolBar.class.getName());

    @FXML
    private Button expandAll;
    @FXML
    private Button collapseAll;
    @FXML
    private ToggleButton editEnabledToggle;
    @FXML
    private Button copyToLeft;
    @FXML
    private Button copyToRight;
    @FXML
    private Button refresh;


    private final DeviceCompareMenuAndToolBarModel m_model;
    private final Window m_window;

    
    public DeviceCompareToolBar(DeviceCompareMenuAndToolBarModel model, Window window)
    {
        m_model = model;
        m_window = window;
        
        try {
            // The fields are set before loading because initialize binds the injected buttons to
            // m_model; a load failure is logged and rethrown unchecked.
            FXUtil.loadFXML(this, DeviceCompareToolBar.this);
        } catch (IOException e) {
            LOG.log(Level.SEVERE, "Unable to load FXML for DeviceCompareToolbar!", e);
            throw new RuntimeException(e);
        }
    }

        
   @Override
   public void initialize(URL location, ResourceBundle resources)
   {
       expandAll.disableProperty().bind(m_model.expandAllEnabledProperty().not());
       collapseAll.disableProperty().bind(m_model.collapseAllEnabledProperty().not());
       // Both copy buttons share one flag: edit mode plus a selection with a null item or an
       // asynchron node.
       copyToLeft.disableProperty().bind(m_model.copyEnabledProperty().not());
       copyToRight.disableProperty().bind(m_model.copyEnabledProperty().not());
       refresh.disableProperty().bind(m_model.refreshEnabledProperty().not());
       
       // Keep the toggle in sync with the current edit mode
       editEnabledToggle.setSelected(m_model.editEnabledProperty().get());
       // Edit mode changed from the menu bar reaches the toggle through this listener.
       m_model.editEnabledProperty().addListener((observable, oldValue, newValue) -> {
           editEnabledToggle.setSelected(newValue);
       });

   }
    


    @FXML
    public void onExpandAll(ActionEvent event)
    {
        m_model.expandAll();
    }
    
    @FXML
    public void onCollapseAll(ActionEvent event)
    {
        m_model.collapseAll();
    }
    
    @FXML
    public void onEditEnable(ActionEvent event)
    {
        // Turning the toggle on only requests edit mode; if the user declines the confirmation,
        // the property stays false and the next line unselects the toggle again.
        m_model.setEditEnabled(editEnabledToggle.isSelected(), new FXMessageBoxHandler(m_window));
        
        // Update the selection of the toggle button after the user has answered the question
        editEnabledToggle.setSelected(m_model.editEnabledProperty().get());
    }
    
    @FXML
    public void onCopyToLeft(ActionEvent event)
    {
        m_model.copyToLeft();
    }
    
    @FXML
    public void onCopyToRight(ActionEvent event)
    {
        m_model.copyToRight();
    }

    @FXML
    public void onRefresh(ActionEvent event)
    {
        // Refresh is only clickable while the model reports that a tree can be built.
        m_model.refresh();
    }
}
