package de.galrivio.sopas.terminalfx.internal.view.common;

import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.ResourceBundle;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.AnchorPane;

/**
 * The terminal panle is an AnchorPane with attached View objects to it. This Panel is converted into a {@link Panel} beneath.
 * 
 * @see TerminalPanel#toPanel(). 
 */
public abstract class TerminalPanel extends AnchorPane implements Initializable { 

    private final StringProperty m_titleProperty = new SimpleStringProperty();
    private final ObservableList<IView> m_details = FXCollections.observableArrayList();
    private AnchorPane m_toolBar = null;
    private List<MenuItem> m_contextMenu = new ArrayList<>();
    
    private ResourceBundle m_res = null;
    
    /**
     * Create a terminal panel.
     * 
     * @param id this id is used for the view and for the panel.
     */
    public TerminalPanel(String id) {
        // An empty title keeps the title of the converted Panel hidden until a non-empty title is
        // set.
        this(id, "");
    }
    
    /**
     * Create a terminal panel.
     * 
     * @param id this id is used for the view and for the panel.
     * @param title this is the title of the panel.
     */
    public TerminalPanel(String id, String title) {
        setId(id);
        m_titleProperty.set(title);
    }
    
    /**
     * Set the toolbar of the panel.
     * 
     * @param toolBar the pane, which contains the buttons.
     */
    protected void setToolBar(AnchorPane toolBar) {
        m_toolBar = toolBar;
    }
    
    /**
     * Set the context menu. Every item in this list can have actions too.  
     * 
     * @param items a list of menu items.
     */
    protected void setContextMenu(List<MenuItem> items) {
        m_contextMenu.clear();
        // The items are copied into the panel's own list. toPanel reads this list once, so items
        // set after conversion do not reach the Panel.
        m_contextMenu.addAll(items);
    }
    
    /**
     * Returns an optional toolbar instance, empty if not set.
     * 
     * @return toolbar
     */
    public Optional<AnchorPane> getToolBar() {
        return Optional.ofNullable(m_toolBar);
    } 
    
    public String getTitle() {
        return m_titleProperty.get();
    }
    
    public void setTitle(String title) {
        this.m_titleProperty.set(title);
    }
    
    public StringProperty titleProperty() {
        return m_titleProperty;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javafx.fxml.Initializable#initialize(java.net.URL, java.util.ResourceBundle)
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Stays null until the FXML loader calls initialize. Code that runs before that sees null
        // from getResources.
        this.m_res = resources;
    }
    
    /**
     * Add a view to the details of the Panel.
     * 
     * @param view the view to add.
     */
    protected void addDetails(IView view) {
        m_details.add(view);
    }
    
    protected ObservableList<IView> getDetails() {
        return m_details;
    }
    
    protected Node getContent() {
        // The panel itself becomes the content of the main view, with the same id as the Panel.
        return this;
    }
    
    protected ResourceBundle getResources() {
        return m_res;
    }
    
    /**
     * Converts the terminal panel to a panel instance.
     */
    public Panel toPanel() {
        // An unset toolbar is passed on as null. The context menu is taken as an array snapshot at
        // this point.
        IView l_mainView = View.Builder.create(getId(), getContent())
                .toolbar(getToolBar().orElse(null))
                .menuItem(m_contextMenu.toArray(new MenuItem[0]))
                .build();
        
        Panel l_panel = Panel.Builder.create(getId(), getTitle())
                .views(l_mainView)
                .details(m_details.toArray(new IView[0]))
                .build();
        
        // auto title visible
        l_panel.titleProperty().bind(m_titleProperty);
        l_panel.setTitleVisible(getTitle() != null && !getTitle().isEmpty());
        // Keeps the visibility rule live: null or "" hides the title, any other text shows it.
        m_titleProperty.addListener((observable, oldTitle, newTitle) -> l_panel.setTitleVisible(newTitle != null && !newTitle.isEmpty()));
        
        // Details that exist now were copied above. Later adds and removals are mirrored by this
        // listener.
        m_details.addListener(new ListChangeListener<IView>() {
            @Override
            public void onChanged(Change<? extends IView> change) {
                while(change.next()) {
                    // Removals are applied before additions, so a replaced entry is removed and
                    // then added again.
                    change.getRemoved().forEach(l_panel.getDetails()::remove);
                    change.getAddedSubList().forEach(l_panel.getDetails()::add);
                    
                    if (l_panel.getDetails().isEmpty()) {
                        // The details area is collapsed only when the last detail is removed. It
                        // is never expanded here.
                        l_panel.setDetailsExpanded(false);
                    }
                }
            }
        });
        
        return l_panel;
    }
    
}
