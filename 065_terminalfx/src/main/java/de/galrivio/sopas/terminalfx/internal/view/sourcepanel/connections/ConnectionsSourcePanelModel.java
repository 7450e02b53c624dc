/*
 * Holds the state of the connections source panel and turns connect requests into background
 * tasks. A non-null selected connection drives the read-only connectable flag through a binding.
 * The three connect overloads all funnel into the one taking an ITerminalConnection: the
 * no-argument form uses the current selection, and the settings form first builds a data source
 * from wizard settings. That final overload enqueues a task that closes the current data source,
 * installs the new one and opens it. Errors are reported through the supplied message box handler
 * unless the task was cancelled.
 */
package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.connections;

import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.api.ITerminalConnection;
import de.galrivio.sopas.terminalfx.internal.common.TerminalTask;
import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.MessageBoxContent;

import java.io.IOException;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

/**
 * This class implements the business logic for the ConnectionsSourcePanel.
 */
public class ConnectionsSourcePanelModel {
   private static final Logger LOG = Logger.getLogger(ConnectionsSourcePanelModel.class.getName());
   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ConnectionsSourcePanelModel.class);

   private final IDataSourceManager m_dataSourceManager;
   private final IGlobalTaskManager m_taskManager;

   private final StringProperty m_filterProperty = new SimpleStringProperty();
   private final ObjectProperty<ITerminalConnection> m_selectedConnectionProperty = new SimpleObjectProperty<>(null);
   private final ReadOnlyBooleanWrapper m_connectableProperty = new ReadOnlyBooleanWrapper();
   /**
    * The providers offered by the terminal; the last entry is the one used when connecting from
    * wizard settings.
    */
   private final ReadOnlyListProperty<ConnectionProvider> m_provider;

   public ConnectionsSourcePanelModel(ITerminal terminal, IDataSourceManager dataSourceManager, IGlobalTaskManager taskManager) {
      m_dataSourceManager = dataSourceManager;
      m_taskManager = taskManager;
      // The SimpleListProperty wraps the terminal's own observable list, so provider additions or
      // removals on the terminal show up here without copying.
      m_provider = new SimpleListProperty<>(terminal.providerListProperty());
      // Because of this binding, connectable cannot be set directly; it is true exactly while a
      // connection is selected and false whenever the selection is cleared to null.
      m_connectableProperty.bind(m_selectedConnectionProperty.isNotNull());
   }

   public SettingsWizardConfiguration getSettingsWizardConfiguration() {
      SettingsWizardConfiguration l_config = new SettingsWizardConfiguration();
      // Every interface type stays selectable in the wizard, but the Ethernet protocol choices are
      // limited to COLA and COLA2.
      l_config.restrictWizardSelectionOptions(EnumSet.allOf(InterfaceType.class), EnumSet.of(EthernetProtocol.COLA, EthernetProtocol.COLA2));
      return l_config;
   }

   public StringProperty filterConnectionsProperty() {
      return m_filterProperty;
   }

   public ObjectProperty<ITerminalConnection> selectedConnectionProperty() {
      return m_selectedConnectionProperty;
   }

   public ITerminalConnection getSelectedConnection() {
      return m_selectedConnectionProperty.get();
   }

   public void setSelectedConnection(ITerminalConnection connection) {
      m_selectedConnectionProperty.set(connection);
   }

   public ReadOnlyBooleanProperty connectableProperty() {
      return m_connectableProperty;
   }

   public boolean isConnectable() {
      return m_connectableProperty.get();
   }

   public ReadOnlyListProperty<ConnectionProvider> providerProperty() {
      return m_provider;
   }

   public void connect(IMessageBoxHandler msgBoxHandler) {
      // Without a selection nothing is enqueued and the user sees no message box; the case is only
      // logged.
      if (m_selectedConnectionProperty.get() != null) {
         connect(getSelectedConnection(), msgBoxHandler);
      } else {
         LOG.log(Level.WARNING, "Unable to connect: No connection selected!");
      }
   }

   public void connect(ConnectionSettings settings, IMessageBoxHandler msgBoxHandler) {
      // Always picks the last provider in the list, so the list must not be empty: with size 0 the
      // index becomes -1 and get fails before any task exists.
      IInternalTerminalConnection l_connection = m_dataSourceManager.createConnectionDataSource(m_provider.get(m_provider.size() - 1), settings.getSettings(),
            settings.getHubAddress());
      connect(l_connection, msgBoxHandler);
   }

   public void connect(ITerminalConnection connection, IMessageBoxHandler msgBoxHandler) {
      // A null connection is silently ignored, so no task and no error dialog are produced.
      if (connection == null) {
         return;
      }
      TerminalTask<Void> l_connectTask = new TerminalTask<Void>(RES.getString("tasks.connect.title"), false, new IResultHandler<Void>() {

         @Override
         public void handleResult(Void result) {
            // currently there is no result to handle
         }

         @Override
         public void handleException(Exception exception, boolean isCancelled) {
            // A cancelled connect is treated as intentional and produces neither a log entry nor a
            // dialog.
            if (isCancelled == false) {
               // The short message goes to INFO while the full stack trace is logged only at FINE,
               // so the trace appears only when fine logging is enabled.
               LOG.log(Level.INFO, new StringBuilder("Unable to establish connection from terminal: ").append(exception.getMessage()).toString());
               LOG.log(Level.FINE, "Unable to establish connection from terminal", exception);
               MessageBoxContent l_errorBoxContent = MessageBoxContent.ErrorBuilder.create()
                                                                                   .dialogTitle(RES.getString("connection.error.dialogtitle"))
                                                                                   .title(RES.getString("connection.error.title"))
                                                                                   .message(RES.getString("connection.error.message"))
                                                                                   .details(exception)
                                                                                   .build();
               msgBoxHandler.handle(l_errorBoxContent);
            }
         }
      }) {

         @Override
         protected Void doWork() throws Exception {
            // Failing to close the previous source is logged but swallowed, so the new connection
            // is still attempted.
            try {
               m_dataSourceManager.closeDataSource();
            } catch (IOException e) {
               LOG.log(Level.SEVERE, new StringBuilder("Unable to close current data source: ").append(e.getMessage()).toString());
            }
            updateMessage(RES.getMessage("tasks.connect.message", connection.getLabel()));
            // The connection must also implement IInternalTerminalConnection; any other
            // ITerminalConnection makes this cast throw inside the task.
            m_dataSourceManager.setDataSource((IInternalTerminalConnection) connection);
            // Any exception from opening propagates out of doWork; no handling or retry happens
            // here.
            m_dataSourceManager.openDataSource();
            return null;
         }
      };
      // connect returns right after enqueueing. The closing, switching and opening happen only
      // when the task manager runs the task.
      m_taskManager.enqueue(l_connectTask);
   }

}
