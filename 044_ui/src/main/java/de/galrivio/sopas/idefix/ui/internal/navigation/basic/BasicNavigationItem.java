/*
 * Navigation entry holding a label, tooltip, id and selected, disabled and visible flags, whose
 * displayed content is built from a center node plus an optional list of east panels. initContent
 * derives that content: the center alone when there are no east panels, otherwise a split pane
 * holding the center followed by the east panels. It reruns whenever the center, the details view
 * or the east list changes. The selected flag is wrapped in a SelectionAdapter that the owning
 * navigation binds to its bar's selection model through bindSelectionAdapter.
 */
package de.galrivio.sopas.idefix.ui.internal.navigation.basic;

import de.galrivio.sopas.idefix.ui.api.IDFXBasicNavigationItem;
import de.galrivio.sopas.idefix.ui.api.IDFXDetailsView;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;
import de.galrivio.sopas.idefix.ui.internal.navigation.SelectionAdapter;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SelectionModel;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tooltip;

public class BasicNavigationItem implements IDFXBasicNavigationItem {

    private final BooleanProperty m_selectedProperty;

    private final BooleanProperty m_disabledProperty;

    private final BooleanProperty m_visibleProperty;

    /**
     * Starts null; BasicNavigation fills it in when blank.
     */
    private final StringProperty m_idProperty = new SimpleStringProperty(this, "id", null);

    private final StringProperty m_labelProperty;

    private final ObjectProperty<Tooltip> m_tooltipProperty;

    private final ObjectProperty<Node> m_centerProperty;

    /*
     * Changes of the details view rebuild the content.
     */
    private final ObjectProperty<IDFXDetailsView> m_detailsViewProperty;

    /**
     * The caller's list itself rather than a copy, so changes the caller makes later also rebuild
     * the content.
     */
    private final ObservableList<IDFXPanel> m_eastViews;

    private final ReadOnlyObjectWrapper<Node> m_contentProperty;

    private final SelectionAdapter<NavigationBarItem> m_selectionAdapter;

    /**
     * Non-null only while east panels are shown; setDividerPosition does nothing while it is null.
     */
    private SplitPane m_splitPane;

    private Node m_eastPanel;

    /**
     * Creates a new BasicNavigationItem that uses the give IDFXPanel as the center tab. No east panels.
     * 
     * @param label the tab label
     * @param center the Node
     */
    public BasicNavigationItem(final String label, final IDFXPanel center) {
        // A fresh empty east list means the content is just the center panel.
        this(label, center, FXCollections.observableArrayList());
    }

    /**
     * Creates a new BasicNavigationItem with east panels
     * 
     * @param label the tab label
     * @param center the Node
     * @param east the Collection of IDFXPanels
     */
    public BasicNavigationItem(final String label, final IDFXPanel center, final ObservableList<IDFXPanel> east) {
        // A null center is passed on as a null node, which leaves the content null until a center
        // is set.
        this(label, center == null ? null : center.getPanel(), east);
    }

    /**
     * Creates a new BasicNavigationItem that uses the give IDFXTabPanel as the center tab. No east panels.
     * 
     * @param label the tab label
     * @param center the Node
     */
    public BasicNavigationItem(final String label, final IDFXTabPanel center) {
        this(label, center, FXCollections.observableArrayList());
    }

    /**
     * Creates a new BasicNavigationItem with east panels
     * 
     * @param label the tab label
     * @param center the Node
     * @param east the Collection of IDFXTabPanels
     */
    public BasicNavigationItem(final String label, final IDFXTabPanel center, final ObservableList<IDFXPanel> east) {
        this(label, center == null ? null : center.getPanel(), east);
    }

    /**
     * implementation defined constructor for use with proper dfx panels
     * 
     * @param label the tab label
     * @param center the center panel
     * @param east the list of panels located at the east
     */
    private BasicNavigationItem(final String label, final Node center, final ObservableList<IDFXPanel> east) {
        m_labelProperty = new SimpleStringProperty(this, "label", label);
        m_tooltipProperty = new SimpleObjectProperty<>(this, "tooltip", null);
        m_centerProperty = new SimpleObjectProperty<>(this, "center", center);
        m_detailsViewProperty = new SimpleObjectProperty<>(this, "detailsView", null);
        m_eastViews = east;
        m_contentProperty = new ReadOnlyObjectWrapper<>(this, "content");
        m_selectedProperty = new SimpleBooleanProperty(this, "selected", false);
        m_disabledProperty = new SimpleBooleanProperty(this, "disabled", false);
        m_visibleProperty = new SimpleBooleanProperty(this, "visible", true);

        // Content is built once before the listeners are attached, so the item has content right
        // after construction.
        initContent();

        m_centerProperty.addListener((observable, oldView, newView) -> {
            initContent();
        });

        /*
         * IDFXDetailsView changes rebuild the content
         */
        m_detailsViewProperty.addListener((observable, oldView, newView) -> {
            initContent();
        });

        // Any list change, whether add, remove or replace, rebuilds the whole content.
        m_eastViews.addListener((ListChangeListener)change -> {
            initContent();
        });

        // The adapter is only created here; until bindSelectionAdapter is called, selected follows
        // no selection model.
        m_selectionAdapter = new SelectionAdapter<>(m_selectedProperty);
    }

    private void initContent() {
        // With a null center nothing changes, so the previous content and split pane stay in
        // place.
        if (m_centerProperty.get() != null) {
            if (m_eastViews.isEmpty()) {
                m_contentProperty.set(m_centerProperty.get());

                // Clearing these makes setDividerPosition a no-op while only the center is shown.
                m_splitPane = null;
                m_eastPanel = null;
            } else {
                // A new split pane is built on every rebuild, so divider positions set earlier
                // through setDividerPosition are reset to 0.7.
                m_splitPane = new SplitPane();
                m_splitPane.setStyle("-fx-background-color: white");

                m_splitPane.getItems().add(m_centerProperty.get());

                m_eastPanel = wrapIntoTabPanel(m_eastViews.toArray(new IDFXPanel[0]));
                m_splitPane.getItems().add(m_eastPanel);

                // 0.7 gives the center 70 percent of the split and the east panels the remaining
                // 30 percent.
                m_splitPane.setDividerPosition(0, 0.7d);

                m_contentProperty.set(m_splitPane);
            }
        }

    }

    private static Node wrapIntoTabPanel(final IDFXPanel... views) {
        // A single east panel is used directly without a tab wrapper.
        if (views.length == 1) {
            return views[0].getPanel();
        }

        // With two or more panels, each getPanel result must be a Panel or the cast throws
        // ClassCastException; they are passed to a TabPanel together with an empty string.
        final List<Panel> p = Arrays.stream(views).map(v -> (Panel)v.getPanel()).collect(Collectors.toList());
        return new TabPanel("", p.toArray(new Panel[0]));
    }

    /**
     * Called by BasicNavigation: the adapter first sets selected to whether item is the model's
     * current selection, then keeps the two in step.
     */
    void bindSelectionAdapter(final NavigationBarItem item, final SelectionModel<NavigationBarItem> selectionModel) {
        m_selectionAdapter.bind(item, selectionModel);
    }

    /**
     * Removes both adapter listeners, after which selected no longer follows the bar.
     */
    void unbindSelectionAdapter() {
        m_selectionAdapter.unbind();
    }

    @Override
    public ReadOnlyObjectProperty<Node> contentProperty() {
        return m_contentProperty.getReadOnlyProperty();
    }

    @Override
    public Node getContent() {
        return m_contentProperty.get();
    }

    @Override
    public BooleanProperty selectedProperty() {
        return m_selectedProperty;
    }

    /**
     * Once bound, setting true selects the matching bar entry through the adapter; setting false
     * alone leaves the bar's selection unchanged.
     */
    @Override
    public IDFXBasicNavigationItem setSelected(final boolean value) {
        m_selectedProperty.set(value);
        return this;
    }

    @Override
    public boolean isSelected() {
        return m_selectedProperty.get();
    }

    @Override
    public BooleanProperty disabledProperty() {
        return m_disabledProperty;
    }

    @Override
    public IDFXBasicNavigationItem setDisabled(final boolean value) {
        m_disabledProperty.set(value);
        return this;
    }

    @Override
    public boolean isDisabled() {
        return m_disabledProperty.get();
    }

    @Override
    public BooleanProperty visibleProperty() {
        return m_visibleProperty;
    }

    @Override
    public IDFXBasicNavigationItem setVisible(final boolean value) {
        m_visibleProperty.set(value);
        return this;
    }

    @Override
    public boolean isVisible() {
        return m_visibleProperty.get();
    }

    @Override
    public StringProperty labelProperty() {
        return m_labelProperty;
    }


    @Override
    public IDFXBasicNavigationItem setLabel(final String label) {
        m_labelProperty.set(label);
        return this;
    }

    @Override
    public String getLabel() {
        return m_labelProperty.get();
    }

    @Override
    public ObjectProperty<Tooltip> tooltipProperty() {
        return m_tooltipProperty;
    }

    @Override
    public IDFXBasicNavigationItem setTooltip(final Tooltip tooltip) {
        m_tooltipProperty.set(tooltip);
        return this;
    }

    @Override
    public Tooltip getTooltip() {
        return m_tooltipProperty.get();
    }

    @Override
    public IDFXBasicNavigationItem setDividerPosition(final int dividerIndex, final double position) {
        // Applies only when a split pane exists and the index names an existing divider; with two
        // split items only index 0 is valid, and other calls are ignored.
        if (m_splitPane != null && m_splitPane.getDividers().size() > dividerIndex) {
            m_splitPane.setDividerPosition(dividerIndex, position);
        }
        return this;
    }

    @Override
    public void setId(final String id) {
        m_idProperty.set(id);
    }

    @Override
    public String getId() {
        return m_idProperty.get();
    }

    protected void setCenter(final Node center) {
        // The change is wrapped in FXUtil.runLaterAndWait, and the center listener then rebuilds
        // the content from within that task.
        FXUtil.runLaterAndWait(() -> {
            m_centerProperty.set(center);
        });
    }

    protected void setEastViews(final Collection<IDFXPanel> views) {
        FXUtil.runLaterAndWait(() -> {
            // setAll replaces the list in one change, so the content is rebuilt once rather than
            // once per element.
            m_eastViews.setAll(views);
        });
    }

}
