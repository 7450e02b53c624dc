/*
 * A VBox that builds its own children from the Notice.fxml file next to this class, acting as both
 * root and controller so the injected title label, glyph icon and content pane become its parts.
 * Title and content are not stored here; their properties are those of the injected label and
 * border pane. The type is the one property held locally: the no-argument initialize binds the
 * icon's visibility and layout to it and redraws the glyph whenever it changes.
 */
package de.galrivio.sopas.one.fx.controls.notice;

import de.galrivio.sopas.one.fx.controls.common.Type;
import de.galrivio.sopas.one.fx.controls.glyphfont.GlyphIcon;

import java.io.IOException;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

public class Notice extends VBox {

    @FXML
    private Label noticeTitleText;

    @FXML
    private GlyphIcon image;

    @FXML
    private BorderPane noticeContentContainer;

    private final ObjectProperty<Type> m_type = new SimpleObjectProperty<Type>(Type.NO_IMAGE);
    
    public Notice() {
        // Loading here means the injected fields and the property accessors below work as soon as
        // construction returns; an IOException from loading is rethrown unchecked.
        try {
            final FXMLLoader l_loader = new FXMLLoader(Notice.class.getResource("Notice.fxml"));
            l_loader.setController(this);
            l_loader.setRoot(this);
            l_loader.load();
        } catch (IOException l_exception) {
            throw new RuntimeException(l_exception);
        }
    }

    /**
     * Requires a non-null noticeType. It sets the glyph straight from that type without writing
     * typeProperty, so the icon's visibility still follows typeProperty.
     */
    public void initialize(final String title, final Type noticeType, final Node content) {

        image.setGlyph(noticeType.getGlyph());
        noticeTitleText.setText(title);
        noticeContentContainer.setCenter(content);
    }

    /**
     * Called by FXMLLoader after field injection, so the injected nodes are non-null here.
     */
    public void initialize() {
        
       // The icon is only shown and laid out when a type with an image is set
       BooleanBinding l_managedBinding = Bindings.createBooleanBinding(
               ()-> !Type.NO_IMAGE.equals(m_type.get()), 
               m_type );
       
       // Binding both visible and managed hides the icon and frees its space; with NO_IMAGE, the
       // default, it is hidden.
       image.visibleProperty().bind(l_managedBinding);
       image.managedProperty().bind(l_managedBinding);
       
       m_type.addListener((observable, oldValue, newValue) -> {
           // The glyph update is deferred to the FX thread and reads getType() when it runs, so
           // the newest type is the one drawn.
           Platform.runLater(() -> {
              image.setGlyph(getType().getGlyph());
           });
       });
    }

    public StringProperty titleProperty() {
        return noticeTitleText.textProperty();
    }

    public String getTitle() {
        return titleProperty().get();
    }

    public void setTitle(String title) {
        titleProperty().set(title);
    }

    public void setContent(Node content) {
        this.contentProperty().set(content);
    }

    public Node getContent() {
        return this.contentProperty().get();
    }

    public ObjectProperty<Node> contentProperty() {
        return noticeContentContainer.centerProperty();
    }

    public Type getType() {
        return typeProperty().get();
    }

    public void setType(final Type value) {
        typeProperty().set(value);
    }

    public ObjectProperty<Type> typeProperty() {
        return m_type;
    }

    /**
     * Styles for this control come from Notice.css in the same package.
     */
    public String getUserAgentStylesheet() {
        return Notice.class.getResource("Notice.css").toExternalForm();
    }

}
