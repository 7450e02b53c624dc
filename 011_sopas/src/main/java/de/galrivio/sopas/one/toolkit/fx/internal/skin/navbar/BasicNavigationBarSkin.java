/*
 * Renders a navigation bar as a row of toggle buttons, one per item, with the first shown as a
 * home glyph and the rest as upper-case labels. Each button carries a mirrored radio menu item.
 * Buttons share one toggle group and menu items another, and selecting either pushes the item into
 * the control's selection model, whose changes are then sent back to every button. On layout,
 * buttons are placed left to right until the width runs out. From that point the overflow button
 * is shown, and the remaining buttons' menu items fill the list that its popup reads.
 */
package de.galrivio.sopas.one.toolkit.fx.internal.skin.navbar;

import de.galrivio.sopas.one.fx.controls.glyphfont.FontAwesomeGlyphs;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBar;
import de.galrivio.sopas.one.toolkit.fx.control.navbar.NavigationBarItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public class BasicNavigationBarSkin extends NavigationBarSkin<NavigationBar>
{
  /**
   * One item's face in the bar. It also owns the radio menu item that stands in for it inside the
   * overflow popup, and keeps both selected states equal to the control's selection.
   */
  private final class BasicNavigationBarButton extends ToggleButton
  {
    private final NavigationBarItem m_item;
    private final RadioMenuItem m_overflowMenuItem;

    public BasicNavigationBarButton(final NavigationBarItem item, final int index)
    {
      m_item = item;
      // set the style and button type
      getStyleClass().setAll(NAVBAR_BUTTON_STYLECLASS);
      // Index 0 is the home button, and every later index gets a text button. The id falls back to
      // the prefix plus the index, so an item at index 2 with no id becomes navbar-2.
      if(index > 0)
      {
        idProperty().bind(Bindings.createStringBinding(() -> {
          return (item.getId() != null && !item.getId().isEmpty()) ? item.getId() : NAVBAR_BUTTON_ID_PREFIX + index;
        }, item.idProperty()));

        // A null label yields empty text, and a label Settings shows as SETTINGS. The binding
        // recomputes whenever the item's label changes.
        textProperty().bind(Bindings.createStringBinding(() -> Optional.ofNullable(item.getLabel()).orElse("").toUpperCase(),
                item.labelProperty()));
      }
      else
      {
        idProperty().bind(Bindings.createStringBinding(
                () -> (item.getId() != null && !item.getId().isEmpty()) ? item.getId() : NAVBAR_HOME_BUTTON_ID,
                item.idProperty()));

        getStyleClass().add(NAVBAR_HOME_BUTTON_STYLECLASS);

        // the first button is the home button and shows an icon instead of text
        setGraphic(new GlyphIcon(FontAwesomeGlyphs.HOME));
        // The text is set once and not bound, so later label changes never reach the home button,
        // which shows only the glyph.
        setText("");
      }

      // add selection handling
      final ChangeListener<Boolean> l_selectionChangedListener = (observable, oldValue, newValue) -> {
        // Only a change to selected is forwarded. The deselection the toggle group applies when
        // another toggle wins needs no action.
        if(newValue)
        {
          getSkinnable().getSelectionModel().select(m_item);
        }
      };
      // This is read and applied before the listener is attached, so the initial state is set
      // without writing back into the selection model. A null selection simply gives false.
      final boolean l_isSelected = item.equals(getSkinnable().getSelectionModel().getSelectedItem());
      // add togglegroups so only one item can be selected at a time
      setToggleGroup(m_buttonToggleGroup);

      setSelected(l_isSelected);
      selectedProperty().addListener(l_selectionChangedListener);

      // propagate visibility and disablement from our item to the button
      visibleProperty().bindBidirectional(item.visibleProperty());

      // This binding is bidirectional, so disabling either the button or the item disables the
      // other.
      disableProperty().bindBidirectional(item.disableProperty());

      // Prefers the item's own tooltip, else builds one from a non-empty label, else none. A fresh
      // Tooltip is created each time the label or tooltip changes.
      tooltipProperty()
        .bind(Bindings.createObjectBinding(() -> {
        if(item.getTooltip() != null)
        {
          return item.getTooltip();
        }
        else if(!Optional.ofNullable(item.getLabel()).orElse("").isEmpty())
        {
          return new Tooltip(item.getLabel());
        }
        else
        {
          return null;
        }
      }, item.tooltipProperty(), item.labelProperty()));

      // The menu item copies id, text, visibility and effective disabled state from the button
      // through one-way bindings, so hidden buttons stay hidden in the popup.
      m_overflowMenuItem = new RadioMenuItem();

      m_overflowMenuItem.idProperty().bind(idProperty());
      m_overflowMenuItem.textProperty().bind(textProperty());
      m_overflowMenuItem.visibleProperty().bind(visibleProperty());
      m_overflowMenuItem.disableProperty().bind(disabledProperty());

      // It uses its own toggle group, separate from the buttons' group, but shares the selection
      // listener, so choosing it in the popup selects the same item.
      m_overflowMenuItem.setToggleGroup(m_menuItemToggleGroup);
      m_overflowMenuItem.setSelected(l_isSelected);
      m_overflowMenuItem.selectedProperty().addListener(l_selectionChangedListener);
    }

    /**
     * Called for every button when the control's selection changes. It sets the button and its
     * menu item to whether this button's item is the new one, and a null item clears both.
     */
    public void updateSelectedItem(final NavigationBarItem item)
    {
      final boolean l_isSelected = m_item.equals(item);
      setSelected(l_isSelected);
      m_overflowMenuItem.setSelected(l_isSelected);
    }

    public RadioMenuItem getOverflowMenuItem() {
      return m_overflowMenuItem;
    }


    /**
     * Clicking an already selected grouped button does nothing, so the group is never left with no
     * selected button.
     */
    @Override
    public void fire()
    {
      if(getToggleGroup() == null || !isSelected())
      {
        super.fire();
      }
    }
  }

  /**
   * Built once from the control's items in index order. The base constructor rejects an empty item
   * list, so get(0) in computeMinWidth has an element.
   */
  private final List<BasicNavigationBarButton> m_buttons;
  private final ObservableList<RadioMenuItem> m_overflowMenuItems = FXCollections.observableArrayList();
  /**
   * Both groups must exist before initializeButtons runs. Field initializers ensure this, since
   * they run right after the super constructor returns.
   */
  private final ToggleGroup m_buttonToggleGroup = new ToggleGroup();
  private final ToggleGroup m_menuItemToggleGroup = new ToggleGroup();

  private final ToggleButton m_overflowMenu;

  public BasicNavigationBarSkin(final NavigationBar control)
  {
    // No key handling is installed for this skin.
    super(control);

    // initialize the buttons
    m_buttons = initializeButtons();
    // The overflow list is still empty here, so the last pseudo-class is assigned as well as the
    // first.
    updatePseudoClassStates();

    // initialize overflow button
    m_overflowMenu = new OverflowMenuToggleButton(m_overflowMenuItems);

    // initialize the container and content
    m_container = new HBox(3);
    m_container.getStyleClass().setAll(DEFAULT_CONTAINER_STYLE_CLASS);
    // The container starts with every button plus the overflow button. The first layout pass
    // rebuilds this list to fit the actual width.
    m_container.getChildren().addAll(m_buttons);
    m_container.getChildren().add(m_overflowMenu);

    // register listener's
    registerChangeListener(control.getSelectionModel().selectedItemProperty(), p -> handleControlPropertyChanged("SELECTED_ITEM"));


    getChildren().clear();
    getChildren().add(m_container);

    getSkinnable().requestLayout();
  }

  /**
   * Pushes the newly selected item to every button, keeping toggles and menu items in step even
   * for selection changes that did not come from a click.
   */
  protected void handleControlPropertyChanged(String propertyName)
  {
    if("SELECTED_ITEM".equals(propertyName))
    {
      final NavigationBarItem l_newItem = getSkinnable().getSelectionModel().getSelectedItem();
      m_buttons.forEach(b -> b.updateSelectedItem(l_newItem));
    }
  }

  /**
   * Refreshes the first/last pseudo-classes before the base class reselects and flags the layout
   * for rebuild.
   */
  @Override
  protected void handleItemVisibilityChanged(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
  {
    updatePseudoClassStates();

    super.handleItemVisibilityChanged(observable, oldValue, newValue);
  }

  /**
   * The smallest useful width is the home button alone, plus spacing and the overflow button when
   * there is more than one item. With a home width of 40, spacing 3 and an overflow width of 30,
   * that is 73 plus insets.
   */
  @Override
  protected double computeMinWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
  {
    double l_computedMinWidth = 0;
    l_computedMinWidth = snapSize(m_buttons.get(0).prefWidth(-1));

    if(m_buttons.size() > 1)
    {
      l_computedMinWidth = l_computedMinWidth + snapSpace(((HBox)m_container).getSpacing()) + snapSize(m_overflowMenu.prefWidth(-1));
    }
    return leftInset + l_computedMinWidth + rightInset;
  }

  @Override
  protected double computeMaxWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
  {
    return Double.MAX_VALUE;
  }

  /**
   * Adds every button's width plus one spacing each, hidden buttons included. The overflow button
   * is not counted.
   */
  @Override
  protected double computePrefWidth(double height, double topInset, double rightInset, double bottomInset, double leftInset)
  {
    final double l_spacing = snapSpace(((HBox)m_container).getSpacing());
    final double l_prefWidth = m_buttons.stream().mapToDouble(button -> snapSize(button.prefWidth(-1)) + l_spacing).sum();

    return leftInset + l_prefWidth + rightInset;
  }

  @Override
  protected void addButtonsToNavigationbar()
  {
    final NavigationBar l_navigation = getSkinnable();

    // Compute the total available width:
    final double l_spacing = snapSpace(((HBox)m_container).getSpacing());

    // One spacing is added back because each button's width below includes a trailing spacing the
    // last one does not need. For a bar 300 wide with no insets and spacing 3, the limit is 303,
    // so three buttons of prefWidth 97 (100 each) fit exactly.
    double l_totalLength = snapSize(l_navigation.getWidth()) - snappedLeftInset() - snappedRightInset() + l_spacing;
    double l_totalWidth = 0;

    boolean l_hasOverflow = false;
    // The first pass only decides whether anything overflows. It skips hidden buttons and stops at
    // the first one past the limit.
    for(Node node : m_buttons)
    {
      if(!node.isVisible())
      {
        continue;
      }
      final double l_buttonWidth = snapSize(node.prefWidth(-1)) + l_spacing;

      l_totalWidth += l_buttonWidth;

      if(l_totalWidth > l_totalLength)
      {
        l_hasOverflow = true;
        break;
      }
    }
    // compute if there needs to be an overflow button to open the popup
    if(l_hasOverflow)
    {
      // Reserves the overflow button's width plus spacing, so fewer buttons fit in the second
      // pass. With the 303 limit and a 30 wide overflow button, the limit drops to 270.
      l_totalLength -= snapSize(m_overflowMenu.prefWidth(-1)) + l_spacing;
    }

    // The second pass rebuilds the container and the overflow list from scratch.
    l_totalWidth = 0;
    m_overflowMenuItems.clear();
    m_container.getChildren().clear();

    for(int i = 0; i < m_buttons.size(); i++)
    {
      BasicNavigationBarButton l_button = m_buttons.get(i);

      if(l_button.isVisible())
      {
        // Each placed button is relocated to the running total minus its own share, i.e. the sum
        // of earlier buttons and their spacing: 0, 100, 200 in the example above.
        final double l_buttonWidth = snapSize(l_button.prefWidth(-1)) + l_spacing;

        // The first button past the limit ends placement. It and every later button, hidden ones
        // included, go to the popup list, and their bound visibility keeps hidden ones out of
        // sight there.
        l_totalWidth += l_buttonWidth;

        // if the current size does not fit in the navigationbar anymore
        if(!(l_totalWidth <= l_totalLength))
        {
          // add overflow button
          m_container.getChildren().add(m_overflowMenu);

          // add all remaining buttons also to the popup menu
          for(int j = i; j < m_buttons.size(); j++)
          {
            m_overflowMenuItems.add(m_buttons.get(j).getOverflowMenuItem());
          }
          break;
        }

        // add button back to container
        m_container.getChildren().add(l_button);

        // reposition
        l_button.relocate(l_totalWidth - l_buttonWidth, 0);
      }
    }
  }

  private List<BasicNavigationBarButton> initializeButtons()
  {
    final List<NavigationBarItem> l_items = getSkinnable().getItemsUnmodifiable();
    final List<BasicNavigationBarButton> l_buttons = new ArrayList<>(l_items.size());

    for(int i = 0; i < l_items.size(); ++i)
    {
      l_buttons.add(new BasicNavigationBarButton(l_items.get(i), i));
    }
    return l_buttons;
  }

  private void updatePseudoClassStates()
  {
    boolean l_foundFirst = false;

    // The first visible button gets the first pseudo-class, and it is cleared on all others.
    for( BasicNavigationBarButton l_button : m_buttons)
    {
      if(!l_foundFirst && l_button.isVisible())
      {
        l_button.pseudoClassStateChanged(FIRST, true);
        l_foundFirst = true;
      }
      else
      {
        l_button.pseudoClassStateChanged(FIRST, false);
      }
    }


    // only update the last visible pseudo class when we do not have a popup menu
    if(m_overflowMenuItems.isEmpty())
    {
      // The last pseudo-class is recomputed only when nothing overflowed at the previous layout,
      // otherwise earlier states stay. The loop stops before index 0, so the home button is never
      // touched here.
      boolean l_foundLast = false;
      for(int i = m_buttons.size() - 1; i > 0; i--)
      {
        BasicNavigationBarButton l_button = m_buttons.get(i);

        if(!l_foundLast && l_button.isVisible())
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
}
