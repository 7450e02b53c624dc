package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.connections;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.settingseditor.SettingsWizard;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.Icon;
import de.galrivio.sopas.terminalfx.internal.view.common.icons.IconSize;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.MenuItem;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;

/**
 * This class implements the ConnectionsSourcePanelToolBar which contains controls for creating new connections
 * and connecting to the selected one.
 * 
 */
public class ConnectionsSourcePanelToolBar extends AnchorPane implements Initializable {

   private static final Logger LOG = Logger.getLogger(ConnectionsSourcePanelToolBar.class.getName());
   @FXML
   private Button btnConnect;
   private final ConnectionsSourcePanelModel m_model;
   private final ObservableList<MenuItem> m_contextMenu = FXCollections.observableArrayList();

   /**
    * Create a new ConnectionSourcePanelToolbar with the supplied data model.
    * 
    * @param model The data model which contains the business logic.
    */
   public ConnectionsSourcePanelToolBar(ConnectionsSourcePanelModel model) {
      m_model = model;

      try {
         // Injects btnConnect and calls initialize during this call. m_model must be assigned
         // before it, because initialize reads it.
         FXUtil.loadFXML(this, this);
      } catch (IOException e) {
         LOG.log(Level.SEVERE, String.format("Unable to create ConnectionsPanelToolBar: %s", e.getMessage()));
         // Rethrown unchecked, because the toolbar cannot work without its FXML layout.
         throw new RuntimeException(e);
      }
   }

   /**
    * Initialize the view.
    */
   @Override
   public void initialize(URL location, ResourceBundle resources) {
      // The button is enabled only while a connection is selected.
      FXUtil.bindEnabled(m_model.connectableProperty(), btnConnect);

      // add menu-items to fast select data-source
      MenuItem l_connectItem = new MenuItem(resources.getString("connection.add"),
            new ImageView(Icon.getIcon(Icon.ADD_CONNECTION, IconSize._16x16)));
      l_connectItem.setOnAction((e) -> connect(e));
      // The menu item uses the same enable binding as the button, so both always agree.
      FXUtil.bindEnabled(m_model.connectableProperty(), l_connectItem);

      MenuItem l_newConnection = new MenuItem(resources.getString("tooltips.newconnection"), new ImageView(Icon.getIcon(Icon.PLUG_NEW, IconSize._16x16)));
      l_newConnection.setOnAction((e) -> newConnection(e));
      // The items are built once, during initialize, so the list is empty before FXML loading
      // finishes.
      m_contextMenu.addAll(l_connectItem, l_newConnection);
   }

   public List<MenuItem> getContextMenuUnmodifiable() {
      // A live, read-only view: callers see the toolbar's items but cannot add or remove them.
      return Collections.unmodifiableList(m_contextMenu);
   }

   /**
    * Connect with the connection selected by the user.
    * 
    * @param event The action event.
    */
   @FXML
   public void connect(ActionEvent event) {
      // getScene().getWindow() requires the toolbar to be in a scene with a window, and that
      // window owns any error dialog.
      m_model.connect(new FXMessageBoxHandler(getScene().getWindow()));
   }

   /**
    * Open a SettingsWizard dialogue for creating new connections.
    * 
    * @param e The action event.
    */
   @FXML
   public void newConnection(ActionEvent e) {
      // Opens the wizard as a modal dialog; its result arrives in handleNewConnection.
      SettingsWizard.create(getScene().getWindow(), this::handleNewConnection, m_model.getSettingsWizardConfiguration()).showModal();
   }

   /**
    * Call-back function for handling the result from the SettingsWizard.
    * 
    * @param newSettings The new settings supplied by the SettingsWizard.
    */
   private void handleNewConnection(ConnectionSettings newSettings) {
      m_model.connect(newSettings, new FXMessageBoxHandler(getScene().getWindow()));
   }
}
