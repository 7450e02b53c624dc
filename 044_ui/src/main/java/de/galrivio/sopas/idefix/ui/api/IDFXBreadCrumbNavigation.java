/*
 * Window content that holds an observable list of breadcrumb items and tracks the current one
 * through an object property.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public interface IDFXBreadCrumbNavigation extends IDFXWindowContent {

  ObservableList<IDFXBreadCrumbItem> getItems();

  ObjectProperty<IDFXBreadCrumbItem> currentItemProperty();

  IDFXBreadCrumbItem getCurrentItem();

  void setCurrentItem(IDFXBreadCrumbItem item);

}
