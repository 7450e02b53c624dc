/*
 * Describes a titled panel whose displayable node comes from getPanel, with observable content,
 * title and graphic, and a flag to turn off padding.
 */
package de.galrivio.sopas.idefix.ui.api;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;

public interface IDFXPanel {
  Node getPanel();

  ObjectProperty<Node> contentProperty();
  
  IDFXPanel setContent(Node content);
  
  Node getContent();
  
  StringProperty titleProperty();
  
  IDFXPanel setTitle(String title);
  
  String getTitle();

  ObjectProperty<Node> graphicProperty();
  
  IDFXPanel setGraphic(Node graphic);
  
  Node getGraphic();
  
  /**
   * Unlike the content, title and graphic setters, setDisablePadding returns nothing, so it cannot
   * be chained.
   */
  BooleanProperty disablePaddingProperty();
  
  void setDisablePadding(boolean disable);
  
  boolean isDisablePadding();
}
