/*
 * Exposes a root node, an observable list of panels and a selection model over those panels.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.SelectionModel;

public interface IDFXTabPanel {
  Node getPanel();

  ObservableList<IDFXPanel> getPanels();

  SelectionModel<IDFXPanel> getSelectionModel();
}
