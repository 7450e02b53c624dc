/*
 * Describes a selectable view with observable content and title; selection is exposed read-only
 * and is changed only by calling select, since no setter or deselect exists.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public interface IDFXView {
  
  ObjectProperty<Node> contentProperty();
  
  IDFXView setContent(Node content);
  
  Node getContent();
  
  StringProperty titleProperty();
  
  IDFXView setTitle(String title);
  
  String getTitle();
  
  ReadOnlyBooleanProperty selectedProperty();
  
  void select();
  
  boolean isSelected();
  
}
