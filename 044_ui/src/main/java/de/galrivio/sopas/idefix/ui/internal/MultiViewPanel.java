/*
 * Wraps several IDFXView instances into one toolkit Panel and exposes that panel through
 * IDFXPanel. Each view must be a ViewImpl, and its underlying IView is added to the panel builder
 * in array order. Optional details views are added the same way, and the details object is then
 * bound to the finished panel. Title and graphic calls go straight to the panel, while content
 * calls go to whichever view currently reports itself selected. A padding flag drives the panel's
 * view margin through a binding.
 */
package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXDetailsPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.scene.Node;

/**
 * Panel implementation with multiple views.
 * 
 * 
 */
public final class MultiViewPanel implements IDFXPanel {

    private final Panel m_panel;
    /**
     * Kept as passed, not copied, so the content methods can search it for the selected view at
     * call time.
     */
    private final IDFXView[] m_views;
    private final BooleanProperty m_disablePaddingProperty;

    public MultiViewPanel(String title, IDFXView[] views) {
        this(title, null, views);
    }

    public MultiViewPanel(String title, IDFXDetailsPanel details, IDFXView[] views) {
        m_views = views;
        // The builder receives both the raw title and the title as filtered by
        // Util.removeNonAscii.
        Panel.Builder builder = Panel.Builder.create(Util.removeNonAscii(title), title);
        for (IDFXView view : views) {
            // Only ViewImpl views are supported; any other IDFXView implementation throws
            // ClassCastException here.
            ViewImpl viewImpl = (ViewImpl) view;
            builder.views(viewImpl.getView());
        }
        if (details != null) {
            // Details views are unwrapped the same way and must also be ViewImpl, and the details
            // object must be a DetailsPanel. bind is called only after build because it takes the
            // finished panel.
            m_panel = builder.details(details.getViews().stream().map(view -> ((ViewImpl) view).getView()).collect(Collectors.toList()))
                             .build();
            ((DetailsPanel) details).bind(m_panel);
        }
        else {
            m_panel = builder.build();
        }
        List<IView> viewList = new ArrayList<IView>();
        for (IDFXView view : views) {
            ViewImpl viewImpl = (ViewImpl) view;
            viewList.add(viewImpl.getView());
        }
        m_disablePaddingProperty = new SimpleBooleanProperty(false);
        // The margin is 0 when padding is disabled and 10 on each side otherwise, and it is
        // recomputed on every flag change. Because the margin is bound, setting it directly is
        // rejected by JavaFX, so it can be changed only through setDisablePadding.
        m_panel.viewMarginProperty().bind(Bindings.createObjectBinding(() -> isDisablePadding() ? new Insets(0.0) : new Insets(10.0), m_disablePaddingProperty));
    }

    @Override
    public Node getPanel() {
        return m_panel;
    }

    @Override
    public ObjectProperty<Node> contentProperty() {
        // Resolved anew on each call, so after the user switches views the same caller gets a
        // different view's property.
        return getSelectedView().contentProperty();
    }

    @Override
    public IDFXPanel setContent(Node content) {
        getSelectedView().contentProperty().set(content);
        return this;
    }

    @Override
    public Node getContent() {
        return getSelectedView().contentProperty().get();
    }

    @Override
    public StringProperty titleProperty() {
        return m_panel.titleProperty();
    }

    @Override
    public IDFXPanel setTitle(String title) {
        m_panel.titleProperty().set(title);
        return this;
    }

    @Override
    public String getTitle() {
        return m_panel.titleProperty().get();
    }

    @Override
    public ObjectProperty<Node> graphicProperty() {
        return m_panel.graphicProperty();
    }

    @Override
    public IDFXPanel setGraphic(Node graphic) {
        m_panel.setGraphic(graphic);
        return this;
    }

    @Override
    public Node getGraphic() {
        return m_panel.getGraphic();
    }

    /**
     * Returns the first view whose isSelected is true, or null when none is. In that case every
     * content method above throws NullPointerException, so one view must be selected.
     */
    private IView getSelectedView() {
        for (IDFXView view : m_views) {
            if (view.isSelected()) {
                return ((ViewImpl) view).getView();
            }
        }
        return null;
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
