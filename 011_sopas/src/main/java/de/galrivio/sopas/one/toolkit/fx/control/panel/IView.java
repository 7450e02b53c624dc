package de.galrivio.sopas.one.toolkit.fx.control.panel;

import de.galrivio.sopas.one.fx.controls.glyphfont.IGlyph;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;

/**
 * View, which is used as page within the Panel component. The view consists of a content view and a toolbar. Further
 * the view can contain a optional name, tooltip text and contextmenu.
 *
 */
public interface IView {

  /**
   * Returns the list of menuItems, which are presented as contextmenu for this view or null (which means there is no
   * contextmenu).
   *
   * @return null or items for contextmenu
   */
  ObservableList<MenuItem> getContextMenu();

  /**
   * Glyph, which is used to show an icon for this view.
   *
   * @return glyph or null (no icon for this view)
   */
  IGlyph getGlyphIcon();

  /**
   * Returns the icon set, which is used for this view within the panel or null (no icon for this view)
   *
   * @return icon set
   */
  IconSet getIconSet();

  /**
   * Returns the tooltip property to set or bind tooltip text for this view
   *
   * @return null or string
   */
  StringProperty toolTipTextProperty();

  /**
   * Returns the toolbar or null (no toolbar for this view)
   *
   * @return parent representing the toolbar
   */
  Parent getToolbar();

  /**
   * Content of this view (content view)
   *
   * @return node representing this view
   */
  Node getContent();

  /**
   * Property holding the contentview
   *
   * @return property wrapping the contentview (node)
   */
  ObjectProperty<Node> contentProperty();

  /**
   * Defines the property, which holds the current selection state of this view. Default is false (unselected).
   *
   * @return property wrapping selection state of this view
   */
  BooleanProperty selectedProperty();

  /**
   * Defines the selection state of this view.
   *
   * @param selected true for selected, otherwise false (default)
   * @see IView#selectedProperty()
   */
  void setSelected(boolean selected);

  /**
   * Returns the selection state of this view.
   *
   * @return true for selected, otherwise false (default)
   * @see IView#selectedProperty()
   */
  boolean isSelected();

  /**
   * Defines the property to hold the name of this view.
   *
   * @return property wrapping the name
   */
  StringProperty nameProperty();

  /**
   * Returns the name of this view.
   *
   * @return name of this view
   */
  String getName();

  /**
   * Defines the horizontal scrollbar policy for views contentview and toolbar.
   *
   * @return property holding the policy (always, never or as needed)
   */
  ObjectProperty<ScrollPane.ScrollBarPolicy> hbarPolicyProperty();

  /**
   * Defines the vertical scrollbar policy for views contentview and toolbar.
   *
   * @return property holding the policy (always, never or as needed)
   */
  ObjectProperty<ScrollPane.ScrollBarPolicy>  vbarPolicyProperty();
}
