/*
 * Opens a wizard dialog that edits connection settings and passes the result to a consumer
 * supplied by the caller. Every create overload ends in the four-argument one. That overload
 * builds a SettingsEditorModel from the configuration and an optional callback, loads the
 * configuration's initial settings and hub address into it, and then builds the wizard, whose
 * content shows that same model. When the wizard is finished and closed, the model's current value
 * goes to the consumer. The nested SampleApp is a standalone JavaFX launcher: checkboxes narrow
 * the offered interfaces and protocols before the wizard is opened.
 */
package de.galrivio.sopas.settingseditor;

import de.galrivio.sopas.one.toolkit.fx.dialog.Wizard;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;
import de.galrivio.sopas.settingseditor.model.SettingsEditorModel;
import de.galrivio.sopas.settingseditor.view.SettingsEditorContent;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;

import javafx.application.Application;
import javafx.beans.value.ObservableValue;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Keeps the model it shares with its SettingsEditorContent, so finishedAndClosed can read back
 * whatever the pages edited.
 */
public class SettingsWizard extends Wizard
{
  private static final ResourceDriver RES = ResourceDriver.getResourceDriver(SettingsWizard.class);

  private final SettingsEditorModel m_model;
  private final Consumer<ConnectionSettings> m_settingsConsumer;

  SettingsWizard(Window owner, String title, SettingsEditorModel model, Consumer<ConnectionSettings> settingsConsumer)
  {
    // The content and m_model are the same model instance, so reading m_model when the wizard
    // finishes reflects the edits made in the content.
    super(new SettingsEditorContent(model), owner, title, 550, 400);
    m_model = model;
    m_settingsConsumer = settingsConsumer;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void finishedAndClosed()
  {
    // The value is read only at finish time, so it holds the model's state after all pages were
    // edited.
    m_settingsConsumer.accept(m_model.getValue());
  }

  public static Wizard create(Window owner, Consumer<ConnectionSettings> consumer)
  {
    // The default configuration has null settings, an empty hub address list, all four interface
    // types and all three protocols, so the title resolves to the new-settings text.
    return create(owner, consumer, new SettingsWizardConfiguration());
  }

  public static Wizard create(Window owner, Consumer<ConnectionSettings> consumer, Settings settings, List<Integer> hubAddress)
  {
    return create(owner, consumer, new SettingsWizardConfiguration(settings, hubAddress));
  }

  public static Wizard create(Window owner, Consumer<ConnectionSettings> consumer, SettingsWizardConfiguration config)
  {
    return create(owner, consumer, config, null);
  }


  /**
   * The callback may be null, as the three-argument overload passes it; config must not be null,
   * because its settings and hub address are read here.
   */
  public static Wizard create(Window owner,
                              Consumer<ConnectionSettings> consumer,
                              SettingsWizardConfiguration config,
                              ISettingsWizardCallback callback)
  {
    final SettingsEditorModel l_model = new SettingsEditorModel(config, callback);
    // The model is loaded before the wizard and its content are built over it.
    l_model.load(config.getSettings(), config.getHubAddress());
    return new SettingsWizard(owner, createWizardTitle(config.getSettings()), l_model, consumer);
  }

  private static String createWizardTitle(Settings settings)
  {
    // Null settings select the "title.new" resource; any non-null settings give "title.edit".
    return settings == null ? RES.getString("title.new") : RES.getString("title.edit");
  }

  public static class SampleApp extends Application
  {
    /**
     * selectionChanged replaces these sets with fresh ones instead of changing them in place, so a
     * configuration built on an earlier click keeps the sets it was given.
     */
    EnumSet<InterfaceType> m_interfaces = EnumSet.allOf(InterfaceType.class);
    EnumSet<EthernetProtocol> m_protocols = EnumSet.allOf(EthernetProtocol.class);

    private CheckBox m_cola;
    private CheckBox m_cola2;
    private CheckBox m_http;
    private CheckBox m_ethernet;
    private CheckBox m_serial;
    private CheckBox m_ioLink;
    private CheckBox m_usb;

    @Override
    public void start(Stage primaryStage) throws Exception
    {
      m_cola = new CheckBox("Cola");
      m_cola2 = new CheckBox("Cola2");
      m_http = new CheckBox("Http");
      m_ethernet = new CheckBox("Ethernet");
      m_serial = new CheckBox("Serial");
      m_ioLink = new CheckBox("IO-Link");
      m_usb = new CheckBox("USB");

      m_cola.setSelected(true);
      m_cola2.setSelected(true);
      m_http.setSelected(true);
      m_ethernet.setSelected(false);
      m_serial.setSelected(false);
      m_ioLink.setSelected(false);
      m_usb.setSelected(false);

      // Runs after every box exists and before the listeners are attached, so the sets match the
      // initial box states: the protocols stay {COLA, COLA2, HTTP} and all four interfaces are
      // removed.
      selectionChanged(null, null, null);

      Button l_button = new Button("Open");
      l_button.setOnAction((event) -> {
        final SettingsWizardConfiguration l_config = new SettingsWizardConfiguration();
        // restrictWizardSelectionOptions throws IllegalArgumentException for an empty interface
        // set, and for an empty protocol set when TCP is included. Open therefore needs at least
        // one interface box checked, plus one protocol box when Ethernet is checked.
        l_config.restrictWizardSelectionOptions(m_interfaces, m_protocols);
        SettingsWizard.create(primaryStage, settings -> {}, l_config).showModal();
      });

      m_cola.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_cola2.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_http.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_ethernet.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_serial.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_ioLink.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));
      m_usb.selectedProperty().addListener((observable, oldValue, newValue) -> selectionChanged(observable, oldValue, newValue));

      VBox l_container = new VBox(5);
      l_container.getChildren().addAll(m_cola, m_cola2, m_http, m_ethernet, m_serial, m_ioLink, m_usb, l_button);

      Scene l_scene = new Scene(new BorderPane(l_container));
      primaryStage.setScene(l_scene);
      primaryStage.show();
    }

    /**
     * Starts from the full sets and removes each unchecked option, so the result depends only on
     * the current box states and the listener arguments are ignored. Example: with only Cola2 and
     * Serial checked, the protocols are {COLA2} and the interfaces are {SERIAL}; the Ethernet box
     * maps to TCP.
     */
    private void selectionChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
    {
      m_interfaces = EnumSet.allOf(InterfaceType.class);
      m_protocols = EnumSet.allOf(EthernetProtocol.class);

      if (!m_cola.isSelected())
      {
        m_protocols.remove(EthernetProtocol.COLA);
      }
      if (!m_cola2.isSelected())
      {
        m_protocols.remove(EthernetProtocol.COLA2);
      }
      if (!m_http.isSelected())
      {
        m_protocols.remove(EthernetProtocol.HTTP);
      }
      if (!m_ethernet.isSelected())
      {
        m_interfaces.remove(InterfaceType.TCP);
      }
      if (!m_serial.isSelected())
      {
        m_interfaces.remove(InterfaceType.SERIAL);
      }
      if (!m_ioLink.isSelected())
      {
        m_interfaces.remove(InterfaceType.IOLINK);
      }
      if (!m_usb.isSelected())
      {
        m_interfaces.remove(InterfaceType.USB);
      }
    }

    public static void main(String[] args)
    {
      launch(args);
    }
  }
}
