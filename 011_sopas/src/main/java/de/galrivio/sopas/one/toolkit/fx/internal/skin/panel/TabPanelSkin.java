/*
 * Renders a TabPanel as a row of clickable tab headers above a stack of content panes, one header
 * and one pane per panel, with a separator between the header row and the panes. The constructor
 * builds a header and a pane for each panel already present. A list listener keeps them in step
 * with later adds, removes and moves, and matches panels by equals. A header click goes into the
 * control's selection model; a listener on the selected item then updates every header's selected
 * pseudo-class and the separator, and each content pane binds its own visibility to that same
 * selected item.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.panel;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.control.panel.TabPanel;
import de.galrivio.sopas.one.toolkit.fx.utils.MultiplePropertyChangeListenerHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.Orientation;
import javafx.scene.AccessibleRole;
import javafx.scene.control.Label;
import javafx.scene.control.Separator;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;
import javafx.scene.control.SkinBase;

public class TabPanelSkin extends SkinBase<TabPanel> {

    /* STATIC FIELDS */
    private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

    /* FIELDS */
    private final BorderPane m_container = new BorderPane();
    /**
     * Holds one TabContentPane per panel in append order; the order does not matter because only
     * the selected panel's pane is shown.
     */
    private final StackPane m_viewStack = new StackPane();
    /**
     * Holds only TabHeaderRegion nodes, in tab order; removePanel and handleControlPropertyChanged
     * cast every child to that type.
     */
    private HBox m_tabContainer;
    private Separator m_separator;
    /* CONSTRUCTORS */

    public TabPanelSkin(final TabPanel control) {
        super(control);

        m_viewStack.getStyleClass().setAll("tabpanel-content-region");

        m_container.setCenter(m_viewStack);

        m_tabContainer = new HBox();
        m_tabContainer.getStyleClass().setAll("tabpanel-header-region");
        // The header row is tied through FXUtil.bindManagedAndVisible to the panel list being
        // non-empty, so an empty control shows no tab strip.
        FXUtil.bindManagedAndVisible(Bindings.isNotEmpty(control.getPanels()), m_tabContainer);

        m_separator = new Separator(Orientation.HORIZONTAL);
        m_separator.getStyleClass().setAll("panel-content-separator");

        // Sets the separator for the initial selection before any listeners exist; later
        // selections redo this in handleControlPropertyChanged.
        bindSeparatorVisibility(control.getSelectionModel().getSelectedItem());

        m_container.setTop(new VBox(m_tabContainer, m_separator));
        // Existing panels are appended in list order, so header order starts out matching the
        // list.
        control.getPanels().forEach(this::addPanel);

        // SkinBase.registerChangeListener ties this listener to the skin; every selection change
        // goes through handleControlPropertyChanged with a fixed key.
        registerChangeListener(control.getSelectionModel().selectedItemProperty(), p -> handleControlPropertyChanged("SELECTED_PANEL"));

        initializePanelsListener();

        getChildren().setAll(m_container);
    }

    /**
     * Acts only on the SELECTED_PANEL key: every header recomputes its selected pseudo-class
     * against the new selection, and the separator is rebuilt for it; any other key does nothing.
     */
    protected void handleControlPropertyChanged(String propertyName) {
        final TabPanel l_panel = getSkinnable();

        if ("SELECTED_PANEL".equals(propertyName)) {
            m_tabContainer.getChildren().forEach(
                    tab -> ((TabHeaderRegion) tab).selectionChanged(l_panel.getSelectionModel().getSelectedItem()));

            bindSeparatorVisibility(l_panel.getSelectionModel().getSelectedItem());
        }

    }

    /**
     * Decides whether the separator shows for the given selected panel. With no panels it is
     * hidden. A selected panel with more than one view hides it. With exactly one view it shows
     * only while that view has no visible toolbar and no context menu entries. A null panel or
     * zero views leaves it shown whenever any panel exists.
     */
    private void bindSeparatorVisibility(Panel panel) {
        // Drops the binding left by the previous selection first, since a JavaFX property that is
        // still bound rejects a direct set.
        FXUtil.unbindManagedAndVisible(m_separator);
        FXUtil.setManagedAndVisible(m_separator, !getSkinnable().getPanels().isEmpty());

        if (panel != null) {
            if (panel.getViews().size() > 1) {
                FXUtil.setManagedAndVisible(m_separator, false);
            } else if (panel.getViews().size() == 1) {
                FXUtil.setManagedAndVisible(m_separator, !isToolBarVisible(panel.getCurrentView()));

                if (panel.getCurrentView().getToolbar() != null) {
                    // Only the toolbar's visible property is a dependency, so this re-evaluates
                    // when the toolbar is shown or hidden, not when context menu entries change.
                    FXUtil.bindManagedAndVisible(Bindings.createBooleanBinding(() -> !isToolBarVisible(panel.getCurrentView()),
                            panel.getCurrentView().getToolbar().visibleProperty()), m_separator);
                }
            }
        }
    }

    /**
     * True when the view has a visible toolbar, or a context menu that is non-null and non-empty;
     * either case counts as a visible toolbar for the separator rule.
     */
    private boolean isToolBarVisible(IView view) {
        if ((view.getToolbar() != null && view.getToolbar().isVisible())
                || (view.getContextMenu() != null && !view.getContextMenu().isEmpty())) {
            return true;
        }

        return false;
    }

    private void initializePanelsListener() {
        getSkinnable().getPanels().addListener(new ListChangeListener<Panel>() {

            @Override
            public void onChanged(Change<? extends Panel> change) {
                // Changes are gathered across all sub-changes first, so a panel that shows up as
                // both removed and added is handled once, as an add.
                List<Panel> l_panelsToAdd = new ArrayList<>();
                List<Panel> l_panelsToRemove = new ArrayList<>();

                int l_insertPosition = -1;

                while (change.next()) {
                    if (change.wasRemoved()) {
                        l_panelsToRemove.addAll(change.getRemoved());
                    }

                    if (change.wasAdded()) {
                        l_panelsToAdd.addAll(change.getAddedSubList());
                        // Keeps the start index of the last added range; all added panels are
                        // inserted one after another from there. For example, set(1, D) on [A, B,
                        // C] reports B removed and D added at 1, so B is removed and D's header
                        // goes to index 1, giving A, D, C.
                        l_insertPosition = change.getFrom();
                    }
                }

                // A panel that was removed and added again is handled together with the added panels
                l_panelsToRemove.removeAll(l_panelsToAdd);
                l_panelsToRemove.forEach(TabPanelSkin.this::removePanel);
                // Panels that are added while already shown lose their old header and pane first.
                l_panelsToAdd.forEach(TabPanelSkin.this::removePanel);

                for (final Panel panel : l_panelsToAdd) {
                    addPanel(l_insertPosition, panel);
                    l_insertPosition++;
                }
            }
        });
    }

    private void addPanel(final Panel panel) {
        // Appends at the end of the header row.
        addPanel(m_tabContainer.getChildren().size(), panel);
    }

    private void addPanel(int index, final Panel panel) {
        TabHeaderRegion l_tab = new TabHeaderRegion(panel);

        // The panel's own title is hidden because the tab header label already shows it.
        panel.setTitleVisible(false);

        TabContentPane l_view = new TabContentPane(panel);

        // An index outside 0..size falls back to appending. For example, an insert position of 5
        // with three headers left after removals appends as the fourth. The content pane is always
        // appended.
        m_tabContainer.getChildren().add(
                index >= 0 && index <= m_tabContainer.getChildren().size() ? index : m_tabContainer.getChildren().size(), l_tab);
        m_viewStack.getChildren().add(l_view);
    }

    /**
     * Finds the header and the content pane whose panel equals the argument and removes the first
     * match of each; a null panel, or a panel with no header, changes nothing.
     */
    private void removePanel(Panel panel) {
        if (panel != null) {
            m_tabContainer.getChildren().stream().filter(node -> ((TabHeaderRegion) node).m_panel.equals(panel)).findFirst()
                    .ifPresent(node -> {
                        m_tabContainer.getChildren().remove(node);
                        ((TabHeaderRegion) node).removeListener();
                    });
            m_viewStack.getChildren().stream().filter(node -> ((TabContentPane) node).m_panel.equals(panel)).findFirst()
                    .ifPresent(node -> {
                        // Unbinds the pane's visibility from the selection before dropping it from
                        // the stack.
                        FXUtil.unbindManagedAndVisible(node);
                        m_viewStack.getChildren().remove(node);
                    });
        }
    }

    /* NESTED CLASS */
    private class TabContentPane extends StackPane {

        /* FIELDS */
        private final Panel m_panel;

        /* CONSTRUCTORS */

        public TabContentPane(final Panel panel) {
            // The panel becomes this pane's only child.
            super(panel);
            m_panel = panel;
            setId(new StringBuilder("tab-content-").append(panel.getId()).toString());

            // The pane is shown and managed only while its panel is the selected one; the binding
            // re-evaluates on each selection change.
            FXUtil.bindManagedAndVisible((Bindings.createBooleanBinding(this::checkIsVisible,
                    getSkinnable().getSelectionModel().selectedItemProperty())), this);
        }

        /**
         * False when nothing is selected or another panel is selected.
         */
        private boolean checkIsVisible() {
            boolean l_visible = false;

            if (getSkinnable().getSelectionModel().getSelectedItem() != null
                    && m_panel.equals(getSkinnable().getSelectionModel().getSelectedItem())) {
                l_visible = true;
            }

            return l_visible;
        }
    }

    /* NESTED CLASS */
    class TabHeaderRegion extends StackPane {

        /* STATIC FIELDS */
        private static final String DEFAULT_STYLE_CLASS = "tab";

        /* FIELDS */
        private final Panel m_panel;
        private final Label m_label;
        private final Rectangle m_clip;

        private Tooltip m_tooltip;

        /**
         * Collects the graphic, title and tooltip listeners on the panel, so that removeListener
         * can dispose all three at once.
         */
        private MultiplePropertyChangeListenerHandler m_listener = new MultiplePropertyChangeListenerHandler();

        /* CONSTRUCTORS */
        public TabHeaderRegion(Panel panel) {
            m_panel = panel;

            setId(new StringBuilder("tab-").append(panel.getId()).toString());

            setAccessibleRole(AccessibleRole.TAB_ITEM);

            setFocusTraversable(true);

            getStyleClass().setAll(DEFAULT_STYLE_CLASS);

            // Marks the header as selected if its panel is already the selection; later changes
            // arrive through selectionChanged.
            pseudoClassStateChanged(SELECTED, panel.equals(getSkinnable().getSelectionModel().getSelectedItem()));

            // The header follows the panel's visible property, so a hidden panel also hides its
            // tab.
            FXUtil.bindManagedAndVisible(panel.visibleProperty(), this);

            m_clip = new Rectangle();
            // The clip starts at zero size and is kept equal to the region's size by the setWidth
            // and setHeight overrides, cutting off content that overflows the tab.
            setClip(m_clip);

            m_label = new Label(panel.getTitle().toUpperCase(), panel.getGraphic());
            m_label.getStyleClass().setAll("tab-label");
            getChildren().add(m_label);

            // Uses the panel's own tooltip if set, otherwise a new tooltip holding the upper-cased
            // title.
            m_tooltip = Optional.ofNullable(panel.getTooltip()).orElse(new Tooltip(panel.getTitle().toUpperCase()));
            Tooltip.install(this, m_tooltip);

            setOnMouseReleased(this::handleMouseReleased);

            m_listener.registerChangeListener(panel.graphicProperty(), p -> handlePropertyChanged("GRAPHIC"));
            m_listener.registerChangeListener(panel.titleProperty(), p -> handlePropertyChanged("TITLE"));
            m_listener.registerChangeListener(panel.tooltipProperty(), p -> handlePropertyChanged("TOOLTIP"));
        }

        // Keeps the clip in line with the region's size
        @Override
        protected void setWidth(final double value) {
            super.setWidth(value);
            m_clip.setWidth(value);
        }

        @Override
        protected void setHeight(final double value) {
            super.setHeight(value);
            m_clip.setHeight(value);
        }

        public Panel getPanel() {
            return m_panel;
        }

        public void selectionChanged(Panel newPanel) {

            // Selected exactly when the given panel equals this header's panel; null deselects.
            pseudoClassStateChanged(SELECTED, m_panel.equals(newPanel));
        }

        private void handlePropertyChanged(String propertyName) {
            if ("GRAPHIC".equals(propertyName)) {
                m_label.setGraphic(getPanel().getGraphic());
            } else if ("TITLE".equals(propertyName)) {
                // A null title shows as empty text.
                m_label.setText(Optional.ofNullable(getPanel().getTitle()).orElse("").toUpperCase());
            } else if ("TOOLTIP".equals(propertyName)) {

                if (m_tooltip != null) {
                    // The old tooltip is uninstalled before the field is replaced, otherwise it
                    // would stay attached to the header.
                    Tooltip.uninstall(this, m_tooltip);
                }
                // A null tooltip leaves the header without one; the title fallback from
                // construction is not recreated here.
                m_tooltip = getPanel().getTooltip();
                if (m_tooltip != null) {
                    Tooltip.install(this, m_tooltip);
                }
            }
        }

        /**
         * Disposes the three panel listeners and empties the header; removePanel calls this after
         * taking the header out of the row.
         */
        public void removeListener() {
            m_listener.dispose();
            getChildren().clear();
        }

        private void handleMouseReleased(final MouseEvent event) {
            // The SELECTED pseudo-class serves as the selection test, so clicking the current tab,
            // or a disabled panel's tab, does nothing; otherwise the panel is selected, which runs
            // handleControlPropertyChanged, and then gets focus.
            if (!m_panel.isDisabled() && !getPseudoClassStates().contains(SELECTED)) {
                getSkinnable().getSelectionModel().select(m_panel);
                m_panel.requestFocus();
            }
        }
    }

}
