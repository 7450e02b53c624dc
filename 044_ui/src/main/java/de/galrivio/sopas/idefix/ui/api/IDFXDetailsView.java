/*
 * Describes a view with an observable content node and title, each reachable through a property, a
 * getter and a setter.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public interface IDFXDetailsView {
  
  ObjectProperty<Node> contentProperty();
  
  IDFXView setContent(Node content);
  
  Node getContent();
  
  StringProperty titleProperty();
  
  IDFXView setTitle(String title);
  
  String getTitle();
  
}
