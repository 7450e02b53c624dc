/*
 * Holds a headline string and an observable list of content nodes for a control whose drawing is
 * left to TitledBoxSkin. The constructors chain down to the three-argument form, which turns a
 * null child array into an empty list.
 */
package de.galrivio.sopas.one.fx.controls.titledbox;

import de.galrivio.sopas.one.fx.controls.internal.skin.TitledBoxSkin;

import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Skin;

/**
 * TitledBox control
 */
public class TitledBox extends Control {

    private static final String DEFAULT_STYLE_CLASS = "sick-titled-box";

    private final StringProperty m_headline;
    private final ObservableList<Node> m_children;

    public TitledBox() {
        this(null);
    }

    public TitledBox(String headline) {
        this(headline, null);
    }

    public TitledBox(String headline, Node... children) {
        m_headline = new SimpleStringProperty(headline);
        // new TitledBox() passes null for both, giving a null headline and an empty list; new
        // TitledBox("x", a, b) gives a list of two nodes.
        m_children = FXCollections.observableArrayList(Optional.ofNullable(children).orElse(new Node[] {}));
        getStyleClass().setAll(DEFAULT_STYLE_CLASS);
    }

    public void setHeadline(String headline) {
        m_headline.set(headline);
    }

    public String getHeadline() {
        return m_headline.get();
    }

    public StringProperty headlineProperty() {
        return m_headline;
    }

    public ObservableList<Node> getContent() {
        return m_children;
    }

    @Override
    protected Skin<?> createDefaultSkin() {
        return new TitledBoxSkin(this);
    }
}
