/*
 * Renders a WorkflowNavigationBar as a row of arrow-shaped toggle buttons, one per item, that
 * overlap so each arrow tip points into the next step's notch. The constructor builds the buttons,
 * puts them in a single Pane and listens to the selection model. Buttons and their overflow menu
 * items write selections back into that model, while handleControlPropertyChanged pushes model
 * changes into every button. During layout, buttons that don't fit the control width leave the
 * pane, and their menu items go to an overflow toggle button placed where the first such button
 * would have been; FIRST and LAST pseudo-class states decide each button's outline.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.WorkflowNavigationBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.Observable;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.Pane;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;
import javafx.scene.shape.VLineTo;

/**
 * Skin for the {@link WorkflowNavigationBar}.
 *
 */
public class WorkflowNavigationBarSkin extends NavigationBarSkin<WorkflowNavigationBar>
{
    /**
     * Horizontal depth of each arrow tip and of the matching left notch, in pixels; shapes and the
     * overlap both derive from it.
     */
    private static final double DEFAULT_ARROW_WIDTH = 9;

    /**
     * Gap left between one button's arrow tip and the next button's notch; with the arrow depth it
     * gives an overlap of 9 - 3 = 6.
     */
    private static final double DEFAULT_SPACING = 3;

    /**
     * Exclusive group for the step buttons, so selecting one deselects the others.
     */
    private final ToggleGroup m_buttonToggleGroup;

    /**
     * Separate exclusive group for the overflow menu items; updateSelectedItem keeps both groups
     * matching the control's selection.
     */
    private final ToggleGroup m_menuItemToggleGroup;

    /**
     * One button per item, in item order, built once in the constructor; index 0 is the home
     * button.
     */
    private final List<WorkflowStepButton> m_workflowButtons;

    /**
     * Opens the menu of steps that didn't fit; it is in the pane only while a layout pass finds
     * overflow.
     */
    private final ToggleButton m_overflowMenu;
    /**
     * Menu items of the buttons that didn't fit in the latest layout; emptied at the start of each
     * pass and read by updatePseudoClassStates.
     */
    private final ObservableList<RadioMenuItem> m_overflowMenuItems;


    /**
     * Constructor.
     *
     * @param control The navigation bar
     */
    public WorkflowNavigationBarSkin(WorkflowNavigationBar control)
    {
        // The skin installs no key handling.
        super(control);

        // Both groups and both lists must exist before initializeWorkflowButtons, since each
        // button joins the groups and updatePseudoClassStates reads the overflow list.
        m_buttonToggleGroup = new ToggleGroup();
        m_menuItemToggleGroup = new ToggleGroup();
        m_workflowButtons = new ArrayList<>();
        m_overflowMenuItems = FXCollections.observableArrayList();

        initializeWorkflowButtons();
        // The overflow list is still empty here, so the first and last visible buttons get FIRST
        // and LAST and take their end shapes.
        updatePseudoClassStates();

        // Shares the list that addButtonsToNavigationbar fills, so the menu shows whatever
        // overflowed in the latest layout.
        m_overflowMenu = new WorkflowOverflowMenuButton(m_overflowMenuItems);

        m_container = new Pane();
        m_container.getStyleClass().setAll("container");
        m_container.getChildren().addAll(m_workflowButtons);
        m_container.getChildren().add(m_overflowMenu);

        // Selection changes in the control are routed by name to handleControlPropertyChanged.
        registerChangeListener(control.getSelectionModel().selectedItemProperty(), p -> handleControlPropertyChanged("SELECTED_ITEM"));

        // Replaces whatever children the superclass installed with the single container.
        getChildren().clear();
        getChildren().add(m_container);
        // Requests a layout pass so buttons are positioned and overflow is decided right away.
        control.requestLayout();
    }


    /**
     * Handles a change of the property registered under the given name.
     */
    protected void handleControlPropertyChanged(String propertyName)
    {
        // A null selection matches no item, so every button and menu item is deselected.
        if ("SELECTED_ITEM".equals(propertyName))
        {
            final NavigationBarItem l_newItem = getSkinnable().getSelectionModel().getSelectedItem();
            m_workflowButtons.forEach(b -> b.updateSelectedItem(l_newItem));
        }
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected void addButtonsToNavigationbar()
    {
        final NavigationBar l_navigation = getSkinnable();
        final double l_overlap = computeOverlap();

        // Available width is the control width minus the left and right insets.
        double l_totalLength = snapSize(l_navigation.getWidth()) - snappedLeftInset() - snappedRightInset();
        double l_totalWidth = 0;
        boolean l_hasOverflow = false;

        // First pass only decides whether overflow occurs: it sums visible widths, less one
        // overlap for every index past 0, and stops at the first excess.
        for (int i = 0; i < m_workflowButtons.size(); i++)
        {
            final WorkflowStepButton l_button = m_workflowButtons.get(i);
            if (l_button.isVisible())
            {
                l_totalWidth += snapSize(l_button.prefWidth(-1)) - (i > 0 ? l_overlap : 0);
                if (l_totalWidth > l_totalLength)
                {
                    l_hasOverflow = true;
                    break;
                }
            }
        }

        if (l_hasOverflow)
        {
            // Reserves room for the overflow button, which also slides under its left neighbour.
            // Example: width 300 and four visible 100 px buttons give 100, 194, 288, 382, so
            // overflow; a 40 px overflow button leaves 300 - (40 - 6) = 266.
            l_totalLength -= snapSize(m_overflowMenu.prefWidth(-1)) - l_overlap;
        }

        // When everything fits, the loop below ends without adding the overflow button and the
        // overflow list stays empty.
        l_totalWidth = 0;
        int l_pos = 0;
        // Rebuilt from scratch each pass; fitting buttons are re-added, the rest only contribute
        // menu items.
        m_overflowMenuItems.clear();
        m_container.getChildren().clear();

        for (int i = 0; i < m_workflowButtons.size(); i++)
        {
            final WorkflowStepButton l_button = m_workflowButtons.get(i);
            if (l_button.isVisible())
            {
                final double l_buttonWidth = snapSize(l_button.prefWidth(-1));
                l_totalWidth += l_buttonWidth;
                // l_pos counts buttons already placed, each hiding l_overlap under its neighbour,
                // so this button would end at l_totalWidth - l_pos * l_overlap. In the example the
                // second ends at 200 - 6 = 194 and fits; the third ends at 300 - 12 = 288, over
                // 266.
                if ((l_totalWidth - l_pos * l_overlap) <= l_totalLength)
                {
                    m_container.getChildren().add(l_button);

                    // Left edge is that end minus the button width: 0 for the first button, 100 -
                    // 6 = 94 for the second.
                    l_button.relocate(l_totalWidth - l_buttonWidth - (l_pos * l_overlap), 0);
                    l_pos++;
                }
                else
                {
                    // Add all overflow elements to overflow menu
                    for (int j = i; j < m_workflowButtons.size(); j++)
                    {
                        // Every button from this index on goes to the menu, invisible ones
                        // included; their menu items are bound to the button's visibility and stay
                        // hidden.
                        m_overflowMenuItems.add(m_workflowButtons.get(j).getOverflowMenuItem());
                    }
                    m_container.getChildren().add(m_overflowMenu);

                    // Takes the slot the first non-fitting button would have had: 300 - 100 - 12 =
                    // 188 in the example.
                    m_overflowMenu.relocate(l_totalWidth - l_buttonWidth - (l_pos * l_overlap), 0);

                    // End here
                    return;
                }
            }
        }
    }


    /**
     * Each element slides 6 px under its left neighbour, so its 9 px notch ends 3 px past that
     * neighbour's arrow tip.
     */
    private double computeOverlap()
    {
        return DEFAULT_ARROW_WIDTH - DEFAULT_SPACING;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        // Smallest useful width: the first button plus the overflow button, overlapped once. Needs
        // at least one item, since get(0) throws IndexOutOfBoundsException on an empty list.
        return leftInset + snapSize(m_workflowButtons.get(0).prefWidth(-1)) + snapSize(m_overflowMenu.prefWidth(-1)) - computeOverlap() + rightInset;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        // Unbounded so the bar can stretch; extra width only lets more buttons fit.
        return Double.MAX_VALUE;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        final double l_overlap = computeOverlap();
        // Sums every button, visible or not, with one overlap per join: three 100 px buttons give
        // 100 + 94 + 94 = 288.
        double prefWidth = snapSize(m_workflowButtons.get(0).prefWidth(-1));
        for (int i = 1; i < m_workflowButtons.size(); i++)
        {
            prefWidth += snapSize(m_workflowButtons.get(i).prefWidth(-1)) - l_overlap;
        }
        return leftInset + prefWidth + rightInset;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected double computeMinHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        // Height is fixed: min, pref and max all return the preferred height.
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected double computeMaxHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
    }


    /**
     * Determines the height needed, based on given width and insets.
     *
     * @param width Width of the content area
     * @param topInset Top inset
     * @param rightInset Right inset
     * @param bottomInset Bottom inset
     * @param leftInset Left inset
     */
    @Override
    protected double computePrefHeight(double width, double topInset, double rightInset, double bottomInset, double leftInset)
    {
        // The first button's preferred height sets the height of the whole row.
        return topInset + snapSize(m_workflowButtons.get(0).prefHeight(-1)) + bottomInset;
    }


    /**
     * React to changes on an items visibility.
     *
     * @param observable Observable containing the changed value.
     * @param oldValue Old value
     * @param newValue New value
     */
    @Override
    protected void handleItemVisibilityChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
    {
        // FIRST and LAST are refreshed before the superclass handling runs, so shapes match the
        // new set of visible buttons.
        updatePseudoClassStates();

        super.handleItemVisibilityChanged(observable, oldValue, newValue);
    }


    private void initializeWorkflowButtons()
    {
        final List<NavigationBarItem> l_items = getSkinnable().getItemsUnmodifiable();
        for (int i = 0; i < l_items.size(); i++)
        {
            // The index makes item 0 the home button and gives the others index-based fallback
            // ids.
            m_workflowButtons.add(new WorkflowStepButton(l_items.get(i), i));
        }
    }


    private void updatePseudoClassStates()
    {
        // Only the first visible button gets FIRST and all others lose it; invisible leading
        // buttons are skipped.
        boolean l_foundFirst = false;
        for (WorkflowStepButton l_workflowStepButton : m_workflowButtons)
        {
            if (!l_foundFirst && l_workflowStepButton.isVisible())
            {
                l_workflowStepButton.pseudoClassStateChanged(FIRST, true);
                l_foundFirst = true;
            }
            else
            {
                l_workflowStepButton.pseudoClassStateChanged(FIRST, false);
            }
        }

        boolean l_foundLast = false;

        // LAST is assigned only while nothing has overflowed; otherwise the states from earlier
        // calls are left unchanged.
        if (m_overflowMenuItems.isEmpty())
        {
            // Scans from the end so the last visible button gets LAST.
            for (int i = m_workflowButtons.size() - 1; i >= 0; i--)
            {
                final WorkflowStepButton l_button = m_workflowButtons.get(i);

                if (!l_foundLast && l_button.isVisible())
                {
                    l_button.pseudoClassStateChanged(LAST, true);
                    l_foundLast = true;
                }
                else
                {
                    l_button.pseudoClassStateChanged(LAST, false);
                }
            }
        }
    }


    /**
     * Button for the control bar.
     */
    private class WorkflowStepButton extends ToggleButton
    {
        private static final String DEFAULT_STYLE_CLASS = "wf-step-btn";

        /**
         * Compared with the selected item to decide this button's selected state.
         */
        private final NavigationBarItem m_item;

        /**
         * Mirrors the FIRST pseudo-class; its listener rebuilds the shape on change.
         */
        private final BooleanProperty m_firstElement;

        /**
         * Mirrors the LAST pseudo-class; its listener rebuilds the shape on change.
         */
        private final BooleanProperty m_lastElement;

        /**
         * Stands in for this button in the overflow menu, bound to its id, text, visibility and
         * disabled state.
         */
        private final RadioMenuItem m_overflowMenuItem;


        public WorkflowStepButton(final NavigationBarItem item, int index)
        {
            // Initial text is the upper-cased label, with a null label treated as empty; item
            // itself must not be null.
            super(Optional.ofNullable(item.getLabel()).orElse("").toUpperCase());

            m_firstElement = new SimpleBooleanProperty(this, "firstElement", false);
            m_lastElement = new SimpleBooleanProperty(this, "lastElement", false);

            m_item = item;

            getStyleClass().setAll("navbar-btn", DEFAULT_STYLE_CLASS);
            if (index > 0)
            {
                // A null or empty item id falls back to "navbar-" plus the index, for example
                // "navbar-2"; the text keeps following the label.
                idProperty().bind(Bindings.createStringBinding(() -> item.getId() != null && !item.getId().isEmpty()
                        ? item.getId()
                        : "navbar-" + index, item.idProperty()));

                textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(item.getLabel()).orElse("").toUpperCase(), item.labelProperty()));
            }
            else
            {
                // The first step is the home button: icon only, text cleared, fallback id
                // "navbar-home".
                idProperty().bind(Bindings.createStringBinding(() -> item.getId() != null && !item.getId().isEmpty()
                        ? item.getId()
                        : "navbar-home", item.idProperty()));
                getStyleClass().add("navbar-home-btn");
                setGraphic(new GlyphIcon(FontAwesomeGlyphs.HOME));
                setText("");
            }

            // Inform the selection model whenever this step gets selected
            final ChangeListener<Boolean> l_selectionChangedListener =
                    (observable, oldValue, newValue) -> {
                        // Only selection is forwarded; deselection caused by the toggle group is
                        // ignored.
                        if (newValue)
                        {
                            getSkinnable().getSelectionModel().select(m_item);
                        }
                    };

            final boolean l_isSelected = item.equals(getSkinnable().getSelectionModel().getSelectedItem());
            setShape(createButtonShape());
            // Joining the group before setSelected lets the group record the initial selection;
            // the listener is added afterwards, so this initial state is not written back to the
            // selection model.
            setToggleGroup(m_buttonToggleGroup);
            setSelected(l_isSelected);
            selectedProperty().addListener(l_selectionChangedListener);

            visibleProperty().bind(item.visibleProperty());
            disableProperty().bind(item.disabledProperty());

            // Uses the item's tooltip, else a new tooltip with the label when it is non-empty,
            // else none; recomputed when the tooltip or label changes.
            tooltipProperty().bind(Bindings.createObjectBinding(() -> {
                if (item.getTooltip() != null)
                {
                    return item.getTooltip();
                }
                if (!Optional.ofNullable(item.getLabel()).orElse("").isEmpty())
                {
                    return new Tooltip(item.getLabel());
                }
                return null;
            }, item.tooltipProperty(), item.labelProperty()));

            // Pseudo-class states form an observable set, so this re-evaluates whenever
            // updatePseudoClassStates toggles FIRST.
            m_firstElement.bind(Bindings.createBooleanBinding(() -> getPseudoClassStates().contains(FIRST), getPseudoClassStates()));
            m_firstElement.addListener((observable, oldValue, newValue) -> setShape(createButtonShape()));
            m_lastElement.bind(Bindings.createBooleanBinding(() -> getPseudoClassStates().contains(LAST), getPseudoClassStates()));
            m_lastElement.addListener((observable, oldValue, newValue) -> setShape(createButtonShape()));

            m_overflowMenuItem = new RadioMenuItem();
            m_overflowMenuItem.idProperty().bind(idProperty());
            m_overflowMenuItem.textProperty().bind(textProperty());
            m_overflowMenuItem.visibleProperty().bind(visibleProperty());
            m_overflowMenuItem.disableProperty().bind(disabledProperty());
            // Uses the menu group and the same listener, so picking a menu entry selects the item
            // just like clicking the button.
            m_overflowMenuItem.setToggleGroup(m_menuItemToggleGroup);
            m_overflowMenuItem.setSelected(l_isSelected);
            m_overflowMenuItem.selectedProperty().addListener(l_selectionChangedListener);
        }


        public void updateSelectedItem(final NavigationBarItem item)
        {
            // Keeps button and menu item in step; a null item deselects both.
            final boolean l_isSelected = m_item.equals(item);
            setSelected(l_isSelected);
            m_overflowMenuItem.setSelected(l_isSelected);
        }


        private boolean isFirstElement()
        {
            return m_firstElement.get();
        }


        private boolean isLastElement()
        {
            return m_lastElement.get();
        }


        public RadioMenuItem getOverflowMenuItem()
        {
            return m_overflowMenuItem;
        }


        /**
         * Outline bound to the button's size: top edge, arrow tip at mid-height unless LAST (then
         * a straight right edge), bottom edge, and a left notch unless FIRST. A 100x30 middle
         * button gives (0,0), (91,0), (100,15), (91,30), (0,30), (9,15).
         */
        private Path createButtonShape()
        {
            final Path l_path = new Path(new MoveTo(0, 0));

            final HLineTo l_hline1 = new HLineTo();
            if (isLastElement())
            {
                l_hline1.xProperty().bind(widthProperty());
            }
            else
            {
                l_hline1.xProperty().bind(widthProperty().subtract(DEFAULT_ARROW_WIDTH));
            }
            l_path.getElements().add(l_hline1);
            if (!isLastElement())
            {
                final LineTo l_line1 = new LineTo();
                l_line1.xProperty().bind(l_hline1.xProperty().add(DEFAULT_ARROW_WIDTH));
                l_line1.yProperty().bind(heightProperty().divide(2));
                l_path.getElements().add(l_line1);
                final LineTo l_line2 = new LineTo();
                l_line2.xProperty().bind(l_hline1.xProperty());
                l_line2.yProperty().bind(heightProperty());
                l_path.getElements().add(l_line2);
            }
            else
            {
                final VLineTo l_vline1 = new VLineTo();
                l_vline1.yProperty().bind(heightProperty());
                l_path.getElements().add(l_vline1);
            }
            l_path.getElements().add(new HLineTo(0));
            if (!isFirstElement())
            {
                final LineTo l_line3 = new LineTo();
                l_line3.setX(DEFAULT_ARROW_WIDTH);
                l_line3.yProperty().bind(heightProperty().divide(2));
                l_path.getElements().add(l_line3);
            }
            l_path.getElements().add(new ClosePath());
            return l_path;
        }


        /**
         * {@inheritDoc}
         */
        @Override
        public void fire()
        {
            // Fires only when ungrouped or not yet selected, so clicking the selected step leaves
            // it selected and the selection never goes empty.
            if (getToggleGroup() == null || !isSelected())
            {
                super.fire();
            }
        }
    }

    /**
     * Drawn as a final segment: straight right edge and a left notch that fits the preceding
     * arrow.
     */
    private class WorkflowOverflowMenuButton extends OverflowMenuToggleButton
    {
        public WorkflowOverflowMenuButton(ObservableList<RadioMenuItem> items)
        {
            super(items);

            setShape(createShape());
        }


        private Path createShape()
        {
            // A 40x30 overflow button gives the points (0,0), (40,0), (40,30), (0,30), (9,15).
            final Path l_path = new Path(new MoveTo(0, 0));

            final HLineTo l_hline1 = new HLineTo();
            l_hline1.xProperty().bind(widthProperty());
            l_path.getElements().add(l_hline1);

            final VLineTo l_vline1 = new VLineTo();
            l_vline1.yProperty().bind(heightProperty());
            l_path.getElements().add(l_vline1);

            l_path.getElements().add(new HLineTo(0));

            final LineTo l_line3 = new LineTo();
            l_line3.setX(DEFAULT_ARROW_WIDTH);
            l_line3.yProperty().bind(heightProperty().divide(2));
            l_path.getElements().add(l_line3);

            l_path.getElements().add(new ClosePath());

            return l_path;
        }
    }
}
