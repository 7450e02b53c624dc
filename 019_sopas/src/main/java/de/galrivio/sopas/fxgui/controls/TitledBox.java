/*
 * Builds a vertical box with a header label that never grows, above a content box that takes all
 * spare height. Callers add their nodes through getBoxContent. getChildren is overridden to return
 * a read-only view, so the header and the content box stay the only two children.
 */
package de.galrivio.sopas.fxgui.controls;

import javafx.beans.property.StringProperty;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * A TitledBox is a 'custom' container, that contains an optional 'headerText',
 * and has a white 'box-content' area. It is meant to use in 'SettingsPanes' or
 * general 'form-containers'.
 */
public class TitledBox extends VBox
{
    private final Label m_headline;
    private final VBox m_contentBox;

    public TitledBox()
    {
        super();
        m_headline = new Label();
        m_contentBox = new VBox();
        getStyleClass().add("sick-titled-box");
        m_headline.getStyleClass().add("headline");
        VBox.setVgrow(m_headline, Priority.NEVER);
        m_contentBox.getStyleClass().add("box-content");
        VBox.setVgrow(m_contentBox, Priority.ALWAYS);

        // Uses super.getChildren() because the overridden getChildren returns an unmodifiable
        // list.
        super.getChildren().addAll(m_headline, m_contentBox);
    }

    /**
     * Returns the label's own text property, so binding to it changes the header directly.
     */
    public StringProperty headerTextProperty()
    {
        return m_headline.textProperty();
    }

    public void setHeaderText(String headerText)
    {
        m_headline.setText(headerText);
    }

    public String getHeaderText()
    {
        return m_headline.getText();
    }

    @Override
    public ObservableList<Node> getChildren()
    {
        return super.getChildrenUnmodifiable();
    }

    public ObservableList<Node> getBoxContent()
    {
        return m_contentBox.getChildren();
    }

    public ObservableList<Node> getBoxContentUnmodifiable()
    {
        return m_contentBox.getChildrenUnmodifiable();
    }
}
