package de.galrivio.sopas.idefix.ui.internal;

import de.galrivio.sopas.idefix.ui.api.IDFXDetailsView;
import de.galrivio.sopas.idefix.ui.api.IDFXPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXTabPanel;
import de.galrivio.sopas.idefix.ui.api.IDFXWorkflowStep;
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

/**
 * <p>
 * A {@link DeviceWorkflowStep} can be used in the {@link de.galrivio.sopas.idefix.ui.api.IDFXWorkflow} and represents the
 * content ({@link IDFXView}s) and the header (label, tooltip, id = String).
 * </p>
 * 
 */
public class DeviceWorkflowStep implements IDFXWorkflowStep {

    private final BooleanProperty m_selectedProperty;
    private final BooleanProperty m_disabledProperty;
    private final StringProperty m_idProperty = new SimpleStringProperty(null);
    private final StringProperty m_labelProperty;
    private final ObjectProperty<Tooltip> m_tooltipProperty;

    private final ObjectProperty<Node> m_centerProperty;
    private final ObjectProperty<IDFXDetailsView> m_detailsViewProperty;
    private final ObservableList<IDFXPanel> m_eastViews;

    private final ReadOnlyObjectWrapper<Node> m_contentProperty;

    /** The adapter to the {@link NavigationBarItem}. */
    private final SelectionAdapter<NavigationBarItem> m_selectionAdapter;

    /** Displays the content of this step. */
    private SplitPane m_splitPane;

    /** This is the container for {@link IDFXPanel}s that can present additional user information. */
    private Node m_eastPanel;

    /**
     * Creates a new {@link DeviceWorkflowStep}.
     * 
     * @param label
     *            The label that is shown in the header of the {@link NavigationBar}.
     * @param center
     *            The content panel (central view) of this step.
     */
    public DeviceWorkflowStep(String label, IDFXPanel center) {
        this(label, center, FXCollections.observableArrayList());
    }

    /**
     * Creates a new {@link DeviceWorkflowStep}.
     * 
     * @param label
     *            The label that is shown in the header of the {@link NavigationBar}.
     * @param center
     *            The content panel (central view) of this step.
     * @param east
     *            An {@link IDFXPanel} that is shown at the right side (east) of the center panel.
     */
    public DeviceWorkflowStep(String label, IDFXPanel center, ObservableList<IDFXPanel> east) {
        this(label, center == null ? null : center.getPanel(), east);
    }

    /**
     * Creates a new {@link DeviceWorkflowStep}.
     * 
     * @param label
     *            The label that is shown in the header of the {@link NavigationBar}.
     * @param center
     *            The content panel (central view) of this step.
     * @param east
     *            An {@link IDFXPanel} that is shown at the right side (east) of the center panel.
     */
    public DeviceWorkflowStep(String label, IDFXTabPanel center, ObservableList<IDFXPanel> east) {
        this(label, center == null ? null : center.getPanel(), east);
    }

    /**
     * Shared by all public constructors. The east list is stored as given, not copied, so later
     * changes to the caller's list rebuild the content. It must not be null, because initContent
     * and the listener below use it at once. The center may be null.
     */
    private DeviceWorkflowStep(String label, Node center, ObservableList<IDFXPanel> east) {
        m_labelProperty = new SimpleStringProperty(label);
        m_tooltipProperty = new SimpleObjectProperty<>(null);
        m_centerProperty = new SimpleObjectProperty<>(center);
        m_detailsViewProperty = new SimpleObjectProperty<>(null);
        m_eastViews = east;

        m_contentProperty = new ReadOnlyObjectWrapper<Node>();
        m_selectedProperty = new SimpleBooleanProperty(false);
        m_disabledProperty = new SimpleBooleanProperty(false);

        // The first build runs here, before the listeners exist. After that, any change to the
        // center, the details view or the east list calls initContent again.
        initContent();

        m_centerProperty.addListener((observable, oldView, newView) -> initContent());
        m_detailsViewProperty.addListener((observable, oldView, newView) -> initContent());
        m_eastViews.addListener((ListChangeListener<IDFXPanel>) change -> initContent());

        // The adapter wraps m_selectedProperty, so selecting the bound NavigationBarItem and
        // calling setSelected act on the same property.
        m_selectionAdapter = new SelectionAdapter<>(m_selectedProperty);
    }

    /**
     * Initializes the content (sets the content property based on the center and east views).
     */
    private void initContent() {
        // With a null center the content property keeps its previous value (null at first), and
        // the split pane and east panel stay as they were.
        if (m_centerProperty.get() != null) {
            if (m_eastViews.isEmpty()) {
                m_contentProperty.set(m_centerProperty.get());
                // Clearing the split pane turns setDividerPosition into a no-op while there are no
                // east views.
                m_splitPane = null;
                m_eastPanel = null;
            } else {
                // Every rebuild creates a new SplitPane. A divider position set earlier is lost
                // and goes back to 0.70, which gives the center about 70% of the width and the
                // east panel 30%.
                m_splitPane = new SplitPane();
                m_splitPane.setStyle("-fx-background-color: white");
                m_splitPane.getItems().add(m_centerProperty.get());
                m_eastPanel = wrapIntoTabPanel(m_eastViews.toArray(new IDFXPanel[0]));
                m_splitPane.getItems().add(m_eastPanel);
                m_splitPane.setDividerPosition(0, 0.70);
                
                m_contentProperty.set(m_splitPane);
            }
        }
    }

    /**
     * Only called with a non-empty array. A single view is returned as its own panel without tabs.
     * With several views each getPanel() result must be a Panel, or the cast throws
     * ClassCastException.
     */
    private static Node wrapIntoTabPanel(IDFXPanel... views) {
        if (views.length == 1) {
            return views[0].getPanel();
        }
        else {
            List<Panel> panels = Arrays.stream(views).map(v -> (Panel) v.getPanel()).collect(Collectors.toList());
            return new TabPanel("", panels.toArray(new Panel[0]));
        }
    }

    void bindSelectionAdapter(NavigationBarItem item, SelectionModel<NavigationBarItem> selectionModel) {
        m_selectionAdapter.bind(item, selectionModel);
    }

    void unbindSelectionAdapter() {
        m_selectionAdapter.unbind();
    }

    @Override
    public BooleanProperty selectedProperty() {
        return m_selectedProperty;
    }

    @Override
    public IDFXWorkflowStep setSelected(boolean b) {
        m_selectedProperty.set(b);
        return this;
    }

    @Override
    public BooleanProperty disabledProperty() {
        return m_disabledProperty;
    }

    @Override
    public ObjectProperty<Tooltip> tooltipProperty() {
        return m_tooltipProperty;
    }

    @Override
    public IDFXWorkflowStep setTooltip(Tooltip tooltip) {
        m_tooltipProperty.set(tooltip);
        return this;
    }

    @Override
    public Tooltip getTooltip() {
        return m_tooltipProperty.get();
    }

    @Override
    public StringProperty labelProperty() {
        return m_labelProperty;
    }

    @Override
    public IDFXWorkflowStep setLabel(String label) {
        m_labelProperty.set(label);
        return this;
    }

    @Override
    public String getLabel() {
        return m_labelProperty.get();
    }

    @Override
    public String getId() {
        return m_idProperty.get();
    }

    @Override
    public void setId(String id) {
        m_idProperty.set(id);
    }

    @Override
    public ReadOnlyObjectProperty<Node> contentProperty() {
        return m_contentProperty;
    }

    @Override
    public Node getContent() {
        return m_contentProperty.get();
    }

    // --- Allow division of the panels ----------------------------------------------------------------

    @Override
    public IDFXWorkflowStep setDividerPosition(final int dividerIndex, final double position) {
        // Ignored when there is no split pane or dividerIndex is out of range. With one east
        // container there is exactly one divider, index 0.
        if (m_splitPane != null && m_splitPane.getDividers().size() > dividerIndex) {
            m_splitPane.setDividerPosition(dividerIndex, position);
        }
        return this;
    }

    protected void setCenter(Node center) {
        // The property change, and the content rebuild its listener triggers, run inside
        // FXUtil.runLaterAndWait rather than directly on the calling thread.
        FXUtil.runLaterAndWait(() -> m_centerProperty.set(center));
    }

    protected void setEastViews(Collection<IDFXPanel> views) {
        // setAll replaces the whole list in one change, so the listener rebuilds the content once
        // rather than once per panel.
        FXUtil.runLaterAndWait(() -> m_eastViews.setAll(views));
    }
}
