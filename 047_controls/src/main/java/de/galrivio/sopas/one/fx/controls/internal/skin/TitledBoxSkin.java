/*
 * Wraps a TitledBox in a VBox styled "sick-titled-box" that holds a headline label bound to the
 * control's headline and a content VBox whose children mirror the control's content list, so
 * changes to either show up without further code here.
 */
package de.galrivio.sopas.one.fx.controls.internal.skin;

import de.galrivio.sopas.one.fx.controls.titledbox.TitledBox;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.control.SkinBase;

/**
 * Skin for building a titled box.
 * 
 */
public class TitledBoxSkin extends SkinBase<TitledBox> {

  private final VBox m_parent = new VBox();

  public TitledBoxSkin(TitledBox control) {
    super(control);
    
    // create container and add content
    m_parent.getStyleClass().setAll("sick-titled-box");

    Label l_headline = new Label();
    VBox l_contentBox = new VBox();

    l_headline.getStyleClass().setAll("headline");
    // The headline keeps its preferred height while the content box below takes all extra vertical
    // space.
    VBox.setVgrow(l_headline, Priority.NEVER);

    l_contentBox.getStyleClass().add("box-content");
    VBox.setVgrow(l_contentBox, Priority.ALWAYS);
    
    // The order of children puts the headline above the content.
    m_parent.getChildren().addAll(l_headline, l_contentBox);

    // add binding for title
    l_headline.textProperty().bind(control.headlineProperty());
    
    // add binding for content
    Bindings.bindContent(l_contentBox.getChildren(), control.getContent());
    
    getChildren().add(m_parent);
  }
}
