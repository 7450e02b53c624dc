/*
 * Shared base for navigation bar skins. It rejects a control with no items, routes focus traversal
 * among the container's children in order, and rebuilds the button layout lazily. Label and
 * visibility changes on any item raise an update flag, which requests a layout. layoutChildren
 * calls the subclass's addButtonsToNavigationbar only when that flag is set or the snapped width
 * changed, then clears the flag. Height is fixed to the first container child's preferred height,
 * and the nested overflow button's popup lists the menu items held in its list when it opens.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar;

import com.sun.javafx.scene.ParentHelper;
import com.sun.javafx.scene.traversal.Algorithm;
import com.sun.javafx.scene.traversal.Direction;
import com.sun.javafx.scene.traversal.ParentTraversalEngine;
import com.sun.javafx.scene.traversal.TraversalContext;

import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SkinBase;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.Pane;

public abstract class NavigationBarSkin<C extends NavigationBar> extends SkinBase<C>
{
  protected static final String NAVBAR_BUTTON_STYLECLASS = "navbar-btn";
  protected static final String NAVBAR_BUTTON_ID_PREFIX = "navbar-";
  protected static final String NAVBAR_OVERFLOW_BUTTON_STYLECLASS = "navbar-overflow-btn";
  protected static final String NAVBAR_HOME_BUTTON_STYLECLASS = "navbar-home-btn";
  protected static final String NAVBAR_HOME_BUTTON_ID = "navbar-home"; // always on first place

  protected static final String DEFAULT_CONTAINER_STYLE_CLASS = "container";
  protected static final String DEFAULT_ELLIPSIS = "...";

  protected static final PseudoClass FIRST = PseudoClass.getPseudoClass("first");
  protected static final PseudoClass LAST = PseudoClass.getPseudoClass("last");
  protected static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");

  /**
   * Assigned by the subclass after this constructor returns, which is why the focus listener
   * checks for null.
   */
  protected Pane m_container;

  /**
   * Holds the snapped width seen at the last rebuild.
   */
  private double m_previousWidth = 0;
  private final ParentTraversalEngine m_engine;

  /**
   * Starts true so the first layout pass builds the buttons. Its listener fires only on an actual
   * change, so repeated set(true) calls before the next layout cause one requestLayout.
   */
  private final BooleanProperty m_updateNeeded = new SimpleBooleanProperty(NavigationBarSkin.class, "updateNedded", true);
  /**
   * The items hold only weak wrappers, so these fields provide the strong references. That keeps
   * the listeners alive as long as the skin, while the items do not keep the skin reachable.
   */
  private final ChangeListener<String> m_labelChangeListener;
  private final ChangeListener<Boolean> m_visibilityChangeListener;

  protected NavigationBarSkin(final C control)
  {
    super(control);

    if(control.getItemsUnmodifiable().isEmpty())
    {
      throw new IllegalArgumentException("Navigation requires at least one item!");
    }

    // Installs the custom traversal engine so focus moves inside the control follow the
    // container's children.
    m_engine = new ParentTraversalEngine(getSkinnable(), new ParentTraversalAlgorithm());
    ParentHelper.setTraversalEngine(getSkinnable(), m_engine);

    // Focus landing on the control itself is handed to the container's first child.
    getSkinnable().focusedProperty().addListener((observable, oldValue, newValue) -> {
      if(newValue && m_container != null && !m_container.getChildren().isEmpty())
      {
        m_container.getChildren().get(0).requestFocus();
      }
    });

    m_labelChangeListener = (observable, oldLabel, newLabel) -> handleLabelChanged(observable, oldLabel, newLabel);
    m_visibilityChangeListener = (observable, oldValue, newValue) -> handleItemVisibilityChanged(observable, oldValue, newValue);

    control.getItemsUnmodifiable().forEach(item -> item.labelProperty().addListener(new WeakChangeListener<>(m_labelChangeListener)));
    control.getItemsUnmodifiable().forEach(item -> item.visibleProperty().addListener(new WeakChangeListener<>(m_visibilityChangeListener)));
    m_updateNeeded.addListener((observable, oldValue, newValue) -> {
      if(newValue)
        control.requestLayout();
    });
  }


  private void handleLabelChanged(final ObservableValue<? extends String> observable, String oldLabel, String newLabel)
  {
    m_updateNeeded.set(true);
  }

  /**
   * If the selected item became hidden, selection moves to the first item in list order that is
   * visible and enabled; if none qualifies, selection stays. Either way the layout is flagged for
   * rebuild.
   */
  protected void handleItemVisibilityChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
  {
    final C l_control = getSkinnable();
    // if selected item is invisible toggle to next item
    if(!l_control.getSelectionModel().getSelectedItem().isVisible())
    {
      for(NavigationBarItem l_item : l_control.getItemsUnmodifiable())
      {
        if(l_item.isVisible() && !l_item.isDisabled())
        {
          l_control.getSelectionModel().select(l_item);
          break;
        }
      }
    }

    m_updateNeeded.set(true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void layoutChildren(final double contentX, final double contentY, final double contentWidth, final double contentHeight)
  {
    final NavigationBar l_navigation = getSkinnable();

    // A plain relayout at the same width reuses the current children.
    if(m_updateNeeded.get() || snapSize(l_navigation.getWidth()) != m_previousWidth)
    {
      addButtonsToNavigationbar();
      m_previousWidth = snapSize(l_navigation.getWidth());
      // Cleared after the rebuild so the listener sees a fresh false-to-true change next time.
      m_updateNeeded.set(false);
    }

    m_container.resize(contentWidth, contentHeight);
    positionInArea(m_container, contentX, contentY, contentWidth, contentHeight, 0, HPos.CENTER, VPos.CENTER);
  }

  protected abstract void addButtonsToNavigationbar();

  protected void forceUpdate()
  {
    m_updateNeeded.set(true);
  }

  /**
   * Min and max both equal the preferred height, so the bar never stretches vertically.
   */
  @Override
  protected double computeMinHeight(final double width, final double topInset, final double rightInset, final double bottomInset,
          final double leftInset)
  {
    return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
  }

  @Override
  protected double computeMaxHeight(final double width, final double topInset, final double rightInset, final double bottomInset,
          final double leftInset)
  {
    return computePrefHeight(width, topInset, rightInset, bottomInset, leftInset);
  }

  @Override
  protected double computePrefHeight(final double width, final double topInset, final double rightInset, final double bottomInset,
          final double leftInset)
  {
    // An empty container gives just the insets; otherwise the first child's preferred height
    // decides.
    if(m_container.getChildren().isEmpty())
    {
      return topInset + bottomInset;
    }
    return topInset + snapSize(m_container.getChildren().get(0).prefHeight(-1)) + bottomInset;
  }

  /**
   * A custom button with the functionality of a ToggleButton, but it opens a menu when fired.
   */
  protected class OverflowMenuToggleButton extends ToggleButton
  {
    /**
     * The button shows an ellipsis and shares the navbar button style class, so it looks like the
     * other buttons.
     */
    private static final String DEFAULT_POPUP_STYLE_CLASS = "overflow-menu";

    private final ContextMenu m_popup;
    private final ObservableList<RadioMenuItem> m_menuItems;
    private final ChangeListener<Boolean> m_selectedChangedListener;

    /**
     * The given list is observed, not copied, so changes the owning skin makes to it reach this
     * button.
     */
    public OverflowMenuToggleButton(final ObservableList<RadioMenuItem> items)
    {
      super(DEFAULT_ELLIPSIS);

      getStyleClass().setAll(NAVBAR_OVERFLOW_BUTTON_STYLECLASS, NAVBAR_BUTTON_STYLECLASS);
      m_popup = new ContextMenu();
      m_popup.getStyleClass().setAll(DEFAULT_POPUP_STYLE_CLASS);
      m_menuItems = items;
      m_selectedChangedListener = (observable, oldValue, newValue) -> computeSelectedState();
      items.addListener(new ListChangeListener<RadioMenuItem>()
      {
        @Override
        public void onChanged(Change<? extends RadioMenuItem> change)
        {
          // For each change, moves the selection listener off removed items and onto added ones,
          // then recomputes the selected look.
          while(change.next())
          {
            change.getRemoved().forEach((item) -> item.selectedProperty().removeListener(m_selectedChangedListener));
            change.getAddedSubList().forEach((item) -> item.selectedProperty().addListener(m_selectedChangedListener));

            computeSelectedState();
          }
        }
      });
    }

    /**
     * The button looks selected while any listed menu item is selected, so the bar still shows the
     * selection when it sits in the popup.
     */
    private void computeSelectedState()
    {
      pseudoClassStateChanged(SELECTED, m_menuItems.stream().anyMatch(i -> i.isSelected()));
    }

    /**
     * super.fire is never called, so a click toggles the popup and leaves the toggle state alone.
     * Items are copied in on each opening, so the popup reflects the latest overflow list.
     */
    @Override
    public void fire()
    {
      if(m_popup.isShowing())
      {
        m_popup.hide();
      }
      else
      {
        m_popup.getItems().clear();
        m_popup.getItems().addAll(m_menuItems);

        // show the menu below the button
        m_popup.show(this, Side.BOTTOM, 0, 0 + snappedBottomInset());
      }
    }
  }

  private class ParentTraversalAlgorithm implements Algorithm
  {
    /**
     * Walks down from the given index to 0 and returns the first enabled, focus-traversable child,
     * or null; a negative start returns null at once.
     */
    private Node selectPrev(int from, TraversalContext context)
    {
      for (int i = from; i >= 0; i--)
      {
        Node l_node = m_container.getChildren().get(i);
        if(!l_node.isDisabled() && l_node.isFocusTraversable())
        {
          return l_node;
        }
      }
      return null;
    }

    /**
     * Walks up from the given index to the end and returns the first enabled, focus-traversable
     * child, or null.
     */
    private Node selectNext(int from, TraversalContext context)
    {
      int max = m_container.getChildren().size();
      for(int i = from; i < max; i++)
      {
        Node l_node = m_container.getChildren().get(i);
        if(!l_node.isDisabled() && l_node.isFocusTraversable())
        {
          return l_node;
        }
      }
      return null;
    }

    /**
     * The search starts beside the owner, and null at either end means focus does not wrap. An
     * owner not in the container has index -1, so forward search starts at the first child and
     * backward search finds nothing.
     */
    @Override
    public Node select(Node owner, Direction dir, TraversalContext context)
    {
      ObservableList<Node> l_boxChildren = m_container.getChildren();
      int l_index = l_boxChildren.indexOf(owner);

      if(dir.isForward())
      {
        // Search for next candidate
        Node l_selected = selectNext(l_index + 1, context);
        if(l_selected != null)
        {
          return l_selected;
        }
      }
      else
      {
        // Search for previous candidate
        Node l_selected = selectPrev(l_index - 1, context);
        if(l_selected != null)
        {
          return l_selected;
        }
      }
      // Nothing was found
      return null;
    }

    /**
     * The first and last candidates reuse the same scans, started from each end.
     */
    @Override
    public Node selectFirst(TraversalContext context)
    {
      return selectNext(0, context);
    }

    @Override
    public Node selectLast(TraversalContext context)
    {
      return selectPrev(m_container.getChildren().size() -1, context);
    }
  }
}
