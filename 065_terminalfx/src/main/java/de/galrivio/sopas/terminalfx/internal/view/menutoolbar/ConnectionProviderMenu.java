/*
 * Builds a menu with one item per connection of a single connection provider and keeps it in step
 * with the provider's observable connection list. The constructor sets the title and optional
 * icon, ties the menu's enabled state to the list being non-empty, adds items for the connections
 * already present, and then registers a weak list listener that routes later additions and
 * removals to addMenuItem and removeMenuItem. Each item connects through the shared model and is
 * disabled while its connection is the model's current data source.
 */
package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.ITerminalConnection;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class ConnectionProviderMenu extends Menu
{
   private static final Logger LOG = Logger.getLogger(ConnectionProviderMenu.class.getName());

   private final ConnectionProvider m_provider;
   private final IMessageBoxHandler m_msgBoxHandler;
   private final TerminalMenuAndToolbarModel m_model;

   /**
    * Kept in a field because the connection list only gets a WeakListChangeListener wrapper;
    * without this strong reference the listener could be garbage-collected and the menu would stop
    * tracking changes.
    */
   private final ListChangeListener<ITerminalConnection> m_connectionListChangedListener;

   public ConnectionProviderMenu(ConnectionProvider provider, IMessageBoxHandler msgBoxHandler, TerminalMenuAndToolbarModel model)
   {
      m_provider = provider;
      m_msgBoxHandler = msgBoxHandler;
      m_model = model;

      m_connectionListChangedListener = this::onConnectionChanged;

      setText(m_provider.getTitle());
      URL l_iconUrl = m_provider.getProviderIconUrl();
      // A provider without an icon URL gets a text-only menu, and a failed icon read only logs a
      // warning, so the menu is still built.
      if (l_iconUrl != null)
      {
         try (InputStream l_iconStream = l_iconUrl.openStream())
         {
            setGraphic(new ImageView(new Image(l_iconStream)));
         }
         catch (IOException e)
         {
            LOG.log(Level.WARNING, "Unable to set provider icon: " + e);
         }
      }
      FXUtil.bindEnabled(Bindings.isNotEmpty(m_provider.getConnections()), this);

      // Connections already in the list are added here because the listener registered below only
      // reports later changes.
      for (ITerminalConnection l_connection : m_provider.getConnections())
      {
         addMenuItem(l_connection);
      }

      m_provider.getConnections().addListener(new WeakListChangeListener<>(m_connectionListChangedListener));
   }

   public void destroy()
   {
      disableProperty().unbind();
   }

   public void onConnectionChanged(ListChangeListener.Change<? extends ITerminalConnection> p_change)
   {
      // One change can hold several ranges, and each next() step handles both its added and
      // removed connections, so a replaced entry yields one removal and one addition.
      while(p_change.next())
      {
         p_change.getAddedSubList().forEach(p_connection -> addMenuItem(p_connection));

         p_change.getRemoved().forEach(p_connection -> removeMenuItem(p_connection));
      }
   }

   private void addMenuItem(ITerminalConnection connection)
   {
      MenuItem l_item = new MenuItem(connection.getLabel());

      ChangeListener<String> l_labelListener = (p_observable, p_oldVal, p_newVal) ->
      {
         // Label changes may arrive on any thread, so the item text is updated through
         // runLaterAndWait.
         FXUtil.runLaterAndWait(() -> l_item.textProperty().set(p_newVal));
      };
      connection.labelProperty().addListener(l_labelListener);

      l_item.setOnAction(p_event ->
      {
         m_model.connect(connection, m_msgBoxHandler);
      });
      // The item is enabled only while this connection differs from the model's data source, so
      // the connection already in use cannot be selected again.
      FXUtil.bindEnabled(Bindings.notEqual(connection, m_model.dataSourceProperty()), l_item);

      // Make sure the MenuItem is added on the UI Thread (FX thread)
      FXUtil.runLaterAndWait(() -> getItems().add(l_item));
   }

   private void removeMenuItem(ITerminalConnection connection)
   {
      // Items are matched by comparing their text with the connection's current label, and only
      // the first match is removed.
      getItems()
            .stream()
            .filter(p_menuItem -> p_menuItem.getText().equals(connection.getLabel()))
            .findFirst()
            .ifPresent(p_menuItem ->
            {
               // Make sure the MenuItem is removed on the UI Thread (FX thread)
               FXUtil.runLaterAndWait(() -> getItems().remove(p_menuItem));
            });
   }
}
