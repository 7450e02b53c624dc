/*
 * A horizontal status bar, loaded from FXML, whose traffic light and label mirror a
 * TerminalStatusBarModel through one-way bindings set up in initialize.
 */
package de.galrivio.sopas.terminalfx.internal.view.statusbar;

import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * A simple StatusBar which holds status informations like connection status.
 * 
 */
public class TerminalStatusBar extends HBox implements Initializable {
   private static final Logger LOG = Logger.getLogger(TerminalStatusBar.class.getName());
   @FXML
   private TrafficLight statusLights;
   @FXML
   private Label statusText;
   private final TerminalStatusBarModel m_model;

   /**
    * Convenience constructor that builds its own model from the data source manager.
    */
   public TerminalStatusBar(IDataSourceManager dataSourceManager) {
      this(new TerminalStatusBarModel(dataSourceManager));
   }

   public TerminalStatusBar(TerminalStatusBarModel model) {
      m_model = model;
      try {
         // This component serves as both the FXML root and its controller. A load failure is
         // rethrown unchecked, so the constructor never returns a half-built bar.
         FXUtil.loadFXML(this, this);
      } catch (IOException e) {
         LOG.log(Level.SEVERE, "Unable to load FXML for TerminalStatusBar!", e);
         throw new RuntimeException(e);
      }
   }

   @Override
   public void initialize(URL location, ResourceBundle resources) {
      // The bindings are one-way and the model's setters are private, so only data source state
      // changes can alter what the bar shows.
      statusLights.statusProperty().bind(m_model.statusLightsProperty());
      statusText.textProperty().bind(m_model.statusTextProperty());
   }
}
