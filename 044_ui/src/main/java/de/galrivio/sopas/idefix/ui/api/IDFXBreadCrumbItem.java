/*
 * Describes one node of a breadcrumb tree: each item has an id, its own observable list of child
 * items, and observable selected, disabled, label and tooltip state.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.control.Tooltip;

public interface IDFXBreadCrumbItem {

  /**
   * The setters return an IDFXBreadCrumbItem, which lets calls such as setLabel, setSelected and
   * setTooltip be chained while building the tree.
   */
  IDFXBreadCrumbItem setId(String id);

  String getId();

  ObservableList<IDFXBreadCrumbItem> getChildren();

  boolean hasChildren();

  BooleanProperty selectedProperty();

  IDFXBreadCrumbItem setSelected(boolean selected);

  boolean isSelected();

  BooleanProperty disabledProperty();

  IDFXBreadCrumbItem setDisabled(boolean disabled);

  boolean isDisabled();

  StringProperty labelProperty();

  IDFXBreadCrumbItem setLabel(String label);

  String getLabel();

  ObjectProperty<Tooltip> tooltipProperty();

  IDFXBreadCrumbItem setTooltip(Tooltip tooltip);

  Tooltip getTooltip();

  IDFXBreadCrumbItem setDividerPosition(int index, double position);

}
