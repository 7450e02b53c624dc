/*
 * A panel holding a list of detail views, with an observable state that is either COLLPASED or
 * EXPANDED and a chainable setter.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.collections.ObservableList;

public interface IDFXDetailsPanel {

  public enum DFXDetailsState {
    COLLPASED,
    EXPANDED
  }


  DFXDetailsState getState();

  IDFXDetailsPanel setState(DFXDetailsState state);

  ObjectProperty<DFXDetailsState> stateProperty();

  ObservableList<IDFXDetailsView> getViews();
}
