package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.connections;

import de.galrivio.sopas.one.fx.controls.searchbox.SearchBox;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.settingseditor.SettingsWizard;
import de.galrivio.sopas.settingseditor.model.ConnectionSettings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.ITerminal;
import de.galrivio.sopas.terminalfx.internal.data.IDataSourceManager;
import de.galrivio.sopas.terminalfx.internal.view.common.TerminalPanel;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ListChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.VBox;

/**
 * This source panel shows every {@link de.galrivio.sopas.terminalfx.api.ITerminalConnection} that was found through
 * the providers in a list with a little filter functionality.
 */
public class ConnectionsSourcePanel extends TerminalPanel implements Initializable
{
    /** Id of the node for css purpose. */
    private static final String ID = "connections-panel";
    /** The logger */
    private static final Logger LOG           = Logger.getLogger(ConnectionsSourcePanel.class.getName());
    /** The resource driver for localized messages */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ConnectionsSourcePanel.class);

    /** UI: A vbox that contains every panel. */
    @FXML
    private VBox                              providerListVBox;
    /** UI: Text filter field */
    @FXML
    private SearchBox                         connectionFilter;
    /** UI: The Menu item to connect to the selected connection */
    @FXML
    private MenuItem                          connectMenuItem;

    /** Mapping between a connection provider and their respective view item. */
    private final Map<ConnectionProvider, ConnectionProviderView> m_connectionProvider = new HashMap<>();

    /** The Model of this class */
    private final ConnectionsSourcePanelModel m_model;
    
    /**
     * This builds the model from the terminal, data source manager and task manager, then
     * delegates.
     */
    public ConnectionsSourcePanel(final ITerminal terminal,
                                  final IDataSourceManager dataSourceManager,
                                  final IGlobalTaskManager taskManager)
    {
        this(new ConnectionsSourcePanelModel(terminal, dataSourceManager, taskManager));
    }
    
    /**
     * Creates an instance of a ConnectionsSourcePanel. Loads FXML and creates the toolbar and context menu of the
     * panel.
     * 
     * @param model Model of the panel
     */
    public ConnectionsSourcePanel(final ConnectionsSourcePanelModel model)
    {
        super(ID, RES.getMessage("connectionspanel.title"));
        // Initialize model
        m_model = model;
        
        // Load FXML Layout
        try
        {
            // m_model is assigned before loading because initialize binds to it.
            FXUtil.loadFXML(this, this);
        }
        catch (final IOException ioe)
        {
            LOG.log(Level.SEVERE,
                    String.format("Unable to create connections panel: %s", ioe.getMessage()));
            throw new RuntimeException(ioe);
        }

        // Load the toolbar
        final ConnectionsSourcePanelToolBar l_toolBar = new ConnectionsSourcePanelToolBar(m_model);
        // The toolbar is built after the FXML, sharing the same model; its menu items also serve
        // as this panel's context menu.
        setToolBar(l_toolBar);
        setContextMenu(l_toolBar.getContextMenuUnmodifiable());
    }

    /**
     * This method is called by the FXMLLoader when initialization is
     * complete.
     */
    @Override
    public void initialize(final URL a_url, final ResourceBundle a_resourceBundle)
    {
        // The base panel initializes first, before this panel adds its bindings.
        super.initialize(a_url, a_resourceBundle);
        
        // Bind data filter to the filter field
        m_model.filterConnectionsProperty().bind(connectionFilter.textProperty());
        // Bind change of provider.
        m_model.providerProperty().addListener(new ProviderChangedListener());
        for (final ConnectionProvider l_provider : m_model.providerProperty())
        {
            providerListVBox.getChildren().add(createProviderView(l_provider));
        }
        // Bind connect possible property
        connectMenuItem.disableProperty().bind(m_model.connectableProperty().not());
    }

    
    @FXML
    public void connectAction(ActionEvent event)
    {
        // Messages from connecting are shown over this panel's window.
        m_model.connect(new FXMessageBoxHandler(getScene().getWindow()));
    }
    
    
    @FXML
    public void newConnectionAction(ActionEvent event)
    {
        // The wizard is modal to this panel's window and hands its result to handleNewConnection.
        SettingsWizard l_wzd = (SettingsWizard) SettingsWizard.create(getScene().getWindow(), this::handleNewConnection, m_model.getSettingsWizardConfiguration());
        l_wzd.showModal();
    }
    
    
    private void handleNewConnection(ConnectionSettings settings)
    {
        // Settings entered in the wizard are connected directly, without going through the
        // provider lists.
        m_model.connect(settings, new FXMessageBoxHandler(getScene().getWindow()));
    }
    

    /**
     * Creates the view of a provider. The view is bound and mapped before it appears, so it lists
     * its connections from the start.
     */
    private ConnectionProviderView createProviderView(final ConnectionProvider provider)
    {
        final ConnectionProviderView l_panel = new ConnectionProviderView(provider, m_model);
        l_panel.bind();
        m_connectionProvider.put(provider, l_panel);
        return l_panel;
    }


    /**
     * Reacts on changes of the connection providers in the model.
     * Adds to or removes the provider views from the VBox stored as a java field in the {@link ConnectionsSourcePanel}
     */
    private class ProviderChangedListener implements ListChangeListener<ConnectionProvider>
    {
        @Override
        public void onChanged(final Change<? extends ConnectionProvider> change)
        {
            // A change can hold several steps; each is handled in turn, additions before removals.
            while (change.next())
            {
                for (final ConnectionProvider l_provider : change.getAddedSubList())
                {
                    final ConnectionProviderView l_panel = createProviderView(l_provider);
                    // The child index is the provider's index in the model list, so the VBox keeps
                    // the model's order; a provider inserted at 1 becomes child 1. This relies on
                    // the children mirroring that list exactly.
                    FXUtil.runLaterAndWait(() -> providerListVBox.getChildren()
                        .add(m_model.providerProperty().indexOf(l_provider), l_panel));
                }

                for (final ConnectionProvider l_provider : change.getRemoved())
                {
                    // Null here means no view was ever created for the provider, so there is
                    // nothing to remove.
                    final ConnectionProviderView l_panel = m_connectionProvider.remove(l_provider);
                    if (l_panel != null)
                    {
                        // The view leaves the VBox on the FX thread before its bindings to the
                        // model are released.
                        FXUtil.runLaterAndWait(() -> providerListVBox.getChildren().remove(l_panel));
                        l_panel.unbind();
                    }
                }
            }
        }
    }
}
