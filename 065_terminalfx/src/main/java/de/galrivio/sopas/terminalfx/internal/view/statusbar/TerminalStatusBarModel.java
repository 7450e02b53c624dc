/*
 * Translates data source state changes into a traffic light status and a status text for the
 * status bar. A change listener maps each new state, CONNECTED, DISCONNECTED or anything else, to
 * a light colour and a text. It then applies both on the JavaFX application thread through
 * Platform.runLater. Until the first state change, the properties keep their initial OFF light and
 * no-connection text, because the current state is not read at construction.
 */
package de.galrivio.sopas.terminalfx.internal.view.statusbar;

import de.galrivio.sopas.one.fx.controls.trafficlight.TrafficLight;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceState;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;

public class TerminalStatusBarModel {

   private static final ResourceDriver RES = ResourceDriver.getResourceDriver(TerminalStatusBarModel.class);

   private final IDataSourceManager m_dataSourceManager;
   /**
    * Kept in a field because the manager only holds it through a WeakChangeListener. Without this
    * strong reference the listener could be garbage-collected and status updates would stop.
    */
   private final ChangeListener<DataSourceState> m_stateChangedListener;
   private final StringProperty m_statusTextProperty = new SimpleStringProperty(RES.getString("status.noconnection"));
   private final ObjectProperty<TrafficLight.Status> m_statusLightsProperty = new SimpleObjectProperty<>(TrafficLight.Status.OFF);

   public TerminalStatusBarModel(IDataSourceManager dataSourceManager) {
      m_dataSourceManager = dataSourceManager;
      m_stateChangedListener = this::stateChangedHandler;
      m_dataSourceManager.stateProperty().addListener(new WeakChangeListener<>(m_stateChangedListener));
   }

   private void stateChangedHandler(ObservableValue<? extends DataSourceState> observable, DataSourceState oldState, DataSourceState newState) {
      TrafficLight.Status l_statusLights;
      String l_statusText;
      // CONNECTED gives GREEN and DISCONNECTED gives RED. Every other state, including null, falls
      // back to OFF with the no-connection text.
      if (DataSourceState.CONNECTED.equals(newState)) {
         l_statusLights = TrafficLight.Status.GREEN;
         // The connected text is the resource string followed directly by the connection id, which
         // is empty when the data source is not a connection.
         l_statusText = new StringBuilder(String.valueOf(RES.getString("status.connected"))).append(getConnectionId()).toString();
      } else if (DataSourceState.DISCONNECTED.equals(newState)) {
         l_statusLights = TrafficLight.Status.RED;
         l_statusText = RES.getString("status.disconnected");
      } else {
         l_statusLights = TrafficLight.Status.OFF;
         l_statusText = RES.getString("status.noconnection");
      }
      // Both values are computed on the notifying thread, including the connection id lookup, and
      // only the property writes are deferred. The writes go to the FX thread because the
      // properties are bound to UI controls.
      Platform.runLater(() -> {
         setStatusLights(l_statusLights);
         setStatusText(l_statusText);
      });

   }

   public ReadOnlyObjectProperty<TrafficLight.Status> statusLightsProperty() {
      return m_statusLightsProperty;
   }

   public TrafficLight.Status getStatusLights() {
      return m_statusLightsProperty.get();
   }

   private void setStatusLights(TrafficLight.Status lights) {
      m_statusLightsProperty.set(lights);
   }

   public ReadOnlyStringProperty statusTextProperty() {
      return m_statusTextProperty;
   }

   public String getStatusText() {
      return m_statusTextProperty.get();
   }

   private void setStatusText(String status) {
      m_statusTextProperty.set(status);
   }

   private String getConnectionId() {
      // Only a data source that reports itself as a connection is converted; any other kind yields
      // the empty string.
      if (m_dataSourceManager.getDataSource().isConnection()) {
         return m_dataSourceManager.getDataSource().toConnection().getConnectionId();
      }
      return "";
   }
}
