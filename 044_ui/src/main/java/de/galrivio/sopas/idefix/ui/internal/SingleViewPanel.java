/*
 * Wraps a single content node into a toolkit View, optionally with a toolbar and menu items, and
 * places that view in a Panel exposed through IDFXPanel. Optional details views are unwrapped from
 * their ViewImpl instances, added to the panel and bound to it after building. Content calls go to
 * the one view, title and graphic calls go to the panel, and a padding flag drives the panel's
 * view margin through a binding. An arbitrary controller object can be stored alongside and read
 * back with a type the caller chooses.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXDetailsPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;

import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToolBar;

/**
 * Panel implementation with a single view.
 * 
 * 
 */
public final class SingleViewPanel implements IDFXPanel {

    private final StringProperty m_titleProperty;
    private final View m_view;
    private final Panel m_panel;
    /**
     * Untyped so that any controller can be attached. It is null when the constructor without a
     * controller argument is used.
     */
    private final Object m_controller;
    private final BooleanProperty m_disablePaddingProperty;

    public SingleViewPanel(String title, Node content, ToolBar toolBar, ObservableList<MenuItem> menuItems) {
        this(title, content, null, toolBar, menuItems);
    }

    public SingleViewPanel(String title, Node content, Object controller, ToolBar toolBar, ObservableList<MenuItem> menuItems) {
        this(title, content, controller, toolBar, null, menuItems);
    }
    
    public SingleViewPanel(String title, Node content, Object controller, ToolBar toolBar, IDFXDetailsPanel details, ObservableList<MenuItem> menuItems) {
        m_controller = controller;
        View.Builder builder = View.Builder.create(title, content);
        if (toolBar != null) {
            builder.toolbar(toolBar);
        }
        // A null or empty list adds no menu items, so the builder is given items only when there
        // is at least one.
        if (menuItems != null && menuItems.size() > 0) {
            builder.menuItem(menuItems.toArray(new MenuItem[0]));
        }
        m_view = builder.build();
        // The builder receives both the raw title and the title as filtered by
        // Util.removeNonAscii, and the panel holds exactly this one view.
        Panel.Builder panelBuilder = Panel.Builder.create(Util.removeNonAscii(title), title).views(m_view);
        if (details != null) {
            // Each details view must be a ViewImpl and the details object a DetailsPanel,
            // otherwise a ClassCastException is thrown. bind runs after build because it takes the
            // finished panel.
            m_panel = panelBuilder.details(details.getViews().stream().map(view -> ((ViewImpl) view).getView()).collect(Collectors.toList())).build();
            ((DetailsPanel) details).bind(m_panel);
        }
        else {
            m_panel = panelBuilder.build();
        }
        // Holds the panel's own title property, so setting the title through this object or
        // through the panel changes the same value.
        m_titleProperty = m_panel.titleProperty();
        m_disablePaddingProperty = new SimpleBooleanProperty(false);
        // The margin is 0 when padding is disabled and 10 on each side otherwise, recomputed on
        // each flag change. Because the margin is bound, it can be changed only through the
        // padding flag.
        m_panel.viewMarginProperty().bind(Bindings.createObjectBinding(() -> isDisablePadding() ? new Insets(0.0) : new Insets(10.0), m_disablePaddingProperty));
    }

    @Override
    public Node getPanel() {
        return m_panel;
    }

    @Override
    public ObjectProperty<Node> contentProperty() {
        // Content calls always target the single view, unlike the multi-view panel, so no view
        // selection is involved.
        return m_view.contentProperty();
    }

    @Override
    public IDFXPanel setContent(Node content) {
        m_view.contentProperty().set(content);
        return this;
    }

    @Override
    public Node getContent() {
        return m_view.getContent();
    }

    @Override
    public StringProperty titleProperty() {
        return m_titleProperty;
    }

    @Override
    public IDFXPanel setTitle(String title) {
        m_titleProperty.set(title);
        return this;
    }

    @Override
    public String getTitle() {
        return m_titleProperty.get();
    }

    @Override
    public ObjectProperty<Node> graphicProperty() {
        return m_panel.graphicProperty();
    }

    @Override
    public Node getGraphic() {
        return m_panel.getGraphic();
    }

    @Override
    public IDFXPanel setGraphic(Node graphic) {
        m_panel.setGraphic(graphic);
        return this;
    }

    /**
     * The cast is unchecked, so a wrong type argument is not caught here but fails with
     * ClassCastException where the result is assigned. It returns null when no controller was
     * given.
     */
    @SuppressWarnings("unchecked")
    public <T> T getController() {
        return (T) m_controller;
    }

    @Override
    public BooleanProperty disablePaddingProperty() {
        return m_disablePaddingProperty;
    }

    @Override
    public void setDisablePadding(boolean disablePadding) {
        m_disablePaddingProperty.set(disablePadding);
    }

    @Override
    public boolean isDisablePadding() {
        return m_disablePaddingProperty.get();
    }
}
