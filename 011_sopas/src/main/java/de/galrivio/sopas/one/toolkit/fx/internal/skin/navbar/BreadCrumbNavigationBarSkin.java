/*
 * Renders a breadcrumb navigation bar: a toggle for a navigation panel, a home button for the
 * control's first item, and one crumb button per item on the path from the root to the selected
 * item, with the root and home item left out. Each selection change disposes the crumb buttons and
 * rebuilds them. Each layout pass (addButtonsToNavigationbar) measures the crumbs against the bar
 * width and moves middle crumbs into the overflow button's menu when they don't fit. It then
 * places each node after the home button so it overlaps its left neighbour by 7 pixels. Crumbs for
 * items with children open a popup of child items, and leaf crumbs select their item. The panel
 * lives in a glass pane attached to the control's navigation-pane parent and moves whenever that
 * parent changes.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.BreadCrumbNavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;
import de.galrivio.sopas.one.toolkit.fx.utils.MultiplePropertyChangeListenerHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.geometry.Side;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.VLineTo;

/**
 * Skin to render navigation bar items in a BreadCrumbs manner.
 *
 */
public class BreadCrumbNavigationBarSkin extends NavigationBarSkin<BreadCrumbNavigationBar> {
	/**
	 * Crumbs overlap by DEFAULT_OVERLAP minus DEFAULT_SPACING (10 - 3 = 7 pixels, see
	 * computeOverlap), so the sloped edges of neighbouring buttons interlock; the 10 equals the
	 * slope width used in the button shapes.
	 */
	private static final double DEFAULT_OVERLAP = 10d;
	/**
	 * Gap after the open-navigation toggle, before the home button, in width sums and placement.
	 */
	private static final double DEFAULT_SPACING = 3d;

	private static final String NAVIGATION_TOGGLE_STYLECLASS = "navigation-toggle";

	/** Shows/hides the navigation panel */
	private final ToggleButton m_openNavigationPanelButton;

	/** Brings the user back to the root node in the navigation bar */
	private final BreadCrumbNavigationBarButton m_homeButton;

	/** The list of breadcrumb buttons */
	private final ObservableList<BreadCrumbNavigationBarButton> m_breadcrumbs;

	/** The toggle group for the breadcrumb buttons */
	private final ToggleGroup m_breadcrumbsToggleGroup = new ToggleGroup();

	/** The breadcrumbs overflow button */
	private final BreadCrumbOverflowButton m_breadcrumbOverflowButton;

	/** The items to show within the popup when the breadcrumb overflow button is activated */
	private final ObservableList<MenuItem> m_overflowMenuItems;

	/** The glass pane hosting the navigation panel */
	private final NavigationPane m_navigationPane;

	/** The navigation panel shown within the navigation pane */
	private final BreadCrumbNavigationPanel m_navigationPanel;

	/**
	 * Requires the control to have at least one item, since the home button is built from item 0.
	 */
	public BreadCrumbNavigationBarSkin(BreadCrumbNavigationBar control) {
		// The skin installs no key handling.
		super(control);

		m_openNavigationPanelButton = new ToggleButton(null,new GlyphIcon(FontAwesomeGlyphs.BARS));
		m_openNavigationPanelButton.getStyleClass().setAll(NAVIGATION_TOGGLE_STYLECLASS, "navbar-btn");
		m_openNavigationPanelButton.setOnAction(event -> handleOpenNavigationClicked(event));

		// Item 0 becomes the home button; constructFlatPath stops at this item, so it never
		// appears as a crumb as well.
		m_homeButton = new LeafBreadCrumbNavigationBarButton(control.getItemsUnmodifiable().get(0), true);
		// FIRST is set once and never cleared, giving the home button a flat left edge.
		m_homeButton.pseudoClassStateChanged(FIRST, true);

		m_breadcrumbs = FXCollections.observableArrayList();
		m_overflowMenuItems = FXCollections.observableArrayList();

		// The overflow button keeps this same list, so the items that addButtonsToNavigationbar
		// puts into it are what its popup shows the next time it opens.
		m_breadcrumbOverflowButton = new BreadCrumbOverflowButton(m_overflowMenuItems);

		m_container = new Pane();
		m_container.getStyleClass().setAll("container");

		getChildren().add(m_container);

		m_navigationPane = new NavigationPane();

		// Without a parent the glass pane stays detached until navigationPaneParentProperty is
		// set, which updateRootPanel handles.
		if (control.getNavigationPaneParent() != null) {
			control.getNavigationPaneParent().getChildren().add(m_navigationPane);
			FXUtil.setAnchor(m_navigationPane, 0d);
		}

		// The panel is given the pane before setNavigationPanel is called, so the pane's
		// visibility can follow the panel's state.
		m_navigationPanel = new BreadCrumbNavigationPanel(control, m_navigationPane);
		m_navigationPane.setNavigationPanel(m_navigationPanel);
		// Keeps the toggle's selected state in step with the panel, including when the panel
		// closes through a click on the glass pane rather than through the toggle.
		m_navigationPanel.stateProperty().addListener((observable, oldState, newState) -> m_openNavigationPanelButton.setSelected(m_navigationPanel.isOpen()));
		m_navigationPane.getChildren().add(m_navigationPanel);

		// Each selection change rebuilds the crumbs through handleControlPropertyChanged.
		registerChangeListener(control.getSelectionModel().selectedItemProperty(), p -> handleControlPropertyChanged("SELECTED_ITEM"));

		control.navigationPaneParentProperty().addListener((observable, oldRoot, newRoot) -> updateRootPanel(observable, oldRoot, newRoot));
		// The handler sits on the root item; the event overload of updateBreadCrumbs then
		// refreshes crumb menus without rebuilding the buttons.
		control.getRoot().addEventHandler(NavigationBarItem.CHILDREN_MODIFICATION_EVENT, event -> updateBreadCrumbs(event));

		// updateBreadCrumbs clears the container, so the overflow button must be added after it;
		// later rebuilds drop it again, and addButtonsToNavigationbar adds it back only when
		// crumbs overflow.
		updateBreadCrumbs();

		m_container.getChildren().add(m_breadcrumbOverflowButton);

		// Requests a layout pass so addButtonsToNavigationbar positions the freshly built nodes.
		control.requestLayout();
	}

	/**
	 * Opens or closes the panel; the toggle's selected state is then set from isOpen by the state
	 * listener installed in the constructor.
	 */
	private void handleOpenNavigationClicked(final ActionEvent event) {
		if (m_navigationPanel.isOpen()) {
			m_navigationPanel.close();
		} else {
			m_navigationPanel.open();
		}
	}

	/**
	 * Moves the glass pane from the old parent to the new one, so at most one of them hosts it; a
	 * null new parent leaves it detached.
	 */
	private void updateRootPanel(final ObservableValue<? extends AnchorPane> observable, final AnchorPane oldRoot, final AnchorPane newRoot) {
		if (oldRoot != null) {
			oldRoot.getChildren().remove(m_navigationPane);
		}

		if (newRoot != null) {
			newRoot.getChildren().add(m_navigationPane);
			FXUtil.setAnchor(m_navigationPane, 0d);
		}
	}

	/** Updates the breadcrumb button items, its event handlers etc. */
	private void updateBreadCrumbs() {
		final BreadCrumbNavigationBar l_control = getSkinnable();
		// Old buttons are disposed before clearing so they leave the shared toggle group and stop
		// reacting to their items.
		m_breadcrumbs.forEach(b -> b.dispose());
		m_breadcrumbs.clear();
		// Example: with root > A > B and B selected, constructFlatPath returns [A, B], giving two
		// crumbs after the home button.
		m_breadcrumbs.setAll(constructFlatPath(l_control.getSelectionModel().getSelectedItem()).stream()
				.map(this::createBreadCrumbButton)
				.collect(Collectors.toList()));

		// With no crumbs the home button is also the last element, which makes its right edge
		// flat.
		m_homeButton.pseudoClassStateChanged(LAST, m_breadcrumbs.isEmpty());
		// The home button is selected only when the selected item is the home item itself.
		m_homeButton.setSelected(m_homeButton.getItem().equals(getSkinnable().getSelectionModel().getSelectedItem()));

		final int l_lastElement = m_breadcrumbs.size() - 1;

		// Only the last crumb gets a flat right edge; the others keep the sloped edge.
		if (l_lastElement >= 0) {
			m_breadcrumbs.get(l_lastElement).pseudoClassStateChanged(LAST, true);
		}

		// Rebuilds the children in display order; the overflow button is left out here and added
		// by addButtonsToNavigationbar when needed.
		m_container.getChildren().clear();
		m_container.getChildren().addAll(m_openNavigationPanelButton, m_homeButton);

		if (!m_breadcrumbs.isEmpty()) {
			// will cause layout computations
			m_container.getChildren().addAll(m_breadcrumbs);
		}
	}

	/**
	 * Refreshes the menus of the breadcrumbs when the children of a displayed item change
	 */
	private void updateBreadCrumbs(final NavigationBarItem.NavigationModificationEvent event) {
		// Events without an item or a change are ignored.
		if ((event.getItem() == null) || (event.getChange() == null)) {
			return;
		}

		// Reacts only when the modified item is shown as a crumb; then every parent crumb rebuilds
		// its menu, not just the one for the changed item.
		if (m_breadcrumbs.stream().anyMatch(b -> b.getItem().equals(event.getItem()))) {
			for (int i = 0; i < m_breadcrumbs.size(); i++) {
				// Every crumb except the last is an ancestor of the selected item, so it had
				// children when it was created. That makes it a parent button; the last one is
				// a parent button only if it had children when it was created.
				if (m_breadcrumbs.get(i) instanceof ParentBreadCrumbNavigationBarButton) {
					final ParentBreadCrumbNavigationBarButton l_item = (ParentBreadCrumbNavigationBarButton) m_breadcrumbs.get(i);
					l_item.updateMenu();
				}
			}
		}
	}

	/**
	 * Walks parents upward and prepends each ancestor, so the list runs root-side first; it stops
	 * at the root (no parent) and at the home item, neither of which is included, and a null item
	 * gives an empty list.
	 */
	private List<NavigationBarItem> constructFlatPath(final NavigationBarItem item) {
		final List<NavigationBarItem> l_path = new ArrayList<>();

		// the root item is represented by the home button and thus not part of the path
		if (item != null) {
			if ((item.getParent() != null) && !item.equals(m_homeButton.getItem())) {
				l_path.add(item);
				l_path.addAll(0, constructFlatPath(item.getParent()));
			}
		}

		return l_path;
	}

	private BreadCrumbNavigationBarButton createBreadCrumbButton(NavigationBarItem item) {
		// Parent or leaf is decided once, at creation, from whether the item has children at that
		// moment.
		return item.hasChildren() ? new ParentBreadCrumbNavigationBarButton(item) : new LeafBreadCrumbNavigationBarButton(item);
	}

	/**
	 * Selection changes refresh the base skin first, then rebuild the crumbs.
	 */
	protected void handleControlPropertyChanged(String property) {
		if ("SELECTED_ITEM".equals(property)) {
			forceUpdate();
			updateBreadCrumbs();

		}
	}

	/**
	 * Lays out the nodes in two passes. First it adds toggle, spacing, home and each crumb minus
	 * the overlap to test whether all crumbs fit the inner width. If not, it recounts with the
	 * overflow button and last crumb reserved and moves crumbs into the overflow menu, from the
	 * first that no longer fits up to the last crumb, which is excluded. Example: toggle 30, home
	 * 40, three 80-wide crumbs and inner width 200 give 73 + 73 + 73 = 219 > 200, so the crumbs
	 * overflow.
	 */
	@Override
	protected void addButtonsToNavigationbar() {
		final BreadCrumbNavigationBar l_navigationBar = getSkinnable();
		final double l_overlap = computeOverlap();
		final double l_openNavigationButtonSize = snapSize(m_openNavigationPanelButton.prefWidth(-1d));
		final double l_homeButtonSize = snapSize(m_homeButton.prefWidth(-1d));
		final double l_totalLength = snapSize(l_navigationBar.getWidth()) - snappedLeftInset() - snappedRightInset();
		double l_totalWidth = l_openNavigationButtonSize + DEFAULT_SPACING + l_homeButtonSize;
		boolean l_hasOverflow = false;
		int i = 0;

		// check whether we need the overflow menu or not
		for (; i < m_breadcrumbs.size(); i++) {
			l_totalWidth += snapSize(m_breadcrumbs.get(i).prefWidth(-1d)) - l_overlap;

			if (l_totalWidth > l_totalLength) {
				l_hasOverflow = true;
				break;
			}
		}

		m_overflowMenuItems.clear();
		// Capacity covers the home button, the overflow button and every crumb.
		final List<Node> l_nodes = new ArrayList<>(m_breadcrumbs.size() + 2);
		l_nodes.add(m_homeButton);

		if (l_hasOverflow) {
			final int l_lastBreadCrumbIndex = m_breadcrumbs.size() - 1;
			// Continuing the example with a 30-wide overflow button: 30 + 3 + 40 + 30 = 103, and
			// the last crumb adds 73 for 176.
			l_totalWidth = snapSize(m_openNavigationPanelButton.prefWidth(-1d)) + DEFAULT_SPACING;	// space between open navigation panel button and home button
			l_totalWidth += snapSize(m_homeButton.prefWidth(-1d));
			l_totalWidth += snapSize(m_breadcrumbOverflowButton.prefWidth(-1d));	// account for overflow button size

			// account for the last breadcrumb, which is always shown
			if (l_lastBreadCrumbIndex >= 0) {
				l_totalWidth += snapSize(m_breadcrumbs.get(l_lastBreadCrumbIndex).prefWidth(-1d)) - l_overlap;
			}

			// width of last breadcrumb already included within overflow computation
			int l_index = 0;

			// In the example, crumb 0 brings the sum to 249 > 200, so l_index is 0; l_index also
			// stays 0 when no crumb exceeds the width.
			for (i = 0; i < l_lastBreadCrumbIndex; i++) {
				l_totalWidth += snapSize(m_breadcrumbs.get(i).prefWidth(-1d)) - l_overlap;

				if (l_totalWidth > l_totalLength) {
					l_index = i;
					break;
				}
			}

			// Crumbs from l_index up to the last one are represented by their overflow menu items;
			// in the example crumbs 0 and 1 go there, leaving home, overflow button and crumb 2
			// visible.
			m_breadcrumbs.subList(l_index, l_lastBreadCrumbIndex).stream().map(b -> b.getOverflowMenuItem()).forEach(m_overflowMenuItems::add);

			// collect nodes
			l_nodes.addAll(m_breadcrumbs.subList(0, l_index));
			l_nodes.add(m_breadcrumbOverflowButton);
			l_nodes.add(m_breadcrumbs.get(l_lastBreadCrumbIndex));
		} else {
			l_nodes.addAll(m_breadcrumbs);
		}

		// The second pass places nodes left to right, and each node shifts left by one more
		// overlap than the node before it.
		l_totalWidth = snapSize(m_openNavigationPanelButton.prefWidth(-1d)) + DEFAULT_SPACING;
		m_container.getChildren().clear();
		m_container.getChildren().add(m_openNavigationPanelButton);

		// relocate every breadcrumb child
		for (i = 0; i < l_nodes.size(); i++) {
			final Node l_button = l_nodes.get(i);
			final double l_buttonWidth = snapSize(l_button.prefWidth(-1d));
			l_totalWidth += l_buttonWidth;

			m_container.getChildren().add(l_button);
			// Example: toggle 30, home 40, overflow 30 and last crumb 80 give x = 33 for home (73
			// - 40), 66 for the overflow button (103 - 30 - 7) and 89 for the crumb (183 - 80 -
			// 14), each overlapping its left neighbour by 7.
			l_button.relocate(l_totalWidth - l_buttonWidth - (i * l_overlap), 0d);
		}
	}

	/**
	 * 10 - 3 = 7 pixels.
	 */
	private double computeOverlap() {
		return DEFAULT_OVERLAP - DEFAULT_SPACING;
	}

	/**
	 * The minimum keeps the toggle, the home button and the last crumb, plus the overflow button
	 * when there are two or more crumbs; overlaps and spacing are not subtracted. Example: 30 + 40
	 * + 80 + 30 = 180 with zero insets.
	 */
	protected double computeMinWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		double l_minWidth = leftInset + snapSize(m_openNavigationPanelButton.prefWidth(-1d)) + snapSize(m_homeButton.prefWidth(-1d)) + rightInset;
		final int l_lastBreadcrumbIndex = m_breadcrumbs.size() - 1;

		// we display at least the last element of the breadcrumbs if the size is too small
		if (l_lastBreadcrumbIndex >= 0) {
			l_minWidth += snapSize(m_breadcrumbs.get(l_lastBreadcrumbIndex).prefWidth(-1d));
		}

		// with more than one breadcrumb, an overflow button may be shown
		if (l_lastBreadcrumbIndex >= 1) {
			l_minWidth += snapSize(m_breadcrumbOverflowButton.prefWidth(-1d));
		}

		return l_minWidth;
	}

	protected double computeMaxWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		return Double.MAX_VALUE; // no upper bounds
	}

	/**
	 * Adds all crumbs, with only the first one not overlapped; the spacing after the toggle is not
	 * counted here.
	 */
	protected double computePrefWidth(final double height, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		final double l_overlap = computeOverlap();
		double l_prefWidth = leftInset + snapSize(m_openNavigationPanelButton.prefWidth(-1d)) + snapSize(m_homeButton.prefWidth(-1d)) + rightInset;

		for (int i = 0; i < m_breadcrumbs.size(); i++) {
			l_prefWidth += snapSize(m_breadcrumbs.get(i).prefWidth(-1d)) - ((i > 0) ? l_overlap : 0d);
		}

		return l_prefWidth;
	}

	/**
	 * Min, max and pref height all equal the toggle's preferred height plus insets, so the bar
	 * keeps one fixed height.
	 */
	@Override
	protected double computeMinHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computeMaxHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
	}

	@Override
	protected double computePrefHeight(final double width, final double topInset, final double rightInset, final double bottomInset, final double leftInset) {
		return topInset + snapSize(m_openNavigationPanelButton.prefHeight(-1d)) + bottomInset;
	}

	/**
	 * Glass pane around the navigation panel; it is managed and visible only while the panel is
	 * opening, opened or closing, and a mouse click delivered to it closes the panel.
	 */
	private static class NavigationPane extends Pane {
		public NavigationPane() {
			getStyleClass().setAll("breadcrumb-glasspane");
		}

		public void setNavigationPanel(BreadCrumbNavigationPanel navigationPanel) {
			FXUtil.bindManagedAndVisible(Bindings.createBooleanBinding(() -> navigationPanel
					.hasState(BreadCrumbNavigationPanel.State.OPENING,
							BreadCrumbNavigationPanel.State.OPENED,
							BreadCrumbNavigationPanel.State.CLOSING), navigationPanel.stateProperty()), this);

			addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
				// clicking the glass pane closes the navigation panel
				navigationPanel.close();
			});
		}
	}

	/**
	 * Base crumb toggle: it holds its item, joins the skin's toggle group, and redraws its outline
	 * whenever the FIRST or LAST pseudo class changes.
	 */
	private abstract class BreadCrumbNavigationBarButton extends ToggleButton {
		private static final String DEFAULT_STYLE_CLASS = "breadcrumb-btn";

		private final NavigationBarItem m_item;

		/** True if being rendered as the first element (or the only element) in the breadcrumb */
		private final BooleanProperty m_firstElement = new SimpleBooleanProperty(this, "firstElement", false);

		/** True if being rendered as the last element (or the only element) in the breadcrumb */
		private final BooleanProperty m_lastElement = new SimpleBooleanProperty(this, "lastElement", false);

		/**
		 * Receives every listener this button registers; dispose calls its dispose.
		 */
		private MultiplePropertyChangeListenerHandler m_listener = new MultiplePropertyChangeListenerHandler();

		public BreadCrumbNavigationBarButton(final NavigationBarItem item, final boolean home) {
			super(item.getLabel(), null);

			m_item = item;
			getStyleClass().setAll("navbar-btn", DEFAULT_STYLE_CLASS);

			if (!home) {
				// Non-home crumbs show the label in upper case and track label changes; a null
				// label shows as empty text.
				textProperty().bind(Bindings.createStringBinding(() -> (Optional.ofNullable(item.getLabel()).orElse("")).toUpperCase(), item.labelProperty()));
			} else {
				// The home button shows only an icon.
				setGraphic(new GlyphIcon(FontAwesomeGlyphs.HOME));
				setText("");

				getStyleClass().add("navbar-home-btn");
			}

			// The pseudo-class set itself is the binding dependency, so these flags recompute
			// whenever FIRST or LAST is toggled, and the listeners then redraw the shape.
			m_firstElement.bind(Bindings.createBooleanBinding(() -> getPseudoClassStates().contains(FIRST), getPseudoClassStates()));
			m_firstElement.addListener((observable, oldValue, newValue) -> updateShape());
			m_lastElement.bind(Bindings.createBooleanBinding(() -> getPseudoClassStates().contains(LAST), getPseudoClassStates()));
			m_lastElement.addListener((observable, oldValue, newValue) -> updateShape());

			idProperty().bind(item.idProperty());
			tooltipProperty().bind(item.tooltipProperty());
			// One toggle group for all crumbs keeps at most one of them selected.
			setToggleGroup(m_breadcrumbsToggleGroup);

			registerChangeListener(item.labelProperty(), "LABEL");
			registerChangeListener(item.visibleProperty(), "VISIBLE");
			updateShape();
		}

		protected void registerChangeListener(ObservableValue<?> property, String reference) {
			m_listener.registerChangeListener(property, p -> handlePropertyChanged(reference));
		}

		/**
		 * A label change refreshes the skin; any visibility change, to shown or to hidden, selects
		 * the home item.
		 */
		protected void handlePropertyChanged(String property) {
			if ("LABEL".equals(property)) {
				BreadCrumbNavigationBarSkin.this.forceUpdate();
			} else if ("VISIBLE".equals(property)) {
				// in case the selected item is gone, select the home button as this element is always visible
				getSkinnable().getSelectionModel().select(m_homeButton.getItem());
			}
		}

		/**
		 * Leaving the toggle group stops the discarded button from affecting the selection of the
		 * new buttons.
		 */
		public void dispose() {
			setToggleGroup(null);
			m_listener.dispose();
		}

		protected boolean isLastElement() {
			return m_lastElement.get();
		}

		protected boolean isFirstElement() {
			return m_firstElement.get();
		}

		public NavigationBarItem getItem() {
			return m_item;
		}

		public abstract MenuItem getOverflowMenuItem();

		private void updateShape() {
			setShape(createButtonShape());
		}

		/**
		 * Example for a middle crumb of width w and height h: (10,0) to (w,0) to (w-10,h) to (0,h)
		 * and back, so both side edges slope 10 pixels; the first crumb starts at x 0 for a
		 * vertical left edge, and the last goes straight down to (w,h) for a vertical right edge.
		 */
		private Path createButtonShape() {
			// the outline starts at the top-line and is bound to the button's width and height,
			// so the arrow follows any resizing of the button
			final Path l_path = isFirstElement() ? new Path(new MoveTo(0d, 0d)) : new Path(new MoveTo(10d, 0d));
			final HLineTo l_hline1 = new HLineTo();
			l_hline1.xProperty().bind(widthProperty());
			l_path.getElements().add(l_hline1);

			if (!isLastElement()) {
				final LineTo l_line1 = new LineTo();
				l_line1.xProperty().bind(l_hline1.xProperty().subtract(10d));
				l_line1.yProperty().bind(heightProperty());
				l_path.getElements().add(l_line1);
			} else {
				VLineTo l_vline1 = new VLineTo();
				l_vline1.yProperty().bind(heightProperty());
				l_path.getElements().add(l_vline1);
			}

			l_path.getElements().add(new HLineTo(0d));
			l_path.getElements().add(new ClosePath());

			return l_path;
		}
	}

	/**
	 * Crumb for an item that had children: pressing it toggles a popup of the item's children
	 * instead of changing selection, and its overflow entry is a submenu.
	 */
	private class ParentBreadCrumbNavigationBarButton extends BreadCrumbNavigationBarButton {
		private final ContextMenu m_popup;
		private final Menu m_overflowMenu;
		private final ObservableList<MenuItem> m_menuItems = FXCollections.observableArrayList();

		public ParentBreadCrumbNavigationBarButton(final NavigationBarItem item) {
			super(item, false);
			// updateMenu runs before m_popup is assigned; the menu item handlers read m_popup only
			// later, when fired.
			updateMenu();

			m_popup = new ContextMenu();
			m_overflowMenu = new Menu(item.getLabel());
			m_overflowMenu.idProperty().bind(item.idProperty());
			m_overflowMenu.textProperty().bind(item.labelProperty());
			// The overflow submenu is filled from m_menuItems as they are at construction.
			m_overflowMenu.getItems().setAll(m_menuItems);
		}

		/**
		 * Mirrors the item tree recursively: items without children become menu items that select
		 * the item and close the popup, and items with children become submenus of their own
		 * children.
		 */
		private MenuItem createSubMenu(final NavigationBarItem item) {
			if (!item.hasChildren()) {
				MenuItem l_menuItem = new MenuItem();

				l_menuItem.idProperty().bind(item.idProperty());
				l_menuItem.textProperty().bind(item.labelProperty());
				l_menuItem.disableProperty().bind(item.disabledProperty());
				l_menuItem.visibleProperty().bind(item.visibleProperty());
				l_menuItem.setOnAction(event -> {
					BreadCrumbNavigationBarSkin.this.getSkinnable().getSelectionModel().select(item);

					if (m_popup.isShowing()) {
						m_popup.hide();
						m_popup.getItems().clear();
					}
				});

				return l_menuItem;
			} else {
				Menu l_menu = new Menu(item.getLabel());
				l_menu.idProperty().bind(item.idProperty());
				l_menu.textProperty().bind(item.labelProperty());
				l_menu.disableProperty().bind(item.disabledProperty());
				l_menu.visibleProperty().bind(item.visibleProperty());
				l_menu.getItems().setAll(item.getChildren().stream().map(this::createSubMenu).collect(Collectors.toList()));

				return l_menu;
			}
		}

		@Override
		public MenuItem getOverflowMenuItem() {
			return m_overflowMenu;
		}

		public void updateMenu() {
			// Rebuilds every child entry, creating new handlers and bindings on each call.
			m_menuItems.setAll(getItem().getChildren().stream().map(this::createSubMenu).collect(Collectors.toList()));
		}

		/**
		 * Replaces the toggle behaviour, so pressing a parent crumb never changes its selected
		 * state; the popup is refilled from m_menuItems on every open, so it shows the latest
		 * result of updateMenu.
		 */
		@Override
		public void fire() {
			if (m_popup.isShowing()) {
				m_popup.hide();
				m_popup.getItems().clear();
			} else {
				m_popup.getItems().clear();
				m_popup.getItems().addAll(m_menuItems);
				m_popup.show(this, Side.BOTTOM, 0d, 0d);
			}
		}
	}

	/**
	 * Crumb, and home button, that selects its item in the control when the button becomes
	 * selected.
	 */
	private class LeafBreadCrumbNavigationBarButton extends BreadCrumbNavigationBarButton {
		private final MenuItem m_overflowMenuItem;

		public LeafBreadCrumbNavigationBarButton(final NavigationBarItem item) {
			this(item, false);
		}

		public LeafBreadCrumbNavigationBarButton(final NavigationBarItem item, final boolean home) {
			super(item, home);

			// Reacts only to becoming selected; the resulting selection change rebuilds all
			// crumbs.
			final ChangeListener<Boolean> l_selectionChangedListener = (observable, oldValue, newValue) -> {
				if (newValue) {
					getSkinnable().getSelectionModel().select(item);
				}
			};

			// The initial state is set before the listener is attached, so construction itself
			// selects nothing.
			setSelected(item.equals(getSkinnable().getSelectionModel().getSelectedItem()));
			selectedProperty().addListener(l_selectionChangedListener);

			m_overflowMenuItem = new RadioMenuItem(getText());
			m_overflowMenuItem.idProperty().bind(idProperty());
			m_overflowMenuItem.textProperty().bind(textProperty());
			m_overflowMenuItem.setOnAction(event -> getSkinnable().getSelectionModel().select(item));

			// Both disabling and enabling the item select the home item.
			registerChangeListener(item.disabledProperty(), "DISABLED");
		}

		@Override
		protected void handlePropertyChanged(String property) {
			if ("DISABLED".equals(property)) {
				// in case the item gets disabled, fall back to the home item as this element is always available
				getSkinnable().getSelectionModel().select(m_homeButton.getItem());
			}

			super.handlePropertyChanged(property);
		}

		@Override
		public MenuItem getOverflowMenuItem() {
			return m_overflowMenuItem;
		}

		@Override
		public void fire() {
			// An already selected leaf in a group ignores presses, so clicking the current crumb
			// cannot deselect it; after dispose, with no group, it toggles as usual.
			if ((this.getToggleGroup() == null) || !isSelected()) {
				super.fire();
			}
		}
	}

	/**
	 * Shows "..." with the same sloped outline as a middle crumb; pressing it toggles a popup of
	 * the shared overflow items.
	 */
	private class BreadCrumbOverflowButton extends ToggleButton {
		private final ContextMenu m_popup;
		private final ObservableList<MenuItem> m_menuItems;

		public BreadCrumbOverflowButton(final ObservableList<MenuItem> items) {
			super("...");
			setShape(createShape());
			getStyleClass().setAll("navbar-overflow-btn", "navbar-btn");

			m_popup = new ContextMenu();
			m_menuItems = items;
		}

		private Path createShape() {
			final Path l_path = new Path(new MoveTo(10d, 0d));
			final HLineTo l_hline1 = new HLineTo();
			l_hline1.xProperty().bind(widthProperty());
			l_path.getElements().add(l_hline1);

			final LineTo l_line1 = new LineTo();
			l_line1.xProperty().bind(l_hline1.xProperty().subtract(10d));
			l_line1.yProperty().bind(heightProperty());
			l_path.getElements().add(l_line1);

			l_path.getElements().add(new HLineTo(0d));
			l_path.getElements().add(new ClosePath());

			return l_path;
		}

		@Override
		public void fire() {
			if (m_popup.isShowing()) {
				m_popup.hide();
			} else {
				m_popup.getItems().clear();
				m_popup.getItems().addAll(m_menuItems);
				// The popup is refilled on each open, so it reflects the latest layout pass; it is
				// offset downward by the button's bottom inset.
				m_popup.show(this, Side.BOTTOM, 0d, 0 + snappedBottomInset());
			}
		}
	}
}
